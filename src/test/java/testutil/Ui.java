/*
 * Drives Robolectric's paused main looper and finds views the way the tests need. idle moves the
 * looper clock, and until repeats idle(0) with short real sleeps so answers posted from other
 * threads get run. view and text use the same name lookup as PluginHelper, and withText does a
 * depth-first search. fragment and tip run pending fragment transactions first, so a dialog shown
 * just before is found.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydator.dialog.TipDialog;
import com.cydator.resource.PluginHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The main looper, views and dialogs as the tests reach them. */
public final class Ui {
    private Ui() {
    }

    /** Moves the main looper's clock on by millis, running what falls due. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (answers from other threads arrive); fails after a minute. */
    public static void until(BooleanSupplier done) {
        // 60_000_000_000 ns is 60 s; nanoTime is used because it is unaffected by changes to the
        // wall clock.
        long end = System.nanoTime() + 60_000_000_000L;
        while (true) {
            // idle(0) runs only the tasks that are already due, without moving the clock; a
            // condition already true returns before any sleep.
            idle(0);
            if (done.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The real 10 ms sleep gives background threads time to post their answers to the
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The view under root with that resource name, as the helper finds its views. */
    public static <T extends View> T view(View root, String name) {
        return PluginHelper.getInstance(root.getContext()).findViewByName(root, name);
    }

    public static String text(View root, String name) {
        return ((TextView) view(root, name)).getText().toString();
    }

    /** The first TextView under root that shows text, or null. */
    public static TextView withText(View root, String text) {
        // Matches the full text exactly; the root is checked before its children, so the first
        // match in pre-order wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The activity's fragment with that tag once pending transactions ran, or null. */
    public static <T extends Fragment> T fragment(Activity activity, String tag) {
        activity.getFragmentManager().executePendingTransactions();
        @SuppressWarnings("unchecked") T found = (T) activity.getFragmentManager().findFragmentByTag(tag);
        return found;
    }

    /** The tip dialog the activity shows. */
    public static TipDialog tip(Activity activity) {
        activity.getFragmentManager().executePendingTransactions();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // Only an added TipDialog counts, so an instance that is no longer added is passed
            // over.
            if (f instanceof TipDialog && f.isAdded()) return (TipDialog) f;
        }
        throw new AssertionError("no tip dialog");
    }

    /**
     * show commits a fragment transaction that runs on the main looper; idle(0) runs it so the
     * dialog is on screen when returned.
     */
    public static <T extends DialogFragment> T shown(Activity activity, T dialog, String tag) {
        dialog.show(activity.getFragmentManager(), tag);
        idle(0);
        return dialog;
    }
}
