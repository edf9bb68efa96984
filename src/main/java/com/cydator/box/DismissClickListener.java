/*
 * Click listener that closes its dialog even when the host state is already saved; setupViews
 * attaches it to the close button.
 */
package com.cydator.box;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final GameHelperBoxDialog dialog;

    public DismissClickListener(GameHelperBoxDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismissAllowingStateLoss();
    }
}
