/*
 * Drives the record float bar and the tap-spot tools inside an AppActivity whose content is a
 * Recorder view. The Recorder logs every touch the app passes through or replays, with its
 * coordinates and the uptime clock. Tests build the bar directly with bar() or reach it through
 * the panel, act on it with press and click, and advance the paused main looper with idle. They
 * then compare the logged touches and their spacing with the record's gestures. FloatPanelManager
 * and RecordStore keep static state, so every test starts with noPanels. hints sets the first-use
 * flags, and RemotePlansTest reuses click, noPanels and hints.
 */
package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Ui.fragment;
import static testutil.Ui.idle;
import static testutil.Ui.text;
import static testutil.Ui.tip;
import static testutil.Ui.until;
import static testutil.Ui.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cydator.dialog.SimulateClickSettingDialog;
import com.cydator.floatpanel.FloatPanelManager;
import com.cydator.recordcore.DisplayUtils;
import com.cydator.recordcore.RecordStore;
import com.cydator.recordcore.SpaceLinkerConfigStore;
import com.cydator.recordcore.SpotViewRegistry;
import com.cydator.resource.PluginHelper;
import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar;
import com.cydator.sdk.feature.model.GmNormalSimulateClickRecordModel;
import com.cydator.sdk.feature.model.GmPathRecordList;
import com.cydator.sdk.feature.model.GmPathRecordModel;
import com.cydator.sdk.feature.model.GmSimulateClickRecordBaseModel;
import com.cydator.sdk.feature.model.GmSpaceLinkerConfig;
import com.cydator.sdk.feature.utils.GmSpaceRuleSpUtils;
import com.cydator.sdk.feature.view.GmHighlightView;
import com.cydator.sdk.feature.view.GmTouchSpotView;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

/** The auto-click record bar and tap spots, opened as the panel and the router open them. */
@RunWith(RobolectricTestRunner.class)
public class SimulateClickTest {
    /**
     * These are the preference keys of the four first-use hints: true means the hint is still to
     * be shown, and the first-use test sees a key turn false once its hint is dismissed.
     */
    static final String[] HINTS = {"sp_key_start_record", "sp_key_record_over", "sp_key_record_play", "sp_key_record_setting"};
    Activity activity;
    Recorder game;

    /** The game's view: keeps each touch it gets as "action x,y @time". */
    static class Recorder extends View {
        /**
         * touches and times are parallel lists: each event adds one entry to both, at the same
         * index.
         */
        final List<String> touches = new ArrayList<>();
        final List<Long> times = new ArrayList<>();

        Recorder(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // The masked action is 0 for down, 1 for up and 2 for move; the raw coordinates are
            // rounded so entries compare as whole pixels with the points the tests inject.
            touches.add(e.getActionMasked() + " " + Math.round(e.getRawX()) + "," + Math.round(e.getRawY()));
            // The uptime clock only moves as idle advances the paused looper, so the gaps between
            // entries measure the replay's own scheduling.
            times.add(SystemClock.uptimeMillis());
            // Consuming the down keeps the view as the target for the rest of the gesture, so the
            // up and any moves arrive here too.
            return true;
        }

        /**
         * Drops the move entries ("2 " prefix) that a swipe's replay produces, leaving only the
         * down and up of each tap.
         */
        List<String> downsAndUps() {
            List<String> list = new ArrayList<>();
            for (String t : touches) {
                if (!t.startsWith("2 ")) list.add(t);
            }
            return list;
        }
    }

    @Before
    public void setUp() {
        noPanels(true);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        game = new Recorder(activity);
        // The Recorder is the whole content, so the bar, spots and overlays added to the decor sit
        // above it and every forwarded touch ends up here.
        activity.setContentView(game);
        idle(0);
    }

