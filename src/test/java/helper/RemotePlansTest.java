/*
 * Runs the auto-click panel and the published-plans dialogs inside a Robolectric AppActivity, with
 * the plans served by a HelperServer registered on a StubServer that setUp starts for each test.
 * setUp resets the shared statics, signs in with a token and points the app's metadata at the
 * server's base URL, all before the activity is built. Each test seeds plans through helper.add or
 * helper.reject, opens a dialog through FloatPanelManager, and waits with until for the server
 * replies. It then checks both the views and the plans the helper holds.
 * RecordStore.currentRecord, SimulateClickPlansDialog.selectedTab and the float-bar map are shared
 * statics, so later tests depend on these resets.
 */
package helper;

import static helper.SimulateClickTest.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Ui.fragment;
import static testutil.Ui.idle;
import static testutil.Ui.text;
import static testutil.Ui.until;
import static testutil.Ui.view;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydator.dialog.GalleryFragment;
import com.cydator.dialog.PublishPlanDialog;
import com.cydator.dialog.SimulateClickDialog;
import com.cydator.dialog.SimulateClickPlanDetailDialog;
import com.cydator.dialog.SimulateClickPlansDialog;
import com.cydator.floatpanel.FloatPanelManager;
import com.cydator.remoteplans.RemotePlansFragment;
import com.cydator.recordcore.RecordStore;
import com.cydator.sdk.feature.floatview.GmSimulateClickRecordFloatBar;
import com.cydator.sdk.feature.model.GmNormalSimulateClickRecordModel;
import com.cydator.sdk.feature.model.GmPathRecordList;
import com.cydator.sdk.feature.model.GmResponseRemoteSimulateClickPlanModel;
import com.cydator.sdk.feature.utils.GmSpaceRuleSpUtils;
import com.cydator.util.DeviceIdStore;
import com.velsator.gamesdk.internal.YMSdkSession;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import server.HelperServer;
import server.StubServer;
import testutil.MetaData;

