package com.cydator.sdk.gamehelper.widget;

import android.app.Activity;

import com.cydator.box.SpeedDialog;
import com.cydator.sdk.common.base.lifecycle.GmLifecycleUtils;
import com.cydator.sdk.common.base.inerface.GmtBoxViewListener;

/** Shows the speed (accelerator) dialog on the activity on top. */
public final class GmAcceleratorViewManager {
    private static final GmAcceleratorViewManager instance = new GmAcceleratorViewManager();

    public static GmAcceleratorViewManager getInstance() {
        return instance;
    }

    /** listener, which may be null, is told when the dialog closes. */
    public void showAccelerateDialog(GmtBoxViewListener listener) {
        Activity activity = GmLifecycleUtils.getTopActivity();
        if (activity == null) {
            return;
        }
        SpeedDialog dialog = new SpeedDialog();
        dialog.listener = listener;
        dialog.show(activity.getFragmentManager(), "gm_accelerate_dialog");
    }
}
