/*
 * Tile action that closes the box dialog, then opens the accelerator dialog.
 */
package com.cydator.box;

import com.cydator.sdk.gamehelper.widget.GmAcceleratorViewManager;

public final class AccelerateDialogAction implements GameHelperBoxDialog.BoxAction {
    public final GameHelperBoxDialog dialog;

    public AccelerateDialogAction(GameHelperBoxDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void execute() {
        // Dismissing first, allowing state loss, avoids the exception a plain dismiss throws once
        // the host state is saved.
        this.dialog.dismissAllowingStateLoss();
        GmAcceleratorViewManager.getInstance().showAccelerateDialog(null);
    }
}
