/*
 * Exercises the helper's media screens inside a Robolectric AppActivity: the screen recording flow
 * from the record panel through consent to the recording service and its saved file, the list of
 * recorded videos, and the picture-in-picture float window. The test drives recording by hand:
 * consent() answers the capture request, the test builds and commands ScreenRecordService itself,
 * and it sends the file observer's events. The float window tests move a counting GLSurfaceView
 * subclass into GmFloatWindow and read the window's WindowManager params after drags and pinches
 * on a 320 px wide screen. The record folder and the static panel listener are reset around each
 * test.
 */
package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Ui.fragment;
import static testutil.Ui.idle;
import static testutil.Ui.shown;
import static testutil.Ui.text;
import static testutil.Ui.tip;
import static testutil.Ui.until;
import static testutil.Ui.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.opengl.GLSurfaceView;
import android.os.Binder;
import android.os.FileObserver;
import android.os.IInterface;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.cydator.config.ConfigHolder;
import com.cydator.dialog.PipBoxDialog;
import com.cydator.dialog.PipGuideDialog;
import com.cydator.dialog.ScreenRecordDialog;
import com.cydator.dialog.VideoPlayerFragment;
import com.cydator.netcallback.VideoRepository;
import com.cydator.recordcore.RecordGlobals;
import com.cydator.recordui.ScreenCaptureFragment;
import com.cydator.resource.PluginHelper;
import com.cydator.sdk.feature.floatview.GmFloatWindow;
import com.cydator.sdk.feature.record.ScreenRecordService;
import com.cydator.sdk.feature.view.GmSpaceGameFloatWindowContainerView;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The helper's media screens (screen recording, the recorded videos, picture-in-picture), opened as FloatPanelManager opens them. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * The current test's application, whose permissions, package manager and started services the
     * tests set and read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder that RecordGlobals names for recordings; the service receives it as path, and the
     * panel lists its files.
     */
    private final File records = new File(RecordGlobals.recordDir);
    /**
     * Callbacks append a name here, so a test can check which ones ran.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Kept so a test can pause and resume the activity.
     */
    private ActivityController<AppActivity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        PluginHelper.getInstance(app); // the helper's statics outlive a test's application
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        records.mkdirs(); // the record folder is fixed by the first test's application
        // Emptied so each test's list starts with only the files that test writes.
        for (File file : records.listFiles()) {
            file.delete();
        }
    }

    @After
    public void tearDown() {
        // The static listener's lambda appends to this test's calls, so clearing it keeps later
        // tests from writing to a finished test's list.
        PipBoxDialog.panelListener = null;
    }

    private static void settle() {
        // Waits two seconds after each drag or pinch before the window params are read.
        idle(2000);
    }

    /** The record panel's list once its worker has loaded the videos. */
    private ListView loaded(ScreenRecordDialog panel) {
        ListView list = view(panel.rootView, "gamehelper_screen_record_list");
        View empty = view(panel.rootView, "gamehelper_screen_record_empty");
        // Either outcome ends the wait, so an empty folder ends it as well as a filled one.
        until(() -> list.getCount() > 0 || empty.getVisibility() == View.VISIBLE);
        return list;
    }

    /** The record panel's record button, which adds the capture fragment. */
    private ScreenCaptureFragment record() {
        ScreenRecordDialog panel = shown(activity, new ScreenRecordDialog(), "screenRecordPanel");
        // Starting closes the panel and adds the capture fragment in its place.
        view(panel.rootView, "gamehelper_screen_record_start").performClick();
        idle(0);
        assertNull(fragment(activity, "screenRecordPanel"));
        return (ScreenCaptureFragment) fragment(activity, "gm_screen_capture");
    }

    /** Answers the screen capture consent asked for; the service started then, or null. */
    private Intent consent(int result, Intent data) {
        // 777 is the capture consent request code; the result and data are delivered back to the
        // activity for that request.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(777, asked.requestCode);
        shadowOf(activity).receiveResult(asked.intent, result, data);
        idle(0);
        // currentRecorder is null until a recorder has been made.
        if (RecordGlobals.currentRecorder != null) {
            RecordGlobals.currentRecorder.getFileObserver().stopWatching(); // the tests report the file system's events
        }
        // Null when the consent led to no service being started.
        return shadowOf(app).getNextStartedService();
    }

    /** A granted consent's data: the system's media projection token. */
    private static Intent projectionData() {
        // A one-element array lets the binder, which is made first, return the proxy that is
        // assigned after it.
        IInterface[] projection = new IInterface[1];
        // queryLocalInterface returns the proxy, so turning this binder into an IMediaProjection
        // in-process yields the proxy instead of a remote call.
        Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection[0];
            }
        };
        // The proxy returns the token from asBinder, returns applyVirtualDisplayFlags' argument
        // unchanged, gives a fixed identity through hashCode, equals and toString, and answers
        // every other method with true, 0 or null according to its return type.
        projection[0] = (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "asBinder" -> token;
                    case "applyVirtualDisplayFlags" -> args[0];
                    case "hashCode" -> 1;
                    case "equals" -> proxy == args[0];
                    case "toString" -> "projection";
                    default -> method.getReturnType() == boolean.class ? true : method.getReturnType() == int.class ? 0 : null;
                });
        // The token is stored under the extra name that the platform reads the media projection
        // from.
        return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
    }

    @Test
    public void recordButtonRecordsTheScreenUntilStoppedAndTheListPlaysIt() throws Exception {
        // With the microphone granted, the start intent asks for audio, 720 resolution and the
        // record folder.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(record().isAdded());
        Intent start = consent(Activity.RESULT_OK, projectionData());
        assertNull(fragment(activity, "gm_screen_capture"));
        assertEquals(ScreenRecordService.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("audio", false));
        assertEquals(720, start.getIntExtra("resolution", 0));
        assertEquals(RecordGlobals.recordDir, start.getStringExtra("path"));

        // The service is built from the start intent and given start id 1, which posts the start
        // toast and a foreground notification.
        ServiceController<ScreenRecordService> service = Robolectric.buildService(ScreenRecordService.class, start).create().startCommand(0, 1);
        idle(0);
        assertEquals("开始录屏，点击通知栏的停止结束录屏", ShadowToast.getTextOfLatestToast());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The notification's first action carries the stop intent; delivering it as command 2
        // makes the service stop itself, and destroy then ends its foreground state.
        service.withIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped());

        // the recorder's file is closed: the recording is reported saved and listed
        Files.write(new File(records, "ScreenRecord_1.mp4").toPath(), new byte[] {1});
        // The test writes the recording itself and sends the observer a close-write event for it,
        // which brings up the saved toast.
        RecordGlobals.currentRecorder.getFileObserver().onEvent(records, FileObserver.CLOSE_WRITE, "ScreenRecord_1.mp4");
        idle(0);
        assertEquals("录屏已保存，可在录屏面板查看", ShadowToast.getTextOfLatestToast());
        ScreenRecordDialog panel = shown(activity, new ScreenRecordDialog(), "screenRecordPanel");
        // A new panel lists the one file, and tapping that row opens the video player with the
        // file's path.
        ListView list = loaded(panel);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle(0);
        assertTrue(fragment(activity, "gm_video_player") instanceof VideoPlayerFragment);
        assertEquals(new File(records, "ScreenRecord_1.mp4").getPath(), VideoPlayerFragment.Companion.getVideoModel().filePath);
    }

    @Test
    public void deniedMicrophoneAndRefusedCaptureRecordWithoutAudioOrNothing() {
        // denied, may be asked again: capture goes ahead without audio
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // 778 is the microphone request code, and -1 denies the permission.
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        record().onRequestPermissionsResult(778, mic, new int[] {-1});
        // When the rationale can be shown, no tip appears and capture goes ahead with audio false.
        assertFalse(consent(Activity.RESULT_OK, projectionData()).getBooleanExtra("audio", true));

        // denied for good: a tip offers the settings (then capture) or recording without audio
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        // With the rationale off, a tip asks first, and confirm opens this package's details
        // settings.
        record().onRequestPermissionsResult(778, mic, new int[] {-1});
        idle(0);
        assertEquals("检测到麦克风未开启，将无法录制游戏声音，是否开启麦克风权限?", text(tip(activity).rootView, "content"));
        view(tip(activity).rootView, "confirm").performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        // Coming back from settings with the permission still denied moves on to the capture
        // consent.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle(0);
        // capture refused: nothing is recorded
        assertNull(consent(Activity.RESULT_CANCELED, null));

        // Cancel on the same tip skips settings and records without audio.
        record().onRequestPermissionsResult(778, mic, new int[] {-1});
        idle(0);
        view(tip(activity).rootView, "cancel").performClick();
        idle(0);
        assertFalse(consent(Activity.RESULT_OK, projectionData()).getBooleanExtra("audio", true));
    }

    @Test
    public void recorderWithoutConsentReportsTheFailure() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        record();
        // The microphone is granted, but the consent data is an empty intent that carries no
        // projection token.
        Intent start = consent(Activity.RESULT_OK, new Intent());
        ServiceController<ScreenRecordService> service = Robolectric.buildService(ScreenRecordService.class, start).create().startCommand(0, 1);
        idle(0);
        // The service reports the failure in a toast and stops itself.
        assertEquals("录屏失败", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void longPressDeletesAVideoOnlyWhenConfirmedAndAnEmptyListSaysSo() throws Exception {
        // One file gives the list a single row.
        File video = new File(records, "a.mp4");
        Files.write(video.toPath(), new byte[] {1});
        ScreenRecordDialog panel = shown(activity, new ScreenRecordDialog(), "screenRecordPanel");
        ListView list = loaded(panel);
        // Cancel comes first, so the file must survive it; confirm then deletes it. Each round
        // long-presses row 0, which shows the delete tip.
        for (String button : new String[] {"cancel", "confirm"}) {
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            idle(0);
            assertEquals("确定删除视频?", text(tip(activity).rootView, "content"));
            view(tip(activity).rootView, button).performClick();
            idle(0);
        }
        // After the delete, the list is empty and hidden, the empty view shows, and a toast
        // reports success.
        assertFalse(video.exists());
        assertEquals(0, list.getCount());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, view(panel.rootView, "gamehelper_screen_record_empty").getVisibility());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // A second panel, under another tag, also finds the folder empty.
        ScreenRecordDialog again = shown(activity, new ScreenRecordDialog(), "screenRecordPanel2");
        assertEquals(0, loaded(again).getCount());
        assertEquals(View.VISIBLE, view(again.rootView, "gamehelper_screen_record_empty").getVisibility());
    }

    /** The game's own view: a GL view that counts its resumes and renders. */
    public static class GameView extends GLSurfaceView {
        /**
         * The overrides raise these counters instead of calling GLSurfaceView, so no GL thread is
         * needed.
         */
        public int resumed;
        public int rendered;

        public GameView(Context context) {
            super(context);
        }

        @Override
        public void onResume() {
            resumed++;
        }

        @Override
        public void requestRender() {
            rendered++;
        }
    }

    /**
     * Sets a fresh GameView inside a FrameLayout as the activity's content; the tests compare the
     * view's parent before and after.
     */
    private GameView game() {
        FrameLayout content = new FrameLayout(activity);
        GameView game = new GameView(activity);
        content.addView(game);
        activity.setContentView(content);
        return game;
    }

    /** The window showing game, and its window params. */
    private static GmFloatWindow dock(View game) {
        // Once the game view has moved into the float window, its root view is the GmFloatWindow;
        // the cast fails if it has not moved.
        return (GmFloatWindow) game.getRootView();
    }

    private static WindowManager.LayoutParams params(View window) {
        // The float window's params, which hold its position and size on screen.
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    @Test
    public void pipShowsTheGameInTheDockWindowOverOtherAppsUntilClosed() {
        GameView game = game();
        ViewGroup content = (ViewGroup) game.getParent();
        // Only requestRender is configured as a resume method, and the counters check that below.
        ConfigHolder.config.pipResumeMethods = List.of("requestRender");
        PipBoxDialog.panelListener = () -> calls.add("dismissed");
        // Without overlay permission, start opens the overlay permission settings and the game
        // view stays in its content.
        ShadowSettings.setCanDrawOverlays(false);
        PipBoxDialog box = shown(activity, new PipBoxDialog(), "pipDialog");
        view(box.rootView, "gamehelper_pip_start").performClick();
        idle(0);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertSame(content, game.getParent());

        ShadowSettings.setCanDrawOverlays(true);
        // A fresh box once the permission is granted; its guide shows a brand image and closes
        // through its close button.
        box = shown(activity, new PipBoxDialog(), "pipDialog");
        view(box.rootView, "gamehelper_pip_guide").performClick();
        idle(0);
        PipGuideDialog guide = (PipGuideDialog) fragment(activity, "pip_guide");
        assertTrue(((ImageView) view(guide.rootView, "gamehelper_pip_brand")).getDrawable() != null);
        view(guide.rootView, "gamehelper_pip_close").performClick();
        idle(0);
        assertNull(fragment(activity, "pip_guide"));

        // Start now closes the box, calls the panel listener, moves the game into the float
        // container inside an application overlay window, and sends the task to the back.
        view(box.rootView, "gamehelper_pip_start").performClick();
        idle(0);
        assertNull(fragment(activity, "pipDialog"));
        assertTrue(calls.contains("dismissed"));
        assertTrue(game.getParent() instanceof GmSpaceGameFloatWindowContainerView);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params(dock(game)).type);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // the game pauses its view as its task goes back; the float window's game keeps running
        controller.pause();
        idle(0);
        assertEquals(1, game.resumed);
        assertEquals(1, game.rendered);

        GmFloatWindow window = dock(game);
        // Close puts the game back in its content and removes the window.
        view(window, "game_float_window_close").performClick();
        idle(0);
        assertSame(content, game.getParent());
        assertNull(window.getParent());
    }

    @Test
    public void expandReturnsTheGameToItsActivityAndLaterRotationsLeaveTheWindowAlone() {
        GameView game = game();
        ViewGroup content = (ViewGroup) game.getParent();
        ShadowSettings.setCanDrawOverlays(true);
        // VideoRepository.launch opens the float window directly, since the overlay permission is
        // already granted.
        VideoRepository.launch(activity);
        idle(0);
        GmFloatWindow window = dock(game);
        // Expand starts AppActivity with REORDER_TO_FRONT, and the pause and resume that follow
        // put the game back and remove the window.
        view(window, "game_float_window_expand").performClick();
        Intent front = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        controller.pause().resume();
        idle(0);
        assertSame(content, game.getParent());
        assertNull(window.getParent());

        // A rotation and a configuration broadcast after the window is gone must go through
        // without error, and the rotation is set back to 0 afterwards.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle(0);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
    }

    private static MotionEvent event(int action, float... xy) {
        // xy holds one x, y pair per pointer, and pointer i gets id i.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Stamped with the current uptime and a touchscreen source, so the window reads it as a
        // finger event.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** One finger from inside the game view, dx to the side, released. */
    private static void drag(View window, float dx) {
        // A down at 50, 60, inside the game view, then one move and an up dx to the side.
        window.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 60));
        window.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 50 + dx, 60));
        window.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 50 + dx, 60));
        settle();
    }

    /** Two fingers whose distance goes through spans. */
    private static void pinch(View window, float... spans) {
        // The first finger is at x 0 and the second at spans[0] on the same y, so the distance
        // between them equals each span.
        window.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 60));
        // Shifting index 1 into the action marks the second pointer as the one going down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        window.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, 0, 60, spans[0], 60));
        for (float span : spans) {
            window.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 60, span, 60));
            idle(0);
        }
        window.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, 0, 60, spans[spans.length - 1], 60));
        window.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 0, 60));
        settle();
    }

    @Test
    public void draggedWindowSnapsToEachDockStateAndATapPullsItOut() {
        GameView game = game();
        ShadowSettings.setCanDrawOverlays(true);
        VideoRepository.launch(activity);
        settle();
        GmFloatWindow window = dock(game);
        WindowManager.LayoutParams params = params(window);
        View left = view(window, "game_float_window_indicate_left");
        View right = view(window, "game_float_window_indicate_right");
        // Worked: 320 / 4 = 80 for the game plus 25 for the strip gives 105.
        assertEquals(105, params.width); // a quarter of the 320 px screen and the 25 px strip

        // x becomes -105 = -(80 + 25) and the width grows to 130, which leaves only the 25 px
        // strip on screen.
        drag(window, -200); // past half its width off the left edge: hidden, the right strip shows
        assertEquals(-105, params.x);
        assertEquals(130, params.width);
        assertEquals(View.VISIBLE, right.getVisibility());
        drag(window, 0); // a tap pulls it out, docked at the left edge
        // Docked at the left with x = -25 and width 105, the 80 px game is fully on screen.
        assertEquals(-25, params.x);
        assertEquals(105, params.width);
        assertEquals(View.GONE, right.getVisibility());
        drag(window, 240); // at the right edge: docked
        // -25 + 240 = 215, and 215 + 105 = 320, so the right edge meets the screen's.
        assertEquals(215, params.x);
        drag(window, 60); // past it: hidden, the left strip shows
        // 215 + 60 = 275 is past the edge, so x snaps to 295 = 320 - 25, with only the left strip
        // showing.
        assertEquals(295, params.x);
        assertEquals(View.VISIBLE, left.getVisibility());
        drag(window, -150); // in the middle: stays where dropped
        // 295 - 150 = 145 is mid-screen, so the window is kept where it was dropped.
        assertEquals(145, params.x);
        assertEquals(View.INVISIBLE, left.getVisibility());
        drag(window, -180); // near the left edge: docked there
        // 145 - 180 = -35 is near the left edge, so x snaps to -25.
        assertEquals(-25, params.x);
    }

    @Test
    public void pinchResizesTheWindowBetweenItsLimits() {
        GameView game = game();
        ShadowSettings.setCanDrawOverlays(true);
        VideoRepository.launch(activity);
        settle();
        GmFloatWindow window = dock(game);
        // Spans doubling from 200 to 12800 grow the window to its upper limit: width 185 = 320 / 2
        // + 25, height 320.
        pinch(window, 200, 400, 800, 1600, 3200, 6400, 12800);
        assertEquals(185, params(window).width); // half the screen and the strip
        assertEquals(320, params(window).height);
        // The same spans in reverse shrink it to its lower limit of 105 × 160.
        pinch(window, 12800, 6400, 3200, 1600, 800, 400, 200);
        assertEquals(105, params(window).width);
        assertEquals(160, params(window).height);
        pinch(window, 200, 300, 360); // pinching in a little after pinching out shrinks it
        int wider = params(window).width;
        // This pinch ends wider than it starts, 300 to 340, yet the width must drop, so its last
        // step, 350 to 340, is what decides.
        pinch(window, 300, 350, 340);
        assertTrue(params(window).width + " < " + wider, params(window).width < wider);
    }
}