    /** No panel, bar or record left from an earlier test (Robolectric keeps statics); the float bar switched on or off. */
    static void noPanels(boolean floatBarEnabled) {
        // PluginHelper is obtained for the application before any panel code runs; it returns the
        // shared instance.
        PluginHelper.getInstance(RuntimeEnvironment.getApplication());
        FloatPanelManager.floatBarEnabled = floatBarEnabled;
        FloatPanelManager.simulateClickPanel = null;
        FloatPanelManager.remotePlansDialog = null;
        // Both bar maps are keyed by activity class name, and a bar left over from a previous test
        // would otherwise be found there.
        FloatPanelManager.simulateClickFloatBars.clear();
        FloatPanelManager.floatBars.clear();
        RecordStore.currentRecord = null;
    }

    static void hints(boolean show) {
        // commit writes synchronously, so the bar built next already sees the flags.
        for (String key : HINTS) RecordStore.INSTANCE.getPrefs().edit().putBoolean(key, show).commit();
    }

    /** Clicks as a player would: not within half a second of the last click (clicks are throttled). */
    static void click(View root, String name) {
        // The 600 ms wait clears the 500 ms throttle; the idle(0) afterwards runs whatever the
        // click posted before the caller checks the views.
        idle(600);
        press(root, name);
        idle(0);
    }

    /** Clicks at once; an idle main looper also runs started animations to their end. */
    static void press(View root, String name) {
        View v = view(root, name);
        assertNotNull(name, v);
        v.performClick();
    }

    ViewGroup decor() {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    void touch(int action, float x, float y, long down, long at) {
        // Dispatching through the window callback follows the activity's real path, so anything
        // the app installs on the activity's dispatch sees the event before the Recorder does;
        // metaState is 0.
        activity.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    /**
     * The down and up are 80 ms apart only in event time; the looper's clock does not move, and
     * both land on the same point.
     */
    void gesture(float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, t, t);
        touch(MotionEvent.ACTION_UP, x, y, t, t + 80);
    }

    GmSimulateClickRecordFloatBar bar(boolean loaded) {
        // With loaded true the bar is built for RecordStore.currentRecord, which record() sets;
        // with false it starts a new recording.
        GmSimulateClickRecordFloatBar bar = GmSimulateClickRecordFloatBar.Companion.build(activity, loaded, true, null);
        idle(400); // slides in
        return bar;
    }

    static boolean shown(View bar, String name) {
        return view(bar, "gamehelper_simulate_click_record_bar_" + name).getVisibility() == View.VISIBLE;
    }

    /**
     * Point times are relative to the gesture's start: down at 0 and up at upAt. total is the
     * gesture's whole length, so the next gesture starts total ms after this one's down. For (100,
     * 1000) that leaves 900 ms after the up.
     */
    static GmPathRecordModel gestureModel(float x, float y, long upAt, long total) {
        GmPathRecordModel m = new GmPathRecordModel();
        m.setTotalTime(total);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            GmPathRecordModel.Point p = new GmPathRecordModel.Point();
            p.action = action;
            p.x = x;
            p.y = y;
            p.time = action == MotionEvent.ACTION_UP ? upAt : 0;
            m.getPoints().add(p);
        }
        return m;
    }

    /**
     * The countdown "02" and the 300 ms gap between passes matter only to the scheduled and looped
     * replays; the record is set as current so that bar(true) loads it.
     */
    GmPathRecordList record(int loopType, int loopCount, int runType) {
        GmPathRecordList r = new GmPathRecordList();
        r.setPathRecord(true);
        r.setName("打怪");
        r.getRecordModelList().add(gestureModel(100, 300, 100, 1000));
        r.getRecordModelList().add(gestureModel(200, 400, 50, 500));
        r.setLoopType(loopType);
        r.setLoopCount(loopCount);
        r.setRunType(runType);
        r.setCountDownSecond("02");
        r.setGapTime(300);
        RecordStore.currentRecord = r;
        return r;
    }

