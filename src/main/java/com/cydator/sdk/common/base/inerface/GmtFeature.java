/*
 * Lists five feature constants; their declared order fixes their ordinal() values.
 */
package com.cydator.sdk.common.base.inerface;

/** The game helper's features, a tile each in the box (GameHelperBoxDialog.featureList). */
public enum GmtFeature {
    SIMULATE_CLICK_REMOTE_PLAN, SPEED, PIP, SCREEN_RECORD, SIMULATE_CLICK
}
