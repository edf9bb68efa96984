/*
 * Shared, stateless Runnable that shows a message telling the user the cover upload failed and to
 * retry later.
 */
package com.cydator.dialog;

import com.cydator.toast.UiHelper;

public final class CoverUploadFailToast implements Runnable {
    public static final CoverUploadFailToast INSTANCE = new CoverUploadFailToast();

    @Override // java.lang.Runnable
    public final void run() {
        UiHelper.showMessage("封面上传失败，请稍后重试~", 0, 1);
    }
}