    @Test
    public void recordsTheGameTouchesThenReplaysThemIntoTheGame() {
        hints(false);
        GmSimulateClickRecordFloatBar bar = bar(false);
        // The bar registers itself under the activity's class name as soon as it is built.
        assertSame(bar, FloatPanelManager.simulateClickFloatBars.get(AppActivity.class.getName()));
        assertTrue(shown(bar, "start_record"));
        assertFalse(shown(bar, "play_pause"));
        press(bar, "gamehelper_simulate_click_record_bar_start_record");
        // Skipping the countdown starts the recording at once; the skip view is then removed from
        // the decor.
        press(decor(), "gamehelper_simulate_click_countdown_skip");
        idle(0);
        assertNull(view(decor(), "gamehelper_simulate_click_countdown_skip"));
        assertTrue(shown(bar, "over"));

        gesture(100, 200);
        gesture(300, 400);
        // While recording, the gestures still reach the game with their points unchanged.
        assertEquals(List.of("0 100,200", "1 100,200", "0 300,400", "1 300,400"), game.touches);
        // Clearing both lists makes the replayed touches start at index 0 with fresh times.
        game.touches.clear();
        game.times.clear();
        click(bar, "gamehelper_simulate_click_record_bar_over");
        GmPathRecordList record = RecordStore.currentRecord;
        // A finished new recording gets the default name and one model per gesture, two here.
        assertEquals("默认方案1", record.getName());
        assertEquals(2, record.getRecordModelList().size());
        assertTrue(shown(bar, "play_pause") && shown(bar, "setting") && !shown(bar, "over"));

        click(bar, "gamehelper_simulate_click_record_bar_play_pause");
        assertEquals("暂停", text(bar, "gamehelper_simulate_click_record_bar_play_pause_tv"));
        idle(500);
        // Within 500 ms both recorded taps are replayed into the game at their recorded points.
        assertEquals(List.of("0 100,200", "1 100,200", "0 300,400", "1 300,400"), game.touches.subList(0, 4));
        click(bar, "gamehelper_simulate_click_record_bar_over"); // stops the endless run
        assertTrue(shown(bar, "play_pause") && !shown(bar, "over"));
        // After the run is stopped, three more seconds add no touches.
        int count = game.touches.size();
        idle(3000);
        assertEquals(count, game.touches.size());
    }

    @Test
    public void panelCreateOpensTheRecordBarForANewPath() {
        hints(false);
        FloatPanelManager.showSimulateClickPanel(activity, false, null);
        idle(0);
        click(((com.cydator.dialog.SimulateClickDialog) fragment(activity, "simulateClickPanel")).rootView, "create");
        // Choosing the path type closes the panel and opens the bar in its recording state, as
        // bar(false) does.
        click(((com.cydator.dialog.SimulateClickTypeDialog) fragment(activity, "gm_simulate_click_type_dialog")).rootView, "gamehelper_simulate_click_type_path");
        idle(400);
        assertNull(fragment(activity, "simulateClickPanel"));
        GmSimulateClickRecordFloatBar bar = FloatPanelManager.simulateClickFloatBars.get(AppActivity.class.getName());
        assertTrue(shown(bar, "start_record") && !shown(bar, "play_pause"));
        press(bar, "gamehelper_simulate_click_record_bar_start_record");
        press(decor(), "gamehelper_simulate_click_countdown_skip");
        idle(0);
        gesture(120, 240);
        click(bar, "gamehelper_simulate_click_record_bar_over");
        assertEquals(1, RecordStore.currentRecord.getRecordModelList().size());
    }

