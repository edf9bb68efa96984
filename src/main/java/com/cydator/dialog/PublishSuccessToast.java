/*
 * Shared, stateless Runnable that shows a "publish succeeded" message through UiHelper each time
 * it runs.
 */
package com.cydator.dialog;

import com.cydator.toast.UiHelper;

public final class PublishSuccessToast implements Runnable {
    public static final PublishSuccessToast INSTANCE = new PublishSuccessToast();

    @Override // java.lang.Runnable
    public final void run() {
        UiHelper.showMessage("发布成功~", 0, 1);
    }
}
