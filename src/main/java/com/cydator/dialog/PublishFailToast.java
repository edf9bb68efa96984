/*
 * Shared, stateless Runnable that shows a "publish failed" message through UiHelper each time it
 * runs.
 */
package com.cydator.dialog;

import com.cydator.toast.UiHelper;

public final class PublishFailToast implements Runnable {
    public static final PublishFailToast INSTANCE = new PublishFailToast();

    @Override // java.lang.Runnable
    public final void run() {
        UiHelper.showMessage("发布失败~", 0, 1);
    }
}