    @Test
    public void replayKeepsTheRecordedTimesLoopsCountAndResumesWherePaused() {
        hints(false);
        // Loop type 1 with a count of 2 runs exactly two passes, and the tip shows "1/2".
        record(1, 2, 0);
        GmSimulateClickRecordFloatBar bar = bar(true);
        assertTrue(shown(bar, "play_pause"));
        assertEquals("1/2 已运行 00:00:00", text(bar, "gamehelper_simulate_click_record_bar_tip"));
        GmSimulateClickRecordFloatBar.togglePlay(bar); // what the play button calls
        idle(0);
        // After the first idle only the first gesture's down has been sent; its up is due 100 ms
        // later.
        assertEquals(1, game.touches.size());
        long pausedAt = SystemClock.uptimeMillis();
        GmSimulateClickRecordFloatBar.togglePlay(bar); // pause between the first down and up
        assertEquals("继续", text(bar, "gamehelper_simulate_click_record_bar_play_pause_tv"));
        // No event is sent during the 2000 ms pause.
        idle(2000);
        assertEquals(1, game.touches.size());
        long resumedAt = SystemClock.uptimeMillis();
        GmSimulateClickRecordFloatBar.togglePlay(bar);
        idle(8000);
        assertEquals(List.of("0 100,300", "1 100,300", "0 200,400", "1 200,400", "0 100,300", "1 100,300", "0 200,400", "1 200,400"), game.touches);
        List<Long> t = game.times;
        // For example, a pause of 2000 ms puts the first up about 2100 ms after its down.
        assertEquals(100 + resumedAt - pausedAt, t.get(1) - t.get(0), 15); // the pause, added once (within a frame)
        // Traced from the record: the down at 0, the up at 100, the second down at 1000 (900), its
        // up at 1050 (50). The pass ends at 1000 + 500 = 1500 and the gap makes the next down
        // 1800, which is 750 after 1050. The second pass repeats 100, 900 and 50.
        long[] gaps = {900, 50, 750, 100, 900, 50}; // gestures 1000 ms apart, passes 300 ms apart
        for (int i = 2; i < t.size(); i++) assertEquals(gaps[i - 2], t.get(i) - t.get(i - 1), 15); // the clock moves a frame (15 ms) at a time while the bar animates
        // After its last pass the bar returns to its idle label and shows settings again.
        assertEquals("运行", text(bar, "gamehelper_simulate_click_record_bar_play_pause_tv"));
        assertTrue(shown(bar, "setting"));
    }

    @Test
    public void scheduledRunStartsAfterItsCountdownUnlessStopped() {
        hints(false);
        // Run type 2 waits for the countdown "02", that is two seconds, before the first pass.
        record(0, 1, 2);
        GmSimulateClickRecordFloatBar bar = bar(true);
        assertEquals("定时运行", text(bar, "gamehelper_simulate_click_record_bar_play_pause_tv"));
        click(bar, "gamehelper_simulate_click_record_bar_play_pause");
        assertTrue(shown(bar, "over") && shown(bar, "record_time"));
        assertEquals("00:00:02", text(bar, "gamehelper_simulate_click_record_bar_record_time"));
        // After 1.5 s the countdown shows one second left and nothing has been sent; after 2.1 s
        // in all the run has started.
        idle(1500);
        assertEquals("00:00:01", text(bar, "gamehelper_simulate_click_record_bar_record_time"));
        assertTrue(game.touches.isEmpty());
        idle(600);
        assertEquals("暂停", text(bar, "gamehelper_simulate_click_record_bar_play_pause_tv"));
        assertFalse(game.touches.isEmpty());

        GmSimulateClickRecordFloatBar.close(bar);
        // A new record and bar, because the first run has left the record in a running state.
        record(0, 1, 2);
        GmSimulateClickRecordFloatBar second = bar(true);
        game.touches.clear();
        GmSimulateClickRecordFloatBar.togglePlay(second);
        // Finishing right after the start cancels the pending countdown: no touch arrives in the
        // next five seconds and the label returns to "定时运行".
        GmSimulateClickRecordFloatBar.finishRecord(second); // cancelled before the first tick
        idle(5000);
        assertTrue(game.touches.isEmpty());
        assertEquals("定时运行", text(second, "gamehelper_simulate_click_record_bar_play_pause_tv"));
    }

