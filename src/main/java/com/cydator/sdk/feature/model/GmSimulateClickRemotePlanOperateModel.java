/*
 * Forms the request body for plan/operate. create fills the common fields; the caller then sets id
 * and type.
 */
package com.cydator.sdk.feature.model;

import android.content.Context;

/** An operation on a published plan: type 1 used, 2 voted good, 3 voted bad. */
public class GmSimulateClickRemotePlanOperateModel extends GmSimulateClickRequestModel {
    /**
     * The published plan's id, as in GmResponseRemoteSimulateClickPlanModel.getId.
     */
    public String id;
    public int type;

    public static GmSimulateClickRemotePlanOperateModel create(Context context) {
        return new GmSimulateClickRemotePlanOperateModel().fill(context);
    }
}
