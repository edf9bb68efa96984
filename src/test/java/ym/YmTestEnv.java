/*
 * Gives each YM test its own setup: the Robolectric application, a JointServer with merchant code,
 * app id, secret and 100.00 prepaid, registered on a StubServer on a free port, with the
 * manifest's server URLs pointed at it. reset clears the SDK's static instances by reflection,
 * empties the recorded conversion events, sets the channel to cancel payments and accept logins,
 * and runs app.onCreate again on the cleared state. Calls implements the three callback interfaces
 * and records each answer as a line.
 */
package ym;

import static testutil.Ui.until;

import android.app.Activity;
import android.app.Application;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.sum.wmly.WsdkManger;
import com.velsator.gamesdk.YMGameAPP;
import com.velsator.gamesdk.YMGameSdk;
import com.velsator.gamesdk.YMGameSdkCallback;
import com.velsator.gamesdk.YMMCallback;
import com.velsator.gamesdk.callback.MCallback;
import com.velsator.gamesdk.convert.YMBDConvertManager;
import com.velsator.gamesdk.huayou.YMHuaYouSdkManager;
import com.velsator.gamesdk.internal.YMSdkSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.JointServer;
import server.StubServer;
import testutil.MetaData;

/**
 * One YM SDK test's world: the SDK's singletons cleared (Robolectric keeps statics between tests),
 * the application start run again on them, and the joint stand-in on a free port with the manifest
 * settings pointed at it.
 */
public final class YmTestEnv implements AutoCloseable {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app id 1001 is the one the tests expect in the session; the 100.00 prepaid is why a
     * payable of 500 is refused.
     */
    public final JointServer joint = new JointServer("M1001", "1001", "joint-secret-1001").prepaid("100.00");
    public final StubServer server;

    public YmTestEnv() throws Exception {
        // The server is registered and started before pointServersAt, because with port 0 the base
        // URL is only known once it listens.
        server = joint.register(new StubServer(0)).start();
        MetaData.pointServersAt(app, server.baseUrl());
        reset();
    }

    /** Clears the SDK's singletons and the stand-ins' test settings, then runs the application start again. */
    public void reset() throws Exception {
        // Each field is found by its declared name; a renamed field makes getDeclaredField throw
        // NoSuchFieldException.
        clear(YMGameAPP.class, "sInstance");
        clear(YMGameSdk.class, "sInstance");
        clear(YMHuaYouSdkManager.class, "instance");
        clear(YMSdkSession.class, "sInstance");
        clear(YMBDConvertManager.class, "sInitialized");
        clear(YMBDConvertManager.class, "sConfig");
        clear(BDConvert.class, "config");
        ConvertReportHelper.events.clear();
        // Cancel is the default pay answer, so tests expecting a payment must switch it to PAID.
        WsdkManger.answerPayWith(WsdkManger.PayAnswer.CANCELLED);
        WsdkManger.refuseLogins(null);
        // The application object is reused between tests, so calling onCreate directly is what
        // runs the start code again on the cleared singletons.
        app.onCreate();
    }

    @Override
    public void close() {
        server.stop();
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // boolean fields go back to false and all others to null; a field of another primitive
        // type would be rejected by set.
        field.set(null, field.getType() == boolean.class ? (Object) false : null);
    }

    /** Records what the SDK tells the game, one line a call. */
    public static final class Calls implements YMMCallback, MCallback, YMGameSdkCallback {
        /**
         * Callbacks may come from other threads while next reads on the test thread, so the list
         * is safe for concurrent adding and reading.
         */
        public final List<String> lines = new CopyOnWriteArrayList<>();
        /**
         * Lines already returned by next; it is touched only on the test thread.
         */
        private int taken;

        /** Waits for the next line and returns it. */
        public String next() {
            // With two lines recorded and taken at 1, next returns lines[1] at once and sets taken
            // to 2; the following call waits, up to until's minute, for a third line.
            int seen = taken;
            until(() -> lines.size() > seen);
            return lines.get(taken++);
        }

        @Override
        public void onLoginSuccess(String gameUid, String loginToken, String extra) {
            lines.add("loginSuccess " + gameUid);
        }

        @Override
        public void onRegisterSuccess(String userId) {
            lines.add("registerSuccess " + userId);
        }

        @Override
        public void onDataUploadSuccess(String message) {
            lines.add("uploadSuccess " + message);
        }

        @Override
        public void onDataUploadFailure(int code, String message) {
            lines.add("uploadFailure " + code + " " + message);
        }

        @Override
        public void onLoginFailure(int code, String message) {
            lines.add("loginFailure " + code + " " + message);
        }

        @Override
        public void onLoginCancel() {
            lines.add("loginCancel");
        }

        @Override
        public void onSuccess(String result) {
            lines.add("success " + result);
        }

        @Override
        public void onFailure(int code, String message) {
            lines.add("failure " + code + " " + message);
        }
    }
}
