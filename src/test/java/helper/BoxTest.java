/*
 * Tests the game helper box that the SDK's float ball opens, and FloatPanelManager's routing to
 * the panels behind its tiles. It checks which tiles show for each mix of feature switches, and
 * that each tile closes the box and opens its panel. It also checks that the router refuses while
 * switched off or while a float bar is open. setUp starts a HelperServer on a StubServer, points
 * the app's metadata at it, and builds an AppActivity and the YM SDK with a floating window. Tests
 * change ConfigHolder.config switches directly between taps.
 */
package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testutil.Ui.fragment;
import static testutil.Ui.idle;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydator.box.GameHelperBoxDialog;
import com.cydator.config.ConfigHolder;
import com.cydator.floatpanel.FloatPanelManager;
import com.cydator.recordcore.RecordStore;
import com.cydator.recordcore.SpaceLinkerConfigStore;
import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar;
import com.cydator.sdk.feature.floatview.LinkerClickCallback;
import com.cydator.sdk.feature.model.GmPathRecordList;
import com.velsator.gamesdk.YMGameAPP;
import com.velsator.gamesdk.internal.YMSdkSession;
import com.velsator.gamesdk.privacy.YMPrivacyManager;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.HelperServer;
import server.StubServer;
import testutil.MetaData;

/** The game helper's box, opened by the SDK's float ball, and the float panel router behind its tiles. */
@RunWith(RobolectricTestRunner.class)
public class BoxTest {
    final Application app = RuntimeEnvironment.getApplication();
    Activity activity;
    StubServer server;
    YMGameAPP sdk;

