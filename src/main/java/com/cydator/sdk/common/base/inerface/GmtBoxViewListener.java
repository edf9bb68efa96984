/*
 * Implementers get one call, with no arguments, each time a panel closes.
 */
package com.cydator.sdk.common.base.inerface;

/** Told when a helper panel closes. */
public interface GmtBoxViewListener {
    void onPanelDismiss();
}
