/*
 * Drives the game helper's dialogs and fragments inside a Robolectric AppActivity and checks what
 * each one shows, stores and starts. Speed tests work SpeedDialog's controls, then read the level
 * back from SpUtil and the applied multiplier from GameSpeedHelper, so the dialog, the stored
 * preference and the clock hook are checked as one path. The other tests set a static input first
 * (a companion's video model, cached bitmap or pick listener, or an anchor view), show the
 * fragment, act on its views by resource name and assert the result. Helper state is static and
 * survives between tests, so a test that enables speed turns it off again.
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
import static testutil.Ui.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.cydator.box.SpeedDialog;
import com.cydator.config.ConfigHolder;
import com.cydator.dialog.BubbleDialogFragment;
import com.cydator.dialog.BubbleTipDialog;
import com.cydator.dialog.GalleryFragment;
import com.cydator.dialog.GalleryPreviewDialog;
import com.cydator.dialog.GuideDialogFragment;
import com.cydator.dialog.TipDialog;
import com.cydator.dialog.VideoPlayerFragment;
import com.cydator.resource.PluginHelper;
import com.cydator.sdk.feature.model.GmLocalMedia;
import com.cydator.sdk.feature.model.GmVideoModel;
import com.cydator.sdk.gamehelper.GameSpeedHelper;
import com.cydator.sdk.gamehelper.SpUtil;
import com.cydator.sdk.gamehelper.widget.GmAcceleratorViewManager;
import com.cydator.toast.UiHelper;
import com.velsator.gamesdk.internal.YMSdkSession;
import com.wistone.framework.view.GameViewThread;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import server.StubServer;
import testutil.MetaData;
import top.canyie.pine.Pine;

/** The game helper's screens, each opened as its caller opens it, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {
    /**
     * The current test's application, which holds the session token, the plugin resources and the
     * meta-data that the guide reads its base URL from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks append a name here, so a test can check which ones ran and in what order.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * An AppActivity that setup() has created, started and resumed; every dialog in these tests is
     * shown on it.
     */
    private Activity activity;

    @Before
    public void setUp() {
        PluginHelper.getInstance(app); // the helper's statics outlive a test's application
        // Each test starts with a non-empty session token;
        // speedLevelsStopAtTheirLimitsAndNeedAToken shows that the speed controls change nothing
        // once the token is empty.
        token("token-1");
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Writes to the session singleton, so a cleared token stays cleared until the next setUp.
     */
    private void token(String token) {
        YMSdkSession.getInstance(app).setToken(token);
    }

    /**
     * Opens the speed dialog the way the accelerator view manager does, with a null argument, then
     * looks the fragment up on the activity by its tag.
     */
    private SpeedDialog speedDialog() {
        GmAcceleratorViewManager.getInstance().showAccelerateDialog(null);
        return fragment(activity, "gm_accelerate_dialog");
    }

    /**
     * Calls the bar's listener directly, as a user drag, without moving the bar, so any progress
     * the bar shows afterwards was set by the dialog itself.
     */
    private static void drag(SeekBar bar, int progress) {
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void speedDialogSetsSavesAndAppliesTheLevel() {
        SpeedDialog dialog = speedDialog();
        // With no stored level the dialog starts at level 1, labelled x1.
        assertEquals("x1", text(dialog.maxSpeedText));
        // Plus updates the label and saves the level straight away, before play is ever pressed.
        dialog.plusContainer.performClick();
        assertEquals("x2", text(dialog.maxSpeedText));
        assertEquals(2, SpUtil.getIntSpeed());

        // Play toggles, and this first press enables speed and applies the saved level 2 as a 2x
        // multiplier.
        dialog.playButton.performClick();
        assertTrue(SpUtil.getIsEnableSpeed());
        assertEquals(2f, GameSpeedHelper.getInstance().getConfigWrapper().getSpeed(), 0f);
        // While speed is enabled, a drag to 57 snaps to level 5: the label, the stored level and
        // the applied speed all follow, and the dialog puts the bar at 55.
        drag(dialog.seekBar, 57);
        assertEquals("x5", text(dialog.maxSpeedText));
        assertEquals(55, dialog.seekBar.getProgress());
        assertEquals(5, SpUtil.getIntSpeed());
        assertEquals(5f, GameSpeedHelper.getInstance().getConfigWrapper().getSpeed(), 0f);
        // Minus on an enabled dialog applies the new level, 4, straight away.
        dialog.lessContainer.performClick();
        assertEquals(4f, GameSpeedHelper.getInstance().getConfigWrapper().getSpeed(), 0f);
        // The second press of play disables speed and returns the multiplier to 1.
        dialog.playButton.performClick();
        assertFalse(SpUtil.getIsEnableSpeed());
        assertEquals(1f, GameSpeedHelper.getInstance().getConfigWrapper().getSpeed(), 0f);

        // the description's keyword opens the configured page
        Spanned description = (Spanned) dialog.speedDescText.getText();
        // The full description equals the configured text, and the first clickable span must cover
        // exactly the configured keyword.
        assertEquals(ConfigHolder.config.text, description.toString());
        ClickableSpan[] links = description.getSpans(0, description.length(), ClickableSpan.class);
        assertEquals(ConfigHolder.config.keyword, description.subSequence(
                description.getSpanStart(links[0]), description.getSpanEnd(links[0])).toString());
        // Clicking the span starts an ACTION_VIEW intent, which is read back from the activity's
        // queue of started activities.
        links[0].onClick(dialog.speedDescText);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(ConfigHolder.config.url, opened.getDataString());
    }

    @Test
    public void speedLevelsStopAtTheirLimitsAndNeedAToken() {
        // Level 0 is the floor and is labelled x0.5, so minus leaves the stored level at 0.
        SpUtil.setIntSpeed(0);
        SpeedDialog dialog = speedDialog();
        assertEquals("x0.5", text(dialog.maxSpeedText));
        dialog.lessContainer.performClick();
        assertEquals(0, SpUtil.getIntSpeed());
        // Dragging to the bar's maximum gives level 10, labelled x10, with the bar at 105; plus at
        // level 10 stays at 10.
        drag(dialog.seekBar, dialog.seekBar.getMax());
        assertEquals("x10", text(dialog.maxSpeedText));
        assertEquals(105, dialog.seekBar.getProgress());
        dialog.plusContainer.performClick();
        assertEquals(10, SpUtil.getIntSpeed());

        // With an empty token and speed off, minus, drag and play are all ignored: the level stays
        // 10, speed stays off and the multiplier stays 1.
        token("");
        GameSpeedHelper.getInstance().setEnable(false);
        dialog.lessContainer.performClick();
        drag(dialog.seekBar, 35);
        dialog.playButton.performClick();
        assertEquals(10, SpUtil.getIntSpeed());
        assertFalse(SpUtil.getIsEnableSpeed());
        assertEquals(1f, GameSpeedHelper.getInstance().getConfigWrapper().getSpeed(), 0f);
    }

    @Test
    public void enabledSpeedScalesTheClockOfTheGameViewsOnly() throws Throwable {
        // Level 10 followed by play sets the multiplier to 10.
        SpUtil.setIntSpeed(10);
        speedDialog().playButton.performClick();
        // Looked up by reflection so that Pine.call can invoke System.nanoTime as a Method.
        Method nanoTime = System.class.getMethod("nanoTime");
        long[] game = new long[2];
        long start = System.nanoTime();
        // The clock is read twice on a GameViewThread, with a real 20 ms sleep between the two
        // readings.
        Thread thread = new GameViewThread(() -> {
            try {
                game[0] = (Long) Pine.call(nanoTime, null);
                Thread.sleep(20);
                game[1] = (Long) Pine.call(nanoTime, null);
            } catch (Throwable e) {
                throw new AssertionError(e);
            }
        });
        thread.start();
        thread.join();
        long real = System.nanoTime() - start;
        long scaled = game[1] - game[0];
        // At 10x, the game clock must advance at least 10 × 20 ms = 200,000,000 ns, and at most
        // ten times the real time measured around the thread's start and join.
        assertTrue(scaled + " for " + real, scaled >= 10 * 20_000_000L && scaled <= 10 * real);

        // A reading on the test thread must fall between two real readings, so only the game view
        // thread sees the scaled clock.
        long before = System.nanoTime();
        long own = (Long) Pine.call(nanoTime, null);
        assertTrue(own >= before && own <= System.nanoTime());
        // Speed is switched off because GameSpeedHelper is a singleton, and the next test would
        // otherwise start with a 10x clock.
        GameSpeedHelper.getInstance().setEnable(false);
    }

    @Test
    public void guideLoadsTheTutorialFromTheSdkServer() throws Exception {
        // Port 0 lets the server pick a free port; the server only supplies a base URL for the
        // meta-data and is stopped before the guide opens, because the WebView shadow records the
        // URL without requesting it.
        StubServer server = new StubServer(0);
        MetaData.put(app, "base_url", server.baseUrl());
        server.stop();
        GuideDialogFragment guide = shown(activity, new GuideDialogFragment(), "guide");
        String url = shadowOf((WebView) view(guide.getGuideView(), "webview")).getLastLoadedUrl();
        // The expected URL is the base URL followed by the tutorial path and query values for the
        // OS type, the SDK version and the OS version.
        assertEquals(server.baseUrl() + "gspeed/c/ldq_tutorial.html?ostype=Android&sdkversion=2.4.7&osversion=35", url);
        // The back button removes the guide fragment from the activity.
        view(guide.getGuideView(), "back").performClick();
        assertNull(fragment(activity, "guide"));
    }

    /**
     * Finds the overload named setter that takes exactly type and returns the Builder, then
     * invokes it on builder; if the name and type pair matches no such method, findVirtual throws.
     */
    private static void set(TipDialog.Builder builder, String setter, Class<?> type, Object value) throws Throwable {
        MethodHandles.lookup().findVirtual(TipDialog.Builder.class, setter,
                MethodType.methodType(TipDialog.Builder.class, type)).invoke(builder, value);
    }

    @Test
    public void tipDialogShowsItsTextAndCallsBack() throws Throwable {
        // Two rounds, one per button, each building a fresh dialog with both callbacks set; calls
        // ends with one entry per round, naming only the button that was clicked.
        for (String button : new String[] {"confirm", "cancel"}) {
            // Builder's setters stand beside its properties' own setters, so Java names them by type
            TipDialog.Builder builder = TipDialog.Companion.getBuilder().create(activity.getFragmentManager());
            set(builder, "setContent", String.class, "删除这条记录?");
            set(builder, "setConfirmCallback", Function0.class, (Function0<Unit>) () -> calls.add("confirm") ? Unit.INSTANCE : null);
            set(builder, "setCancelCallback", Function0.class, (Function0<Unit>) () -> calls.add("cancel") ? Unit.INSTANCE : null);
            // The shown dialog is read after idle(0): the title and both button labels are its
            // defaults, and the content is the value that was set.
            TipDialog tip = builder.show();
            idle(0);
            assertEquals("温馨提示", text(view(tip.rootView, "tip")));
            assertEquals("删除这条记录?", text(view(tip.rootView, "content")));
            assertEquals("确定", text(view(tip.rootView, "confirm")));
            assertEquals("取消", text(view(tip.rootView, "cancel")));
            view(tip.rootView, button).performClick();
            idle(0);
            // Either button closes the dialog as well as running its callback.
            assertFalse(tip.isAdded());
        }
        assertEquals(List.of("confirm", "cancel"), calls);
    }

    @Test
    public void videoPlayerPlaysPausesSeeksMutesReplaysAndHidesItsControls() {
        // The player takes its video from the companion's static model, so the model is set before
        // the fragment is shown.
        GmVideoModel video = new GmVideoModel();
        video.filePath = "/sdcard/record/a.mp4";
        VideoPlayerFragment.Companion.setVideoModel(video);
        VideoPlayerFragment player = shown(activity, new VideoPlayerFragment(), "video");
        View root = player.getRootView();
        VideoView videoView = player.getVideoView();
        ShadowVideoView shadow = shadowOf(videoView);
        assertEquals(video.filePath, shadow.getVideoPath());
        // The duration is set before onPrepared, so 65,000 ms reads 01:05 in the total-time label;
        // preparing also starts playback.
        shadow.setDuration(65_000);
        // The player keeps this MediaPlayer from onPrepared, and the mute check later reads its
        // volume.
        MediaPlayer media = new MediaPlayer();
        shadow.getOnPreparedListener().onPrepared(media);
        assertEquals("01:05", text(player.getTotalTimeText()));
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        View controls = view(root, "float_video_record_play_progress_fl");
        // Three seconds without input hide the controls, and tapping the video shows them again.
        idle(3000);
        assertEquals(View.INVISIBLE, controls.getVisibility());
        videoView.performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());

        // The status icon toggles playback: the first press pauses and the second resumes.
        player.getStatusIcon().performClick();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        player.getStatusIcon().performClick();
        SeekBar bar = player.getSeekBar();
        // The seek is applied on stop-tracking, so a setProgress between start and stop moves the
        // video to 30,000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(30_000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(30_000, videoView.getCurrentPosition());
        // The current-time label is refreshed later, so one second passes before it reads 00:30.
        idle(1000);
        assertEquals("00:30", text(player.getCurTimeText()));

        // Mute sets the volume of the kept MediaPlayer to 0.
        view(root, "float_video_record_play_audio_status").performClick();
        assertEquals(0f, shadowOf(media).getLeftVolume(), 0f);

        // Completion shows the replay overlay; replay hides it and starts the video again, and the
        // back button removes the fragment.
        shadow.getOnCompletionListener().onCompletion(media);
        View replay = view(root, "float_video_record_play_replay_fl");
        assertEquals(View.VISIBLE, replay.getVisibility());
        view(root, "float_video_record_play_replay").performClick();
        assertEquals(View.GONE, replay.getVisibility());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        view(root, "float_video_record_play_replay_back_").performClick();
        assertNull(fragment(activity, "video"));
    }

    /** The device's media store: a table the gallery's query runs on. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * create(null) gives an in-memory database, so each provider instance starts empty.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        /**
         * Every cursor handed out is kept here, so a test can check that the caller closed each
         * one.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // The columns follow the media store's file columns, so any projection the gallery
            // requests resolves; columns that add leaves out stay null.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, width INT,"
                    + " height INT, duration INT, _size INT, bucket_display_name TEXT, _display_name TEXT,"
                    + " bucket_id INT, date_added INT, orientation INT, media_type INT, date_modified INT)");
            return true;
        }

        /**
         * Adds one row: type 1 is an image and 3 is a video, matching the media store's media_type
         * values, and date_modified equals id, so a larger id is newer.
         */
        void add(int id, int type) {
            ContentValues row = new ContentValues();
            row.put("_id", id);
            row.put("_data", "/sdcard/DCIM/IMG_" + id + ".jpg");
            row.put("mime_type", type == 1 ? "image/jpeg" : "video/mp4");
            row.put("_display_name", "IMG_" + id + ".jpg");
            row.put("media_type", type);
            row.put("date_modified", id);
            db.insert("files", null, row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            // Runs the gallery's bundle query by joining its projection, selection, sort order and
            // limit strings into one statement and binding the selection arguments.
            Cursor cursor = db.rawQuery("SELECT " + String.join(",", projection) + " FROM files WHERE "
                    + args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION) + " ORDER BY "
                    + args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER) + " LIMIT "
                    + args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT),
                    args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS));
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The gallery is expected to use the bundle query; this older form throws, so any call
            // to it surfaces as an error.
            throw new UnsupportedOperationException();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryPagesTheImagesNewestFirstAfterThePermissionAndHandsOnThePick() {
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Ids 1 to 120 are images and 121 to 125 are videos, and only the 120 images may reach the
        // list.
        for (int id = 1; id <= 125; id++) {
            store.add(id, id > 120 ? 3 : 1); // the five newest are videos
        }
        GalleryFragment gallery = shown(activity, new GalleryFragment(), "gallery");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // 586 is the gallery's storage request code; -1 for both permissions means denied, so a
        // toast shows and nothing loads.
        gallery.onRequestPermissionsResult(586, storage, new int[] {-1, -1});
        assertEquals("存储权限未开启~", ShadowToast.getTextOfLatestToast());
        assertEquals(0, gallery.getMediaList().size());
        // Granting both permissions and reporting 0 for each loads the first page of 50 images.
        shadowOf(app).grantPermissions(storage);
        gallery.onRequestPermissionsResult(586, storage, new int[] {0, 0});
        assertEquals(50, gallery.getMediaList().size());

        GridView grid = view(gallery.getView(), "gamehelper_grid_view");
        AbsListView.OnScrollListener scroll = shadowOf(grid).getOnScrollListener();
        for (int i = 0; i < 4; i++) { // to the end of the grid: three more pages, the last one empty
            int count = gallery.getMediaList().size();
            // A first visible position of count - 8, with 8 visible out of count, puts the last
            // item on screen, and the idle scroll state then asks for the next page.
            scroll.onScroll(grid, count - 8, 8, count);
            scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        List<GmLocalMedia> images = gallery.getMediaList();
        // Pages of 50, 50 and 20 make 120 images, ordered by id from 120 down to 1, newest first;
        // with the last page empty, hasMore is false and page is 4.
        assertEquals(120, images.size());
        assertEquals(120, images.get(0).id);
        assertEquals(1, images.get(119).id);
        assertFalse(gallery.getHasMore());
        assertEquals(4, gallery.getPage());
        for (Cursor cursor : store.cursors) assertTrue(cursor.isClosed()); // one query a page, each closed

        // The listener is static on the companion; a pick reports the image's content URI ending
        // in its id, plus its display name, and then closes the gallery.
        GalleryFragment.GalleryCompanion.setOnPickListener((uri, name) -> calls.add(uri + " " + name) ? Unit.INSTANCE : null);
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(List.of("content://media/external/images/media/120 IMG_120.jpg"), calls);
        assertNull(fragment(activity, "gallery"));
    }

    @Test
    public void coverPreviewShowsTheBitmapAndATapClosesIt() {
        // A 16 × 9 bitmap that the test's own variable keeps reachable while the dialog holds only
        // a weak reference to it.
        Bitmap cover = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        GalleryPreviewDialog.Companion.setCachedBitmap(new WeakReference<>(cover));
        GalleryPreviewDialog preview = shown(activity, new GalleryPreviewDialog(), "gm_gallery_preview");
        View photo = view(preview.getView(), "gamehelper_gallery_photoView");
        // assertSame shows that the image view draws the cached bitmap object itself.
        assertSame(cover, ((BitmapDrawable) ((android.widget.ImageView) photo).getDrawable()).getBitmap());
        photo.performClick();
        assertNull(fragment(activity, "gm_gallery_preview"));
    }

    @Test
    public void bubblesSitAtTheirAnchorAndAnyTouchClosesThem() {
        // The anchor is 120 × 60 at margins 500 and 400, and its screen location is read after
        // layout.
        FrameLayout content = new FrameLayout(activity);
        View anchor = new View(activity);
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(120, 60);
        at.leftMargin = 500;
        at.topMargin = 400;
        content.addView(anchor, at);
        activity.setContentView(content);
        idle(0);
        int[] spot = new int[2];
        anchor.getLocationOnScreen(spot);

        // The reject reason is placed in the message, and the message's first clickable span runs
        // the retry callback and closes the bubble.
        BubbleTipDialog tip = new BubbleTipDialog();
        tip.setAnchorView(anchor);
        tip.setRejectReason("标题重复");
        tip.setOnRetry(() -> calls.add("retry") ? Unit.INSTANCE : null);
        shown(activity, tip, "plan_tip");
        View bubble = view(tip.getView(), "gamehelper_bubble_plan_tip_bubble");
        assertAt(bubble, spot, anchor);
        Spanned message = (Spanned) ((TextView) view(tip.getView(), "gamehelper_bubble_plan_tip")).getText();
        assertTrue(message.toString().contains("拒绝原因：标题重复\n"));
        message.getSpans(0, message.length(), ClickableSpan.class)[0].onClick(bubble);
        assertEquals(List.of("retry"), calls);
        assertNull(fragment(activity, "plan_tip"));

        // The publish hint closes on any touch: a single down event at 5, 5 on its decor view is
        // enough.
        BubbleDialogFragment hint = new BubbleDialogFragment();
        hint.setAnchorView(anchor);
        shown(activity, hint, "publish_hint");
        assertAt(view(hint.getView(), "gamehelper_bubble_publish"), spot, anchor);
        hint.getDialog().getWindow().getDecorView()
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertNull(fragment(activity, "publish_hint"));
    }

    /**
     * Checks that the bubble's right edge sits 14 dp past the anchor's right edge and its top sits
     * 10 dp above the anchor's top; for a bubble of width w, x = spot[0] + 120 - w + 14 dp, with
     * 0.5 px allowed for float rounding.
     */
    private void assertAt(View bubble, int[] spot, View anchor) {
        assertTrue(bubble.getWidth() > 0);
        assertEquals(spot[0] - bubble.getWidth() + anchor.getWidth() + UiHelper.INSTANCE.dpToPx(14f, activity),
                bubble.getX(), 0.5f);
        assertEquals(spot[1] - UiHelper.INSTANCE.dpToPx(10f, activity), bubble.getY(), 0.5f);
    }
}