    @Before
    public void setUp() throws Exception {
        SimulateClickTest.noPanels(false);
        YMSdkSession.getInstance(app).setToken("token-1");
        server = new HelperServer("YOUR_PLAN_DATA_KEY", "R-2024").register(new StubServer(0)).start();
        MetaData.pointServersAt(app, server.baseUrl());
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Privacy is agreed before the SDK is built with its floating window.
        YMPrivacyManager.setAgreed(activity, true);
        sdk = YMGameAPP.with(activity).init(activity).createFloatingWindow(activity).build();
        SimulateClickTest.hints(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The SDK's float ball: the view it adds over the game's content. */
    View floatBall() {
        // The ball is taken as the last child of the content view; a view added after it would be
        // returned instead.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** Taps the float ball; returns the box it opens. */
    GameHelperBoxDialog tapBall() {
        // Lets pending UI work finish before the tap, then expects the box fragment under the
        // gameHelperBox tag.
        idle(600);
        floatBall().performClick();
        GameHelperBoxDialog box = fragment(activity, "gameHelperBox");
        assertNotNull(box);
        return box;
    }

    static void texts(View v, List<String> into) {
        // Depth-first, in child order; only TextViews with an id count, so unlabelled text stays
        // out.
        if (v instanceof TextView && v.getId() != View.NO_ID) into.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
    }

    static List<String> tileTitles(GameHelperBoxDialog box) {
        List<String> all = new ArrayList<>();
        texts(box.rootView, all);
        List<String> titles = new ArrayList<>();
        // Each tile gives two id'd texts in order, so every even index is a title: 10 texts give 5
        // titles.
        for (int i = 0; i < all.size(); i += 2) titles.add(all.get(i)); // title, then description
        return titles;
    }

    /** Taps the tile titled title: its frame holds the title. */
    static void tapTile(GameHelperBoxDialog box, String title) {
        ArrayList<View> found = new ArrayList<>();
        box.rootView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // FIND_VIEWS_WITH_TEXT matches any text containing the title, ignoring case, so only exact
        // matches are kept; the assertion message names the tile if none or several remain.
        found.removeIf(v -> !title.equals(((TextView) v).getText().toString())); // not a description
        assertEquals(title, 1, found.size());
        ((View) found.get(0).getParent()).performClick();
    }

    @Test
    public void floatBallTapOpensTheBoxOfTheFeaturesSwitchedOn() {
        // setUp leaves the float bar flag on, so the box can open.
        assertTrue(FloatPanelManager.floatBarEnabled); // the ball up turns the panels on
        GameHelperBoxDialog box = tapBall();
        assertEquals(List.of("加速器", "连点器", "小窗模式", "游戏录屏", "挂机助手"), tileTitles(box));
        box.dismiss();

        // Switching speed and recording off removes the first and fourth titles; the last tile
        // stays.
        ConfigHolder.config.speedEnabled = 0;
        ConfigHolder.config.screenRecordEnabled = 0;
        assertEquals(List.of("连点器", "小窗模式", "挂机助手"), tileTitles(tapBall()));
    }

    @Test
    public void boxShowsTheTilesOfEachMixWithRemotePlans() {
        // Each row sets speed, click, pip and record; click is 0 in every row, and the last tile
        // is added whatever the mix.
        int[][] on = {{1, 0, 1, 1}, {1, 0, 1, 0}, {0, 0, 1, 1}, {1, 0, 0, 0}, {0, 0, 0, 0}}; // speed, click, pip, record
        String[] names = {"加速器", "连点器", "小窗模式", "游戏录屏"};
        for (int[] mix : on) {
            ConfigHolder.config.speedEnabled = mix[0];
            ConfigHolder.config.simulateClickEnabled = mix[1];
            ConfigHolder.config.pipEnabled = mix[2];
            ConfigHolder.config.screenRecordEnabled = mix[3];
            List<String> titles = new ArrayList<>();
            // Expected titles keep the names' fixed order, with the last tile appended, e.g. row
            // {1,0,1,0} gives the first and third titles plus the last.
            for (int i = 0; i < 4; i++) if (mix[i] == 1) titles.add(names[i]);
            titles.add("挂机助手");
            GameHelperBoxDialog box = tapBall();
            assertEquals(titles, tileTitles(box));
            box.dismiss();
        }
    }

    @Test
    public void eachTileClosesTheBoxAndOpensItsPanel() {
        // Each tile title paired with the fragment tag of the panel it opens.
        String[][] routes = {{"加速器", "gm_accelerate_dialog"}, {"连点器", "simulateClickPanel"},
                {"小窗模式", "pipDialog"}, {"游戏录屏", "screenRecordPanel"},
                {"挂机助手", "gmspace_simulate_click_remote_plans_dialog"}};
        for (String[] route : routes) {
            tapTile(tapBall(), route[0]);
            // Runs posted work so the box is gone and the panel added before the fragments are
            // checked.
            idle(0);
            assertNull(route[0], fragment(activity, "gameHelperBox"));
            Fragment panel = fragment(activity, route[1]);
            assertNotNull(route[0], panel);
            ((android.app.DialogFragment) panel).dismiss();
        }
    }

    @Test
    public void routerShowsNothingSwitchedOffOrOverAnOpenBar() {
        FloatPanelManager.floatBarEnabled = false;
        // With the float bar flag off, every router call returns false.
        assertFalse(FloatPanelManager.showSimulateClickPanel(activity, false, null));
        assertFalse(FloatPanelManager.showPipDialog(activity, null));
        assertFalse(FloatPanelManager.showScreenRecordPanel(activity, null));
        assertFalse(FloatPanelManager.showRemotePlansDialog(activity, 0));
        FloatPanelManager.floatBarEnabled = true;
        ConfigHolder.config.pipEnabled = 0;
        // With the flag back on, a pip switch of 0 still blocks its dialog, and no fragment is
        // added.
        assertFalse(FloatPanelManager.showPipDialog(activity, null));
        assertNull(fragment(activity, "pipDialog"));
        assertNull(fragment(activity, "simulateClickPanel"));

        // the tap-spot bar (a float bar) open: the auto-click tile asks to leave it first
        LinkerClickCallback linker = LinkerClickCallback.Companion.show(activity, SpaceLinkerConfigStore.getSpaceLinkerConfig(activity));
        // While the tap-spot bar is open, the auto-click tile shows the toast and the router
        // refuses; exit removes the bar.
        assertTrue(FloatPanelManager.hasFloatBar(activity));
        tapTile(tapBall(), "连点器");
        assertEquals("请先退出录制/运行状态后重试~", ShadowToast.getTextOfLatestToast());
        assertFalse(FloatPanelManager.showSimulateClickPanel(activity, false, null));
        linker.exit();
        assertFalse(FloatPanelManager.hasFloatBar(activity));

        // the record bar open
        RecordStore.currentRecord = new GmPathRecordList();
        // The record bar needs a current record; while it is open the router refuses, and once it
        // closes the router opens the panel without the box.
        GmSimulateClickRecordFloatBar bar = GmSimulateClickRecordFloatBar.Companion.build(activity, true, true, null);
        assertFalse(FloatPanelManager.showSimulateClickPanel(activity, false, null));
        GmSimulateClickRecordFloatBar.close(bar);
        assertTrue(FloatPanelManager.showSimulateClickPanel(activity, false, null));
        assertNull(fragment(activity, "gameHelperBox"));
    }

    @Test
    public void floatBallIsShownAgainWhenARecordBarCloses() {
        sdk.hideFloatingWindow();
        RecordStore.currentRecord = new GmPathRecordList();
        GmSimulateClickRecordFloatBar.close(GmSimulateClickRecordFloatBar.Companion.build(activity, true, false, null));
        assertFalse(sdk.isFloatingWindowShowing()); // a bar that shows no float ball after it

        RecordStore.currentRecord = new GmPathRecordList();
        // Closing a bar built with true as its third argument brings the hidden ball back,
        // visible.
        GmSimulateClickRecordFloatBar.close(GmSimulateClickRecordFloatBar.Companion.build(activity, true, true, null));
        assertTrue(sdk.isFloatingWindowShowing());
        assertEquals(View.VISIBLE, floatBall().getVisibility());
    }
}
