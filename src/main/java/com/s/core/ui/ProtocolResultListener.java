/*
 * Receives true when the user agreed and false when they declined.
 */
package com.s.core.ui;

/** The user's choice in a protocol dialog. */
public interface ProtocolResultListener {
    void ChosenResult(boolean isAgreeProtocol);
}
