/*
 * A single-method callback; each implementation decides what to do with the untyped value.
 */
package com.cydator.func;

/** Takes a value handed on to it, such as a picked item. */
public interface ValueProvider {
    void provide(Object value);
}
