/*
 * Closes the policy web dialog when its close label is tapped, so the dialog's WebView teardown
 * runs.
 */
package com.cydator.privacy;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {

    public final PolicyWebDialog dialog;

    public CloseClickListener(PolicyWebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
