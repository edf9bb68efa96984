/*
 * Keeps an image view that always shows the whole picture scaled to fit, centered.
 */
package com.cydator.sdk.feature.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The full-screen preview's image view: the picture fitted whole to the screen. */
public class PhotoView extends ImageView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in the constructor, so it overrides any scaleType given in the layout XML.
        setScaleType(ScaleType.FIT_CENTER);
    }
}
