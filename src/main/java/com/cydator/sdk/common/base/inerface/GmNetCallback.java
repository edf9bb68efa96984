/*
 * Reports a request either as a typed result or as an error text.
 */
package com.cydator.sdk.common.base.inerface;

/** A helper request's outcome. */
public interface GmNetCallback<T> {
    void onSuccess(T result);

    void onError(String message);
}