    @Test
    public void settingsEditTheRecordSaveItAndRefreshTheBar() {
        hints(false);
        // A countdown of "00" means the countdown field starts empty, which triggers the "请输入时间~"
        // toast below.
        record(0, 1, 0).setCountDownSecond("00");
        GmSimulateClickRecordFloatBar bar = bar(true);
        click(bar, "gamehelper_simulate_click_record_bar_setting");
        SimulateClickSettingDialog settings = fragment(activity, "simulate_click_record_setting_dialog");
        View root = settings.rootView;
        String p = "gamehelper_simulate_click_setting_";
        ((EditText) view(root, p + "edit_name")).setText("");
        click(root, p + "save");
        assertEquals("方案名称不能为空~", ShadowToast.getTextOfLatestToast());
        ((EditText) view(root, p + "edit_name")).setText("刷副本");
        click(root, p + "loop_specify");
        ((EditText) view(root, p + "loop_specify_edit")).setText("1200");
        click(root, p + "run_mode_countdown");
        click(root, p + "save");
        assertEquals("请输入时间~", ShadowToast.getTextOfLatestToast());
        ((EditText) view(root, p + "second_edit")).setText("75");
        click(root, p + "save");
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        GmPathRecordList saved = (GmPathRecordList) GmSpaceRuleSpUtils.INSTANCE.getAllRecordList().get(0);
        assertEquals("刷副本", saved.getName());
        assertEquals(999, saved.getLoopCount());
        assertEquals(2, saved.getRunType());
        assertEquals("59", saved.getCountDownSecond());
        assertEquals("1/999 已运行 00:00:00", text(bar, "gamehelper_simulate_click_record_bar_tip"));
        assertEquals("定时运行", text(bar, "gamehelper_simulate_click_record_bar_play_pause_tv"));

        idle(600);
        click(bar, "gamehelper_simulate_click_record_bar_setting");
        settings = fragment(activity, "simulate_click_record_setting_dialog");
        ((EditText) view(settings.rootView, p + "edit_name")).setText("不保存");
        // Exiting discards the edits, so the current record keeps the saved name.
        click(settings.rootView, p + "exit");
        assertEquals("刷副本", RecordStore.currentRecord.getName());
    }

    @Test
    public void countdownTabTakesTheTimesTheFieldsShow() {
        hints(false);
        // A run type 1 record with a set time of 10:30; the countdown tab's fields start from
        // those values, and saving stores them as the countdown hour and minute.
        GmPathRecordList r = record(0, 1, 1);
        r.setHour("10");
        r.setMinute("30");
        GmSimulateClickRecordFloatBar bar = bar(true);
        click(bar, "gamehelper_simulate_click_record_bar_setting");
        View root = ((SimulateClickSettingDialog) fragment(activity, "simulate_click_record_setting_dialog")).rootView;
        click(root, "gamehelper_simulate_click_setting_run_mode_countdown");
        click(root, "gamehelper_simulate_click_setting_save");
        GmPathRecordList saved = (GmPathRecordList) GmSpaceRuleSpUtils.INSTANCE.getAllRecordList().get(0);
        assertEquals(List.of("10", "30"), List.of(saved.getCountDownHour(), saved.getCountDownMinute()));
    }

    @Test
    public void barStopsOnlyWithItsOwnActivityAndForgetsTheAppWhenClosed() {
        hints(false);
        record(0, 1, 0);
        GmSimulateClickRecordFloatBar bar = bar(true);
        GmSimulateClickRecordFloatBar.togglePlay(bar);
        idle(0);
        // Only the destroy of the bar's own activity stops it; another activity of the app going
        // away leaves the replay running.
        Robolectric.buildActivity(Activity.class).create().destroy(); // another of the app's activities
        assertEquals(1, bar.getPathRecordSpotView().getRecordMode()); // still playing
        GmSimulateClickRecordFloatBar.close(bar);
        // The application's private callback list shows that close unregisters the bar from the
        // activity lifecycle callbacks.
        List<?> callbacks = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        assertFalse(callbacks.contains(bar));
    }

    @Test
    public void keyboardRequestsOfAClosedDialogDoNothing() {
        // Each runnable runs against a dialog that was never shown; the test passes as long as
        // none of them throws.
        new com.cydator.dialog.InputFocusRunnable(new com.cydator.dialog.InputDialogFragment(), new EditText(activity)).run();
        new com.cydator.dialog.ShowKeyboardRunnable(new com.cydator.dialog.InputDialogFragment(), new EditText(activity)).run();
        new com.cydator.dialog.PublishKeyboardRunnable(new com.cydator.dialog.PublishPlanDialog(), new EditText(activity)).run();
    }

