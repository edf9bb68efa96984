/*
 * Forms the base of every saved plan and is stored as JSON by GmSpaceRuleSpUtils. pathRecord tells
 * that store which class to rebuild when reading.
 */
package com.cydator.sdk.feature.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved auto-click plan: a path record (GmPathRecordList, pathRecord true) or a set of tap
 * spots (recordBeanList).
 */
public class GmSimulateClickRecordBaseModel {
    /**
     * id and name default to empty strings, not null. An empty id marks a plan not yet stored;
     * saveOrUpdatePathRecord then gives it a new id.
     */
    private String id = "";
    private String name = "";
    /**
     * Has no getter: it is read only from the stored JSON to choose GmPathRecordList over this
     * class.
     */
    private boolean pathRecord;
    /** A plan under review, run by a reviewer from the review list. */
    private boolean verify;
    /**
     * Starts empty and is replaced, not merged, by setRecordBeanList.
     */
    private List<GmNormalSimulateClickRecordModel> recordBeanList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPathRecord(boolean pathRecord) {
        this.pathRecord = pathRecord;
    }

    public boolean isVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public List<GmNormalSimulateClickRecordModel> getRecordBeanList() {
        return recordBeanList;
    }

    public void setRecordBeanList(List<GmNormalSimulateClickRecordModel> recordBeanList) {
        this.recordBeanList = recordBeanList;
    }
}
