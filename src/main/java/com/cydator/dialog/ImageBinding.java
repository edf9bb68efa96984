package com.cydator.dialog;

import android.widget.ImageView;

import com.cydator.func.ResultCallback;

/**
 * Keeps the given PublishPlanDialog and ImageView for use as a ResultCallback; no logic of its own.
 */
public final class ImageBinding implements ResultCallback {

    public final PublishPlanDialog publishFragment;

    public final ImageView imageView;

    public ImageBinding(PublishPlanDialog publishFragment, ImageView imageView) {
        this.publishFragment = publishFragment;
        this.imageView = imageView;
    }
}
