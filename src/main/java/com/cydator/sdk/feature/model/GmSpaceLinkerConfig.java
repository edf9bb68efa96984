/*
 * Holds the live state of the tap spots on one activity. Both lists are copy-on-write, so they can
 * be read, for example by a replay loop, while others add or remove items, and a reader never sees
 * a change mid-iteration.
 */
package com.cydator.sdk.feature.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The tap spots placed on one activity, and whether their replay loop runs (playStatus). */
public class GmSpaceLinkerConfig {
    /**
     * volatile so that a change made on one thread is seen at once by a loop checking it on
     * another.
     */
    public volatile boolean playStatus;
    /** Whether the spots are saved as a plan. */
    public boolean saved;
    /**
     * Has no setter: the spots are changed only through the returned list.
     */
    private final List<GmNormalSimulateClickRecordModel> recordBeanList = new CopyOnWriteArrayList<>();
    /**
     * Has no setter either: the tags are changed only through the returned list.
     */
    private final List<String> tagList = new CopyOnWriteArrayList<>();
    /**
     * Counts up by one per increaseRuleNumber; nothing here resets it except setRuleNumber.
     */
    private int ruleNumber;
    private int size;

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public List<GmNormalSimulateClickRecordModel> getRecordBeanList() {
        return recordBeanList;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public int getRuleNumber() {
        return ruleNumber;
    }

    public void setRuleNumber(int ruleNumber) {
        this.ruleNumber = ruleNumber;
    }

    public void increaseRuleNumber() {
        ruleNumber++;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
