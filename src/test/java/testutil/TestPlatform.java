package testutil;

import com.s.plugin.platform.base.PlatformBase;
import com.s.plugin.platform.entity.OrderInfo;
import com.s.plugin.platform.entity.PlatformResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Test fixture: a channel platform that records what reaches it and answers at once. */
public final class TestPlatform extends PlatformBase {
    public static TestPlatform last;
    public final List<String> calls = new ArrayList<>();
    public OrderInfo order;

    public TestPlatform() {
        last = this;
    }

    public PayRoleInfo payRole() {
        return payRoleInfo;
    }

    public RoleInfo role() {
        return roleInfo;
    }

    @Override public String getChannelName() { return "test"; }
    @Override public String getVersion() { return "0"; }
    @Override protected void initSdk() { calls.add("init"); onSdkReady(); }
    @Override protected void onDestroy() { calls.add("destroy"); super.onDestroy(); }

    @Override
    public void login() {
        Map<String, String> data = new HashMap<>();
        data.put("user_id", "u1");
        data.put("token", "t1");
        data.put("username", "name1");
        notifyLogin(data);
    }

    @Override public void logout() { logoutDirect(); }
    @Override public void exit() { notifyExitSuccess(); }

    @Override
    protected void pay(OrderInfo orderInfo) {
        order = orderInfo;
        notifyPayFailed(PlatformResult.payError("unpaid"));
    }

    @Override public void onStart() { calls.add("start"); }
    @Override public void onRestart() { calls.add("restart"); }
    @Override public void onResume() { calls.add("resume"); }
    @Override public void onPause() { calls.add("pause"); }
    @Override public void onStop() { calls.add("stop"); }
    @Override public void onNewIntent(android.content.Intent i) { calls.add("intent"); }
    @Override public void onActivityResult(int req, int res, android.content.Intent d) { calls.add("result " + req); }
    @Override public void onConfigurationChanged(android.content.res.Configuration c) { calls.add("config"); }
    @Override public void onWindowFocusChanged(boolean f) { calls.add("focus " + f); }
    @Override public void onBackPressed() { calls.add("back"); }
    @Override public void onSaveInstanceState(android.os.Bundle b) { calls.add("save"); }
}
