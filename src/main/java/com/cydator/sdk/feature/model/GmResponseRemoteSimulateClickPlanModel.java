/*
 * Holds one entry of a plan list reply, filled by field name. Only useStatus has a setter, so it
 * is the one value changed locally after the server has answered.
 */
package com.cydator.sdk.feature.model;

/**
 * A published plan. useStatus: 0 not used by this device, 1 used, 2 voted good, 3 voted bad;
 * content is the plan's JSON.
 */
public class GmResponseRemoteSimulateClickPlanModel {
    private String id;
    private String author;
    private String title;
    private String resolution;
    private String described;
    private String cover;
    /**
     * Plan JSON in the shape GmSpaceRuleSpUtils.fromJson reads, so it can be saved as a local
     * plan.
     */
    private String content;
    private int useStatus;

    public String getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public String getResolution() {
        return resolution;
    }

    public String getDescribed() {
        return described;
    }

    public String getCover() {
        return cover;
    }

    public String getContent() {
        return content;
    }

    public int getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(int useStatus) {
        this.useStatus = useStatus;
    }
}
