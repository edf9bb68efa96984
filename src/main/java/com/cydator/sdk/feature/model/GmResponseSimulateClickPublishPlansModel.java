/*
 * Holds one publish-state entry; its public fields are matched by name when the reply's data is
 * parsed.
 */
package com.cydator.sdk.feature.model;

/** The publish state of one of this device's plans: status 0 in review, 1 published, 2 rejected (reason). */
public class GmResponseSimulateClickPublishPlansModel {
    /**
     * Same key as GmSimulateClickPlanPublishModel.recordId.
     */
    public String recordId;
    public int status;
    public String reason;
}