    @Test
    public void swipeAnimationCallsItsCallbackWhenDone() {
        Ref.ObjectRef<GmNormalSimulateClickRecordModel> swipe = new Ref.ObjectRef<>();
        swipe.element = new GmNormalSimulateClickRecordModel();
        GmTouchSpotView spot = new GmTouchSpotView(activity, 0, 0, 0, new com.cydator.floatbar.RecordPositionListener(new GmSpaceLinkerConfig(), null));
        List<String> calls = new ArrayList<>();
        // The callback returns Unit, as a Kotlin function needs; idle(600) lets the spot animation
        // finish, and it must call back exactly once.
        new com.cydator.floatbar.SpotAnimationRunnable(swipe, new Ref.FloatRef(), new Ref.FloatRef(), spot, () -> calls.add("done") ? Unit.INSTANCE : null).run();
        idle(600);
        assertEquals(List.of("done"), calls);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeWidthLeavesOutASideNavigationBar() {
        Context app = RuntimeEnvironment.getApplication();
        // The bar's height comes from DisplayUtils itself. With a 48 px bar, for example, the
        // app's area is 752 of the real 800 px, and getScreenWidth must return 752.
        int bar = DisplayUtils.INSTANCE.getNavigationBarHeight(app);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRealWidth(800);
        display.setRealHeight(480);
        display.setWidth(800 - bar);
        display.setHeight(480);
        assertEquals(800 - bar, DisplayUtils.INSTANCE.getScreenWidth(app));
    }

    @Test
    public void exitAsksToSaveANewRecordOnly() {
        hints(false);
        GmSimulateClickRecordFloatBar bar = bar(false);
        press(bar, "gamehelper_simulate_click_record_bar_start_record");
        press(decor(), "gamehelper_simulate_click_countdown_skip");
        idle(0);
        gesture(50, 60);
        click(bar, "gamehelper_simulate_click_record_bar_over");
        // Exiting a new, unsaved recording asks first: confirming saves it under the default name,
        // removes the bar and clears the current record.
        click(bar, "gamehelper_simulate_click_record_bar_exit");
        com.cydator.dialog.TipDialog prompt = tip(activity);
        assertEquals("保存提示", text(prompt.rootView, "tip"));
        click(prompt.rootView, "confirm");
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        assertEquals("默认方案1", GmSpaceRuleSpUtils.INSTANCE.getAllRecordList().get(0).getName());
        assertTrue(FloatPanelManager.simulateClickFloatBars.isEmpty());
        assertNull(RecordStore.currentRecord);

        bar = bar(false);
        press(bar, "gamehelper_simulate_click_record_bar_start_record");
        press(decor(), "gamehelper_simulate_click_countdown_skip");
        idle(0);
        gesture(70, 80);
        click(bar, "gamehelper_simulate_click_record_bar_over");
        click(bar, "gamehelper_simulate_click_record_bar_exit");
        // Cancelling the prompt discards the second recording, so only one saved record remains,
        // and the bar still closes.
        click(tip(activity).rootView, "cancel");
        assertEquals(1, GmSpaceRuleSpUtils.INSTANCE.getAllRecordList().size());
        assertTrue(FloatPanelManager.simulateClickFloatBars.isEmpty());

        record(0, 1, 0);
        bar = bar(true);
        // A loaded record exits without a prompt and nothing new is saved.
        click(bar, "gamehelper_simulate_click_record_bar_exit");
        assertTrue(FloatPanelManager.simulateClickFloatBars.isEmpty());
        assertEquals(1, GmSpaceRuleSpUtils.INSTANCE.getAllRecordList().size());
    }

    @Test
    public void firstUseHintShowsOnceAndGoesOnTap() {
        hints(true);
        bar(false);
        idle(100);
        GmHighlightView hint = null;
        // The start-record hint is added to the decor as a GmHighlightView, and the loop keeps the
        // last one it finds.
        for (int i = 0; i < decor().getChildCount(); i++) {
            if (decor().getChildAt(i) instanceof GmHighlightView) hint = (GmHighlightView) decor().getChildAt(i);
        }
        assertNotNull(hint);
        assertEquals("点击开始录制", hint.getTip());
        // A tap on the hint removes it and writes its key as false, so it is not shown again.
        hint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        hint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(hint.getParent());
        assertFalse(RecordStore.INSTANCE.getPrefs().getBoolean("sp_key_start_record", true));
    }

    @Test
    public void tapSpotsArePlacedDraggedAndReplayedIntoTheGame() throws Exception {
        FloatPanelManager.showSimulateClickPanel(activity, false, null);
        idle(0);
        DialogFragment panel = fragment(activity, "simulateClickPanel");
        click(((com.cydator.dialog.SimulateClickDialog) panel).rootView, "create");
        click(((com.cydator.dialog.SimulateClickTypeDialog) fragment(activity, "gm_simulate_click_type_dialog")).rootView, "gamehelper_simulate_click_type_spots");
        // The spot bar is the callback the click-type dialog holds once the spots type is chosen.
        View linkerBar = (View) com.cydator.dialog.ClickTypeDialog.Companion.getCallback();
        com.cydator.dialog.ClickTypeDialog types = fragment(activity, "gm_simulate_click_type_dialog");
        click(types.rootView, "single");
        assertNull(fragment(activity, "simulateClickPanel"));
        GmSpaceLinkerConfig config = SpaceLinkerConfigStore.getSpaceLinkerConfig(activity);
        // The first spot's model is found by its tag in the registry; its view sits on the decor
        // and shows the number 1.
        GmNormalSimulateClickRecordModel tap = config.getRecordBeanList().get(0);
        GmTouchSpotView spot = SpotViewRegistry.INSTANCE.getSpotView(tap.getTag());
        assertSame(decor(), spot.getParent());
        assertEquals("1", text(spot, "num"));
        float cx = tap.getX();
        // The drag moves 40 px to the left, and the model's x follows it; y is not checked here.
        spot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        spot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -40, 30, 0));
        assertEquals(cx - 40, tap.getX(), 0.5);