/** The auto-click panel and the published plans, against the helper server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemotePlansTest {
    /**
     * Scaling 320*470 by two gives 640*940 (640/940 = 320/470), so plans tagged FIT match this
     * screen. Using one shows no resolution warning, and the fit filter keeps it, unlike a plan
     * tagged 1920*1080.
     */
    static final String FIT = "640*940"; // the ratio of the test screen (320*470)
    final Application app = RuntimeEnvironment.getApplication();
    Activity activity;
    HelperServer helper;
    StubServer server;

    /**
     * The order matters: statics are reset and the token set first, and the server URL is written
     * to the metadata before AppActivity is set up. Hints are switched off last so that no
     * first-use highlight covers the views the tests click.
     */
    @Before
    public void setUp() throws Exception {
        SimulateClickTest.noPanels(true);
        // The field is static and outlives a test; the review-code test leaves it at 1, so every
        // test starts again on the first tab.
        SimulateClickPlansDialog.selectedTab = 0;
        // The cover upload needs this token; the publish test clears it to make the upload fail,
        // then sets it again.
        YMSdkSession.getInstance(app).setToken("token-1");
        // The second argument is the review code the helper accepts; the review test types exactly
        // "R-2024" to be whitelisted and anything else is refused.
        helper = new HelperServer("YOUR_PLAN_DATA_KEY", "R-2024");
        // Registering the helper before start means its routes answer from the first request the
        // activity makes.
        server = helper.register(new StubServer(0)).start();
        MetaData.pointServersAt(app, server.baseUrl());
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        SimulateClickTest.hints(false);
    }

    @After
    public void tearDown() {
        // Stopping the server here means the next setUp starts with a new server and a new helper
        // whose plan list is empty.
        server.stop();
    }

    /**
     * Builds a bare path-type record with only a name and no gestures, which is enough for
     * listing, publishing and running a plan in these tests.
     */
    static GmPathRecordList path(String name) {
        GmPathRecordList r = new GmPathRecordList();
        r.setPathRecord(true);
        r.setName(name);
        return r;
    }

    /**
     * Produces the same JSON the app stores for a path record; the publish test reads a plan's
     * content back with fromJson and checks the name.
     */
    static String content(String name) {
        return GmSpaceRuleSpUtils.INSTANCE.toJson(path(name));
    }

    /**
     * Polls rather than asserting at once, because these toasts appear only after a server reply.
     */
    static void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Fails at once if the manager refuses to show the dialog; otherwise it finds the dialog by
     * its fragment tag.
     */
    SimulateClickPlansDialog plansDialog(int tab) {
        assertTrue(FloatPanelManager.showRemotePlansDialog(activity, tab));
        return fragment(activity, "gmspace_simulate_click_remote_plans_dialog");
    }

    /**
     * Asks the adapter for a new row view instead of reading a list child, so it works before the
     * list has been laid out; clicks on the row still reach the adapter's listeners.
     */
    static View row(RemotePlansFragment page, int position) {
        ListView list = view(page.getView(), "gamehelper_remote_plans_list");
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void panelListsSavedPlansWithTheirPublishStateAndRunsOne() throws Exception {
        // One saved path record and one saved rule; the panel lists the rule "挂机" at position 0
        // and the path "打怪" at position 1.
        GmPathRecordList mine = path("打怪");
        GmSpaceRuleSpUtils.INSTANCE.saveOrUpdatePathRecord(mine);
        GmSpaceRuleSpUtils.INSTANCE.saveRule("挂机", List.of(new GmNormalSimulateClickRecordModel()));
        // The last argument is the plan's status: 0 is pending, as a freshly published plan is,
        // while 1 puts the plan in the public list.
        JSONObject published = helper.add("打怪", FIT, content("打怪"), 0);
        // The device uid and the record id are what link the panel's row for "打怪" to this
        // published plan and its rejection.
        published.put("uuid", DeviceIdStore.getUid(app, true)).put("recordId", mine.getId());
        helper.reject(published.getString("id"), "描述不清");
        assertTrue(FloatPanelManager.showSimulateClickPanel(activity, false, null));
        SimulateClickDialog panel = fragment(activity, "simulateClickPanel");
        ListView list = view(panel.rootView, "rv_record");
        assertEquals(View.VISIBLE, list.getVisibility());
        // The row's state comes from the server, so the test waits until it reads "未通过" rather
        // than reading it right away.
        until(() -> "未通过".equals(text(list.getAdapter().getView(1, null, list), "gamehelper_record_item_state")));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("打怪", text(row, "gamehelper_record_item_name"));
        assertEquals("挂机", text(list.getAdapter().getView(0, null, list), "gamehelper_record_item_name"));
        // Tapping the rejected state opens the tip bubble fragment.
        click(row, "gamehelper_record_item_state");
        assertNotNull(fragment(activity, "gm_bubble_plan_tip"));

        // Running a plan closes the panel, makes the record current and opens a float bar keyed by
        // the activity's class name.
        click(row, "gamehelper_record_item_run");
        assertNull(fragment(activity, "simulateClickPanel"));
        assertEquals("打怪", RecordStore.currentRecord.getName());
        assertNotNull(FloatPanelManager.simulateClickFloatBars.get(AppActivity.class.getName()));
    }

    @Test
    public void publishedPlansComeAPageAtATimeAndFilterByScreen() throws Exception {
        // There are twelve approved plans (eight wide and four fitting) and one pending plan,
        // which never appears in the public list.
        for (int i = 0; i < 8; i++) helper.add("宽屏" + i, "1920*1080", content("宽屏"), 1);
        for (int i = 0; i < 4; i++) helper.add("适配" + i, FIT, content("适配"), 1);
        helper.add("待审", FIT, content("待审"), 0);
        SimulateClickPlansDialog plans = plansDialog(0);
        RemotePlansFragment page = plans.getTab1Fragment();
        // The first page holds 10 of the 12 approved plans.
        until(() -> page.getPlans().size() == 10);
        assertEquals(View.VISIBLE, plans.getPlanTextView().getVisibility()); // not a reviewer: no tabs
        ListView list = view(page.getView(), "gamehelper_remote_plans_list");
        // The scroll reports a first visible item of 8, 2 visible items and 10 in total, so the
        // last loaded row is on screen; this triggers the next page and its remaining 2 plans
        // bring the list to 12.
        shadowOf(list).getOnScrollListener().onScroll(list, 8, 2, 10);
        until(() -> page.getPlans().size() == 12);

        // With "fit" chosen, only the four 640*940 plans remain, in the order they were added, and
        // the dialog records filter state 1.
        click(plans.getView(), "gamehelper_simulate_click_remote_plan_filter");
        com.cydator.dialog.SimulateClickPlansFilterDialog filter = fragment(activity, "gm_simulate_click_plans_filter_dialog");
        ((RadioButton) view(filter.rootView, "gamehelper_plans_filter_fit")).setChecked(true);
        click(filter.rootView, "gamehelper_plans_filter_confirm");
        until(() -> page.getPlans().size() == 4 && page.getPlans().get(3).getTitle().equals("适配3"));
        assertEquals(1, plans.getFilterState());
    }

    @Test
    public void usingAPlanSavesItAndVotesNeedAUseAndCountOnce() throws Exception {
        // The server ids are kept so that the vote counts of each plan can be read back from the
        // helper.
        String wide = helper.add("宽屏", "1920*1080", content("宽屏"), 1).getString("id");
        String fit = helper.add("适配", FIT, content("适配"), 1).getString("id");
        RemotePlansFragment page = plansDialog(0).getTab1Fragment();
        until(() -> page.getPlans().size() == 2);
        // Row 0 is the 1920*1080 plan; its ratio differs from the screen, so a resolution tip
        // opens and must be confirmed before the plan is saved.
        click(row(page, 0), "gamehelper_remote_plan_item_use");
        click(fragment(activity, "gm_simulate_click_resolution_tip_dialog").getView(), "gamehelper_resolution_tip_confirm");
        // The plan just used is saved as a record and appears first in the saved list.
        assertEquals("宽屏", GmSpaceRuleSpUtils.INSTANCE.getAllRecordList().get(0).getName());
        SimulateClickDialog panel = fragment(activity, "simulateClickPanel");
        assertTrue(panel.isFromRemote);
        assertNull(fragment(activity, "gmspace_simulate_click_remote_plans_dialog"));

        // Opens the detail of the fitting plan before it has been used, so a "good" vote is
        // refused with a toast and nothing is sent.
        GmResponseRemoteSimulateClickPlanModel plan = page.getPlans().get(1);
        String d = "gamehelper_simulate_click_plan_detail_";
        SimulateClickPlanDetailDialog.plan = plan;
        new SimulateClickPlanDetailDialog().show(activity.getFragmentManager(), "detail");
        View detail = ((Fragment) fragment(activity, "detail")).getView();
        assertEquals("适配", text(detail, d + "title"));
        click(detail, d + "good");
        assertEquals("使用过该方案后才可点击~", ShadowToast.getTextOfLatestToast());
        panel.dismissAllowingStateLoss(); // as its entrance to the published plans does
        RemotePlansFragment again = plansDialog(0).getTab1Fragment();
        until(() -> again.getPlans().size() == 2);
        click(row(again, 1), "gamehelper_remote_plan_item_use"); // same ratio: no warning
        assertEquals("适配", GmSpaceRuleSpUtils.INSTANCE.getAllRecordList().get(0).getName());
        GmResponseRemoteSimulateClickPlanModel used = again.getPlans().get(1);
        // useStatus is 1 once the plan is used here and becomes 2 after a vote, as the wait below
        // expects.
        assertEquals(1, used.getUseStatus());
        SimulateClickPlanDetailDialog.plan = used;
        new SimulateClickPlanDetailDialog().show(activity.getFragmentManager(), "detail2");
        View detail2 = ((Fragment) fragment(activity, "detail2")).getView();
        idle(100);
        click(detail2, d + "good");
        // The vote reaches the server as a single count on the voted plan only; the other plan
        // keeps 0, as checked at the end.
        until(() -> helper.plan(fit).optInt("good") == 1 && used.getUseStatus() == 2);
        idle(0);
        // The exact ARGB colour the good label must show once the vote has been recorded.
        assertEquals(0xFF07ACB5, ((TextView) view(detail2, d + "good_tv")).getCurrentTextColor());
        // A second vote of the opposite kind is refused locally, so the server's bad count stays
        // 0.
        click(detail2, d + "bad");
        assertEquals("您已经点过好用或不好用了~", ShadowToast.getTextOfLatestToast());
        assertEquals(0, helper.plan(fit).optInt("bad"));
        assertEquals(0, helper.plan(wide).optInt("good"));
    }

    @Test
    public void reviewCodeOpensTheReviewPageWhoseTriedPlanReturnsToIt() throws Exception {
        // A plan with status 0 is shown only to reviewers, on the second tab.
        helper.add("待审方案", FIT, content("待审方案"), 0);
        SimulateClickPlansDialog plans = plansDialog(0);
        until(() -> plans.getTab1Fragment().getView() != null);
        click(plans.getTab1Fragment().getView(), "gamehelper_remote_plans_review_entry");
        com.cydator.dialog.ReviewCodeInputDialog review = fragment(activity, "gm_simulate_click_review_code_dialog");
        String c = "gamehelper_simulate_click_plan_review_input_code_";
        // An empty code is rejected without a request, so the toast can be asserted at once.
        click(review.rootView, c + "confirm");
        assertEquals("请输入审核码~", ShadowToast.getTextOfLatestToast());
        ((EditText) view(review.rootView, c + "et_input")).setText("WRONG");
        click(review.rootView, c + "confirm");
        toast("审核码无效~");
        assertTrue(review.isAdded());
        ((EditText) view(review.rootView, c + "et_input")).setText("R-2024");
        click(review.rootView, c + "confirm");
        toast("该设备已加白，可以进行方案查看审核，24 小时后需重新加白~");
        assertEquals(View.VISIBLE, plans.getPlanTabLayout().getVisibility());
        assertEquals(1, SimulateClickPlansDialog.selectedTab);
        RemotePlansFragment pending = plans.getTab2Fragment();
        until(() -> pending.getPlans().size() == 1);

        // Trying a pending plan marks the running record as a verification run and closes the
        // plans dialog.
        click(row(pending, 0), "gamehelper_remote_plan_item_use");
        assertTrue(RecordStore.currentRecord.isVerify());
        assertNull(fragment(activity, "gmspace_simulate_click_remote_plans_dialog"));
        GmSimulateClickRecordFloatBar bar = FloatPanelManager.simulateClickFloatBars.get(AppActivity.class.getName());
        // Gives the bar time to slide in before its exit button is clicked.
        idle(400);
        // Leaving the bar of a verification run reopens the plans dialog on the review tab, which
        // is why selectedTab is a static that setUp resets.
        click(bar, "gamehelper_simulate_click_record_bar_exit");
        SimulateClickPlansDialog reopened = fragment(activity, "gmspace_simulate_click_remote_plans_dialog");
        assertNotNull(reopened);
        assertEquals(1, SimulateClickPlansDialog.selectedTab);
    }

    @Test
    public void publishingNeedsEveryFieldAndACoverThenUploadsIt() throws Exception {
        GmPathRecordList mine = path("打怪");
        GmSpaceRuleSpUtils.INSTANCE.saveOrUpdatePathRecord(mine);
        assertTrue(FloatPanelManager.showSimulateClickPanel(activity, false, null));
        SimulateClickDialog panel = fragment(activity, "simulateClickPanel");
        ListView list = view(panel.rootView, "rv_record");
        // Row 0 is the only saved record; its publish button opens the publish dialog with the
        // record's name as title.
        click(list.getAdapter().getView(0, null, list), "gamehelper_record_item_publish");
        PublishPlanDialog publish = fragment(activity, "gm_simulate_click_publish_dialog");
        View root = publish.rootView;
        assertEquals("打怪", text(root, "gamehelper_publish_title"));
        // The author field is checked first; once the author and description are filled, the cover
        // is the next missing item.
        click(root, "gamehelper_publish_confirm");
        assertEquals("请填写方案作者~", ShadowToast.getTextOfLatestToast());
        ((EditText) view(root, "gamehelper_publish_author")).setText("我");
        ((EditText) view(root, "gamehelper_publish_desc")).setText("自动打怪");
        click(root, "gamehelper_publish_confirm");
        assertEquals("请上传封面~", ShadowToast.getTextOfLatestToast());

        // The cover pick opens the gallery; the test then hands the pick listener a 32*18 PNG
        // written to the cache directory.
        click(root, "gamehelper_publish_cover_pick");
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GalleryFragment.GalleryCompanion.getOnPickListener().invoke(Uri.fromFile(picked), "picked.png");
        // The chosen image is copied to a cache file in the background, so the test waits for it.
        until(() -> publish.getCacheFile() != null);

        YMSdkSession.getInstance(app).setToken(null); // the upload is refused without a sign-in
        click(root, "gamehelper_publish_confirm");
        // The failed upload publishes nothing: the helper's plan list stays empty and the dialog
        // stays open.
        toast("封面上传失败，请稍后重试~");
        assertTrue(helper.plans.isEmpty());

        YMSdkSession.getInstance(app).setToken("token-1");
        click(root, "gamehelper_publish_confirm");
        // The stored plan carries the title, the record id, a cover URL under the files path and
        // the record's JSON as content.
        toast("发布成功~");
        JSONObject plan = helper.plans.get(0);
        assertEquals("打怪", plan.getString("title"));
        assertEquals(mine.getId(), plan.getString("recordId"));
        assertTrue(plan.getString("cover").contains("business/assistant/files/"));
        // The cover URL must serve exactly the bytes of the cached file.
        try (java.io.InputStream cover = new java.net.URL(plan.getString("cover")).openStream()) { // served for the detail to load
            assertArrayEquals(java.nio.file.Files.readAllBytes(publish.getCacheFile().toPath()), cover.readAllBytes());
        }
        assertEquals("打怪", GmSpaceRuleSpUtils.INSTANCE.fromJson(plan.getString("content")).getName());
        // A new plan starts at status 0 (pending), and the publish dialog closes after it
        // succeeds.
        assertEquals(0, plan.getInt("status"));
        assertNull(fragment(activity, "gm_simulate_click_publish_dialog"));
    }
}
