/*
 * Checks the consent flow run by PrivacyActivity and PrivacyManager. Two dialogs, the user
 * agreement and then the privacy policy, are shown from text assets, and confirming both starts
 * the game's AppActivity. A missing asset skips the dialogs and calls the callback at once. The
 * alert shows a toast, and the exit button ends the process with code 0. Views are found by
 * resource name through the activity's getResId.
 */
package privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import main.PrivacyActivity;
import testutil.ExitTrap;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {

    /**
     * Looks up a dialog view by its id name, resolved through the activity's getResId.
     */
    private static TextView view(Dialog dialog, PrivacyActivity act, String id) {
        return dialog.findViewById(act.getResId("id", id));
    }

    @Test
    public void enterOnBothDialogsStartsTheGame() {
        PrivacyActivity act = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("User Agreement", view(first, act, "tv_title").getText().toString());
        assertTrue(view(first, act, "tv_content").getText().toString().contains("agree to play fairly"));

        view(first, act, "btn_enter").performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(!first.isShowing() && second.isShowing());
        assertEquals("Privacy Policy", view(second, act, "tv_title").getText().toString());
        assertNull(shadowOf(act).getNextStartedActivity());

        view(second, act, "btn_enter").performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals("org.cocos2dx.cpp.AppActivity", started.getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void missingAssetSkipsTheDialogs() {
        // The activity is built without setup, so no lifecycle dialog appears. With one asset
        // missing, init calls the callback straight away and shows no dialog.
        PrivacyActivity act = Robolectric.buildActivity(PrivacyActivity.class).get();
        final boolean[] called = {false};
        new PrivacyManager().init(act, null, new String[]{"user_agreement.txt", "missing.txt"},
                () -> called[0] = true);
        assertTrue(called[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void alertShowsTheToastAndExitEndsTheProcess() {
        PrivacyActivity act = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        PrivacyManager manager = new PrivacyManager();
        manager.init(act, null, new String[]{"user_agreement.txt", "privacy_policy.txt"}, () -> { });
        // onAlert must show the privacy_alert text as a toast; the dialog's exit button then ends
        // with exit code 0.
        manager.onAlert();
        assertEquals(act.getText("privacy_alert"), ShadowToast.getTextOfLatestToast());

        View exit = view(ShadowDialog.getLatestDialog(), act, "btn_exit");
        assertEquals(0, ExitTrap.exitCodeOf(exit::performClick));
    }
}