        idle(600);
        click(linkerBar, "gamehelper_linker_bar_add");
        click(fragment(activity, "gm_simulate_click_type_dialog").getView(), "long_click");
        com.cydator.dialog.LongPressTimeDialog press = fragment(activity, "LongPressDialog");
        ((EditText) view(press.rootView, "gamehelper_long_press_time")).setText("");
        click(press.rootView, "gamehelper_long_press_confirm");
        assertEquals("请输入长按时间~", ShadowToast.getTextOfLatestToast());
        ((EditText) view(press.rootView, "gamehelper_long_press_time")).setText("200");
        idle(600);
        click(press.rootView, "gamehelper_long_press_confirm");
        GmNormalSimulateClickRecordModel hold = config.getRecordBeanList().get(1);
        assertEquals(3, hold.getType());
        assertEquals(200, hold.getLongTime());
        idle(600);
        click(linkerBar, "gamehelper_linker_bar_add");
        click(fragment(activity, "gm_simulate_click_type_dialog").getView(), "slide_click");
        // A swipe is type 4 and, as the third spot, is numbered 3.
        GmNormalSimulateClickRecordModel swipe = config.getRecordBeanList().get(2);
        assertEquals(4, swipe.getType());
        assertEquals("3", text(SpotViewRegistry.INSTANCE.getSwipeSpotView(swipe.getTag()), "num"));

