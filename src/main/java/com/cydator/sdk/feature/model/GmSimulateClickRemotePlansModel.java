/*
 * Forms the request body for plan/list. create fills the common fields; the caller then sets the
 * page and the flags.
 */
package com.cydator.sdk.feature.model;

import android.content.Context;

/** One page of published plans (review: the plans waiting for review); fit 1 keeps those of this screen's ratio. */
public class GmSimulateClickRemotePlansModel extends GmSimulateClickRequestModel {
    /**
     * Pages count from 1.
     */
    public int page = 1;
    /**
     * Any value other than 1 leaves the ratio filter off.
     */
    public int fit;
    public boolean review;

    public static GmSimulateClickRemotePlansModel create(Context context) {
        return new GmSimulateClickRemotePlansModel().fill(context);
    }
}
