/*
 * Forms the request body for plan/review-code. create fills the common fields; the caller then
 * sets code.
 */
package com.cydator.sdk.feature.model;

import android.content.Context;

/** A reviewer's code: a valid one allow-lists this device for review for 24 hours. */
public class GmSimulateClickPlanReviewCodeModel extends GmSimulateClickRequestModel {
    public String code;

    public static GmSimulateClickPlanReviewCodeModel create(Context context) {
        return new GmSimulateClickPlanReviewCodeModel().fill(context);
    }
}