        click(linkerBar, "gamehelper_linker_bar_play");
        until(() -> { // the swipe's animation runs on the looper's clock, the replay on real time
            idle(100);
            return game.downsAndUps().size() >= 6;
        });
        // The second press of play stops the replay, which leaves playStatus false in the same
        // config instance.
        click(linkerBar, "gamehelper_linker_bar_play");
        // Each tap and the hold give a down and an up at their own points; the swipe's down is at
        // its start and its up at its end.
        List<String> expected = List.of("0 " + Math.round(tap.getX()) + "," + Math.round(tap.getY()),
                "1 " + Math.round(tap.getX()) + "," + Math.round(tap.getY()),
                "0 " + Math.round(hold.getX()) + "," + Math.round(hold.getY()),
                "1 " + Math.round(hold.getX()) + "," + Math.round(hold.getY()),
                "0 " + Math.round(swipe.getX()) + "," + Math.round(swipe.getY()),
                "1 " + Math.round(swipe.getEndX()) + "," + Math.round(swipe.getEndY()));
        assertEquals(expected, game.downsAndUps().subList(0, 6));
        assertSame(config, SpaceLinkerConfigStore.getSpaceLinkerConfig(activity));
        assertFalse(config.playStatus);
        // Exiting removes the spot views and empties the config's list.
        click(linkerBar, "gamehelper_linker_bar_exit");
        assertNull(spot.getParent());
        assertTrue(config.getRecordBeanList().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text as wide as it draws: the name dialog's and the rows' widths
    public void tapSpotsAreSavedUnderANameThatCanBeChanged() {
        GmSpaceLinkerConfig config = SpaceLinkerConfigStore.getSpaceLinkerConfig(activity);
        View linkerBar = com.cydator.sdk.feature.floatview.LinkerClickCallback.Companion.show(activity, config);
        // Adds one spot to the config so the save has something to store.
        com.cydator.floatbar.TouchSpotFactory.INSTANCE.createLinkerSpot(config, activity, 1, 0, null, null);
        click(linkerBar, "gamehelper_linker_bar_save");
        DialogFragment name = fragment(activity, "InputDialogFragment");
        // The name dialog starts filled with "方案1".
        assertEquals("方案1", text(name.getView(), "et_input"));
        idle(0);
        assertEquals(1, ((android.widget.TextView) view(name.getView(), "save_ok")).getLineCount()); // "保存" whole on a 320dp screen
        ((EditText) view(name.getView(), "et_input")).setText("  ");
        click(name.getView(), "save_ok");
        assertEquals("请输入脚本名称", ShadowToast.getTextOfLatestToast());
        ((EditText) view(name.getView(), "et_input")).setText("挂机");
        click(name.getView(), "save_ok"); // a new plan, though its name was filled in
        List<GmSimulateClickRecordBaseModel> saved = GmSpaceRuleSpUtils.INSTANCE.getAllRecordList();
        assertEquals("挂机", saved.get(0).getName());
        assertEquals(1, saved.get(0).getRecordBeanList().size());
        // Saving stores one plan holding the spot's model and marks the config as saved.
        assertTrue(config.isSaved());
        click(linkerBar, "gamehelper_linker_bar_exit");

        FloatPanelManager.showSimulateClickPanel(activity, false, null);
        android.widget.ListView list = view(((com.cydator.dialog.SimulateClickDialog) fragment(activity, "simulateClickPanel")).rootView, "rv_record");
        idle(0);
        // A positive width shows that the row's name view was laid out with text.
        assertTrue(view(list.getChildAt(0), "gamehelper_record_item_name").getWidth() > 0); // the row shows the plan's name
        click(list.getAdapter().getView(0, null, list), "gamehelper_record_item_rename");
        DialogFragment rename = fragment(activity, "InputDialogFragment");
        // Rename uses the same input dialog with its own tip; the plan is renamed in place, so
        // there is still only one saved plan.
        assertEquals("修改方案名称", text(rename.getView(), "et_tip"));
        ((EditText) view(rename.getView(), "et_input")).setText("刷怪");
        click(rename.getView(), "save_ok");
        saved = GmSpaceRuleSpUtils.INSTANCE.getAllRecordList();
        assertEquals(1, saved.size());
        assertEquals("刷怪", saved.get(0).getName());
    }
}
