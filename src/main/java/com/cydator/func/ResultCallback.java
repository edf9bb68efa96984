package com.cydator.func;

/** Marks what an image load's result is bound to (ImageBinding); ImageResultCallback hands it on. */
public interface ResultCallback {
}
