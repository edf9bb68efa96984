/*
 * Shared touch listener that returns true for every event, so the view it is set on swallows all
 * touches.
 */
package com.cydator.dialog;

import android.view.MotionEvent;
import android.view.View;

public final class TouchConsumer implements View.OnTouchListener {
    public static final TouchConsumer INSTANCE = new TouchConsumer();

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Consumes every touch event
        return true;
    }
}
