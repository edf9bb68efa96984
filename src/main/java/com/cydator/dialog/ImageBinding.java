package com.cydator.dialog;

import android.widget.ImageView;

import com.cydator.func.ResultCallback;

/**
 * Keeps the given PublishFragment and ImageView for use as a ResultCallback; no logic of its own.
 */
public final class ImageBinding implements ResultCallback {

    public final PublishFragment publishFragment;

    public final ImageView imageView;

    public ImageBinding(PublishFragment publishFragment, ImageView imageView) {
        this.publishFragment = publishFragment;
        this.imageView = imageView;
    }
}
