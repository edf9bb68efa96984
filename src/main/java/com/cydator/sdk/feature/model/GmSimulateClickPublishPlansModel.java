/*
 * Forms the request body for plan/publish-state. It carries only the common fields, which name the
 * device whose plans are asked about.
 */
package com.cydator.sdk.feature.model;

import android.content.Context;

/** Asks for the publish state of this device's plans. */
public class GmSimulateClickPublishPlansModel extends GmSimulateClickRequestModel {
    public static GmSimulateClickPublishPlansModel create(Context context) {
        return new GmSimulateClickPublishPlansModel().fill(context);
    }
}
