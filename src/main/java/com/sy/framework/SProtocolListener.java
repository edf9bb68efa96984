/*
 * One method with no arguments: the listener learns only that acceptance happened, not which
 * protocols or when.
 */
package com.sy.framework;

/** Told when the user has agreed to the protocols. */
public interface SProtocolListener {
    void onAccepted();
}
