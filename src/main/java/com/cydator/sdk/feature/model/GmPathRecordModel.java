/*
 * Describes one recorded gesture as a start time, a gap until the next gesture and its list of
 * touch points. It is stored inside GmPathRecordList and copied with it through Gson.
 */
package com.cydator.sdk.feature.model;

import java.util.ArrayList;
import java.util.List;

/** One recorded touch gesture: when it began, how long until the next one, and its points. */
public class GmPathRecordModel {
    private long startTime;
    private long totalTime;
    /**
     * There is no setter: points are added to the list returned by getPoints. The list is never
     * null unless Gson reads a null from JSON.
     */
    private List<Point> points = new ArrayList<>();

    /** One touch event of the gesture, time in ms after the gesture began. */
    public static class Point {
        public int action;
        public float x;
        public float y;
        /**
         * A point's time counts from the gesture's own start, not from startTime.
         */
        public long time;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public List<Point> getPoints() {
        return points;
    }
}
