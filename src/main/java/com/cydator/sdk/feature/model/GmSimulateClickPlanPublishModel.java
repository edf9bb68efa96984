/*
 * Forms the request body for plan/publish. create first fills the common device and screen fields;
 * the caller then sets the plan's own fields.
 */
package com.cydator.sdk.feature.model;

import android.content.Context;

/** A plan to publish: its texts, cover url and the plan itself (content, a saved plan's JSON). */
public class GmSimulateClickPlanPublishModel extends GmSimulateClickRequestModel {
    /**
     * Sent as recordId and returned under the same name in the publish-state reply.
     */
    public String recordId;
    public String title;
    public String author;
    public String described;
    public String cover;
    public String content;

    public static GmSimulateClickPlanPublishModel create(Context context) {
        return new GmSimulateClickPlanPublishModel().fill(context);
    }
}
