/*
 * Extends the saved plan with a list of recorded gestures and the settings that decide when and
 * how often they replay. Times are kept as two-digit strings, as the user typed them, and are
 * turned into numbers only by getCountDownTimeMillis. clone round-trips the whole object through
 * Gson, so every field, the inherited ones included, is copied.
 */
package com.cydator.sdk.feature.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A recorded touch path with its run settings: loop (0 endless, 1 loopCount times, gapTime ms
 * apart) and run (0 now, 1 at hour:minute:second, 2 after the countdown).
 */
public class GmPathRecordList extends GmSimulateClickRecordBaseModel implements Cloneable {
    /**
     * Starts empty rather than null, so a plan that has not been recorded yet reads as zero
     * gestures.
     */
    private List<GmPathRecordModel> recordModelList = new ArrayList<>();
    private long endRemainTime;
    private long totalTime;
    private int loopType;
    private int runType;
    /**
     * loopCount defaults to 1 and gapTime to 300 ms, so a new plan replays once. The default
     * countdown is 10 seconds.
     */
    private int loopCount = 1;
    private long gapTime = 300;
    private String hour = "00";
    private String minute = "00";
    private String second = "00";
    private String countDownHour = "00";
    private String countDownMinute = "00";
    private String countDownSecond = "10";

    /** ms until a scheduled run starts: the countdown, or the next hour:minute:second. */
    public long getCountDownTimeMillis() {
        // Any runType other than 2 takes the clock path below, 0 included.
        if (getRunType() == 2) {
            // Example: a countdown of "00", "01", "30" gives (0*60 + 1)*60 + 30 = 90 s, so 90000
            // ms. The defaults give 10000.
            return ((num(countDownHour) * 60L + num(countDownMinute)) * 60 + num(countDownSecond)) * 1000;
        }
        Calendar now = Calendar.getInstance();
        Calendar at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, num(hour));
        at.set(Calendar.MINUTE, num(minute));
        at.set(Calendar.SECOND, num(second));
        at.set(Calendar.MILLISECOND, 0);
        // A time that is not later than now rolls over to tomorrow, so the result is always
        // positive. Example: at 14:00 a target of 13:30 gives 23.5 h = 84600000 ms. A target equal
        // to the current second also moves a full day ahead.
        if (!at.after(now)) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        return at.getTimeInMillis() - now.getTimeInMillis();
    }

    private static int num(String value) {
        // null or blank counts as 0. Text that is not a whole number, such as "1.5", throws
        // NumberFormatException out of getCountDownTimeMillis.
        return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    /** A deep copy. */
    @Override
    public GmPathRecordList clone() {
        // The copy shares no lists with the original, so editing gestures in the copy leaves the
        // saved plan untouched. Fields that Gson skips, such as transient ones, would come back at
        // their defaults.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), GmPathRecordList.class);
    }

    public List<GmPathRecordModel> getRecordModelList() {
        return recordModelList;
    }

    public void setRecordModelList(List<GmPathRecordModel> recordModelList) {
        // Keeps the given list itself, not a copy.
        this.recordModelList = recordModelList;
    }

    public void setEndRemainTime(long endRemainTime) {
        this.endRemainTime = endRemainTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public int getLoopType() {
        return loopType;
    }

    public void setLoopType(int loopType) {
        this.loopType = loopType;
    }

    public int getRunType() {
        return runType;
    }

    public void setRunType(int runType) {
        this.runType = runType;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public long getGapTime() {
        return gapTime;
    }

    public void setGapTime(long gapTime) {
        this.gapTime = gapTime;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getCountDownHour() {
        return countDownHour;
    }

    public void setCountDownHour(String countDownHour) {
        this.countDownHour = countDownHour;
    }

    public String getCountDownMinute() {
        return countDownMinute;
    }

    public void setCountDownMinute(String countDownMinute) {
        this.countDownMinute = countDownMinute;
    }

    public String getCountDownSecond() {
        return countDownSecond;
    }

    public void setCountDownSecond(String countDownSecond) {
        this.countDownSecond = countDownSecond;
    }
}
