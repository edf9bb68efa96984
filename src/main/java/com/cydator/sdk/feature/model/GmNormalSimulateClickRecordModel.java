/*
 * Holds one tap spot as a plain bean with getters and setters. Gson stores it inside a plan's
 * recordBeanList and restores it by field name, so renaming a field breaks plans that are already
 * saved.
 */
package com.cydator.sdk.feature.model;

/**
 * One tap spot: type 1 tap, 2 double tap, 3 long press (longTime ms), 4 swipe to endX/endY; tag
 * names its spot view.
 */
public class GmNormalSimulateClickRecordModel {
    private int type;
    private String tag;
    /**
     * x and y are the spot's start position. endX and endY are read only for type 4, the swipe,
     * and stay 0 otherwise.
     */
    private float x;
    private float y;
    private float endX;
    private float endY;
    private String name;
    /**
     * Press length in milliseconds; only type 3, the long press, uses it.
     */
    private long longTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getEndX() {
        return endX;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public float getEndY() {
        return endY;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLongTime() {
        return longTime;
    }

    public void setLongTime(long longTime) {
        this.longTime = longTime;
    }
}
