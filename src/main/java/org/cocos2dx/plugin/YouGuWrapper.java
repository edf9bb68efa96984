/*
 * Connects the cocos2dx plugin adapters to the SYSDK platform through static methods and static
 * state, so there is one shared state per process. initSDK stores the activity and user adapter,
 * initializes the SDK and registers mSDKEventListener. Login, account switch, payment and exit
 * requests go to SYSDKPlatform, and their results come back as numbered actions in the listener.
 * The listener updates the login flags and reports to UserWrapper or IAPWrapper on the main
 * thread. Role data from the game is kept in mData and reused by userPay and the exit path, so
 * submitRoleInfo must run before a payment.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import com.sy.framework.SYSDK;
import com.sy.framework.SYSDKListener;
import com.sy.framework.platform.SYSDKPlatform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YouGuWrapper{

    private static final String TAG = "YouGuWrapper";
    private static boolean isInit = false;
    private static boolean isLogin = false;
    /**
     * Set only by userLogin; the login callbacks notify the adapter only while this is true and
     * then clear it, so a login result that is not answering a userLogin call updates state
     * silently.
     */
    private static boolean isWaitLoginRet = false;

    /**
     * Replaced by each entry point that receives an activity; exitGame and the keeper checks use
     * whichever activity was stored last.
     */
    private static Activity mContext;
    private static InterfaceUser mUserAdapter;
    private static InterfaceIAP mIAPAdapter;
    /**
     * Last JSON passed to submitRoleInfo; userPay and the exit actions read role fields from it.
     */
    private static JSONObject mData;
    /**
     * Result map of the last login success; getSessionId and getUserId read "token" and "userId"
     * from it, and an account switch sets it to null.
     */
    private static Map<String, String> mLoginRet;


    //记录当前需要提交角色数据ID
    private static String curSubmitRoleId = "";

    private static String mAccountId = "";

    /**
     * Set by SetRoleExtInfo and sent as partyName in both role info and pay orders.
     */
    protected static String unionName = "";

    /**
     * Kept as text and sent as the balance field in role info and pay orders.
     */
    protected static String diamondNum = "0";

    /**
     * Decides isNewRole in submitRoleInfo; starting at CREATE makes the first submission report a
     * new role unless the type is changed first.
     */
    private static RoleInfoType mRoleInfoType = RoleInfoType.CREATE;

    /**
     * SDK release errors are only printed. Then the activity is finished and the home screen is
     * launched. System.exit(0) runs whether or not mContext was set, so no code after a call to
     * this method runs.
     */
    public static void exitGame() {

        try {
            SYSDK.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mContext != null) {
            mContext.finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        }
        System.exit(0);
    }

    /**
     * Role event kinds with numeric codes 1 to 4 available through getValue; submitRoleInfo
     * compares only against CREATE and EXIT.
     */
    enum RoleInfoType {
        CREATE(1),//创建角色
        LOGIN(2),//登陆游戏
        UPGRADE(3),//角色升级
        EXIT(4);//角色退出

        private final int value;

        RoleInfoType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Hashtable rejects null values, so a cpInfo missing name, shortname or direction throws
     * NullPointerException before init. The lowercase shortname key is passed on as shortName. The
     * init outcome arrives later as action 1 or 2 in the listener registered here.
     */
    public static void initSDK(Activity context, InterfaceUser adapter, Hashtable<String, String> cpInfo) {

        mContext = context;
        mUserAdapter = adapter;
        Map<String, String> appInfo = new Hashtable<String, String>();
        appInfo.put("name", cpInfo.get("name"));
        appInfo.put("shortName", cpInfo.get("shortname"));
        appInfo.put("direction", cpInfo.get("direction"));
        appInfo.put("marketingArea", "0");
        appInfo.put("language", "0");
        SYSDK.getInstance().setDebug(false);
        SYSDK.getInstance().init(context, appInfo);
        SYSDKPlatform.getInstance().setListener(mSDKEventListener);
    }

    /**
     * Each action code sets a log message and, where needed, flags and adapter callbacks posted to
     * the main thread. Codes without a case reach the final log with msg still null.
     */
    private static SYSDKListener mSDKEventListener = new SYSDKListener() {

        @Override
        public void onCallBack(int action, Map<String, String> result) {
            String msg = null;
            switch (action) {
                case 1: // 初始化成功
                    // Only success reports to the user adapter, with code 0; failure in case 2
                    // just clears the flag.
                    isInit = true;
                    PluginWrapper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            UserWrapper.onActionResult(mUserAdapter, 0, "inited success~");
                        }
                    });
                    msg = "初始化成功";
                    break;
                case 2: // 初始化失败
                    isInit = false;
                    msg = "初始化失败";
                    break;

                case 3: // 登录成功
                    isLogin = true;
                    // Stored before the posted runnable runs, because that runnable reads
                    // mLoginRet instead of result.
                    mLoginRet = result;

                    if (isWaitLoginRet) {
                        isWaitLoginRet = false;
                        PluginWrapper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                UserWrapper.onActionResult(mUserAdapter, 0, "Login Success:" + mLoginRet.toString());
                            }
                        });
                    }
                    msg = "登录成功";
                    break;
                case 4: // 登录失败
                    isLogin = false;

                    if (isWaitLoginRet) {
                        isWaitLoginRet = false;
                        PluginWrapper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                UserWrapper.onActionResult(mUserAdapter, 1, "Login Failed:" + result.toString());
                            }
                        });
                    }
                    msg = "登录失败";
                    break;

                // An account switch is treated as a logout. Clearing curSubmitRoleId makes the
                // next submitRoleInfo send the same role again. Code 3 reaches the adapter after
                // the 500 ms delay from delayCall and a hop to the main thread.
                case 5: // 帐号切换成功
                    isLogin = false;
                    mLoginRet = null;
                    curSubmitRoleId = "";
                    UserYouGu.LogD("onSwitchAccountSuccess");
                    delayCall(new Runnable() {
                        @Override
                        public void run() {
                            PluginWrapper.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    isLogin = false;
                                    UserYouGu.LogD("yougu onLogoutLogin");
                                    UserWrapper.onActionResult(mUserAdapter, 3, "Logout Successd");
                                }
                            });
                        }
                    });
                    msg = "帐号切换-注销成功";
                    break;
                case 6: // 帐号切换失败
                    msg = "帐号切换失败";
                    break;
                case 7: // 支付成功
                    // Payment results go to the adapter returned by IAPYouGu.IAP(), not to
                    // mIAPAdapter: 0 on success, and 1 with the result text on failure.
                    IAPWrapper.onPayResult(IAPYouGu.IAP(), 0, "pay success");
                    msg = "支付成功";
                    break;
                case 8: // 支付失败
                    IAPWrapper.onPayResult(IAPYouGu.IAP(), 1, "pay failed:" + result.toString());
                    msg = "支付失败";
                    break;
                // The type is set to EXIT before submitting so isNewRole goes out as "0"; with no
                // role submitted yet there is nothing to report. exitGame must come last because
                // it ends the process.
                case 9:
                case 10:
                    changeRoleInfoType(RoleInfoType.EXIT);
                    if (mData != null) submitRoleInfo(mData);
                    exitGame();
                    switch (action) {
                        case 9:
                            msg = "第三方平台退出";
                            break;
                        case 10:
                            msg = "游戏退出";
                            break;
                    }
                    break;

                // Real-name query results are only logged.
                case 13: // 实名制查询成功
                    msg = "实名制查询成功";
                    break;
                case 14: // 实名制查询失败
                    msg = "实名制查询失败";
                    break;

                default:
                    break;
            }
            // 登录成功的结果含有 token，不写入日志
            UserYouGu.LogD("msg:" + msg + "\t result:" + (result != null && action != 3 ? result.toString() : null));
        }
    };

    /**
     * Reads the aone-prefixed key set when aoneRoleId is present, else the plain keys; any missing
     * key throws JSONException. The creation time is converted to seconds from the first source
     * that gives a non-zero result. The order is aoneRoleCTime in milliseconds, roleCTime in
     * milliseconds, then the two formatted text fields. For example, aoneRoleCTime "1500000000123"
     * becomes "1500000000", and the later sources are skipped.
     */
    public static RoleInfo wrapRoleInfo(JSONObject curInfo) throws JSONException, ParseException {
        RoleInfo roleInfo = new RoleInfo();
        if (curInfo.has("aoneRoleId")) {
            roleInfo.roleId = curInfo.getString("aoneRoleId");
            roleInfo.roleName = curInfo.getString("aoneRoleName");
            roleInfo.roleLevel = curInfo.getString("aoneRoleLevel");
            roleInfo.groupId = curInfo.getString("aoneGroupId");
            roleInfo.groupName = curInfo.getString("aoneGroupName");
            roleInfo.vipLv = curInfo.getString("aoneRoleVip");
        } else {
            roleInfo.roleId = curInfo.getString("roleId");
            roleInfo.roleName = curInfo.getString("roleName");
            roleInfo.roleLevel = curInfo.getString("roleLevel");
            roleInfo.groupId = curInfo.getString("groupId");
            roleInfo.groupName = curInfo.getString("groupName");
            roleInfo.vipLv = curInfo.getString("roleVip");
        }

        roleInfo.roleCTime = "0";
        if (curInfo.has("aoneRoleCTime")) {
            // Non-numeric text throws NumberFormatException, which is unchecked and reaches the
            // caller.
            roleInfo.roleCTime = String.valueOf(Long.parseLong(curInfo.getString("aoneRoleCTime")) / 1000)
            ;
            UserYouGu.LogD("wrapRoleInfo aoneRoleCTime:" + roleInfo.roleCTime);
        }

        if ("0".equals(roleInfo.roleCTime) && curInfo.has("roleCTime")) {
            roleInfo.roleCTime = String.valueOf(Long.parseLong(curInfo.getString("roleCTime")) / 1000)
            ;
            UserYouGu.LogD("wrapRoleInfo roleCTime:" + roleInfo.roleCTime);
        }

        if ("0".equals(roleInfo.roleCTime) && curInfo.has("aoneRoleCreateTime")) {
            // The pattern must match exactly or ParseException reaches the caller. The formatter
            // uses the device's default time zone; the locale argument does not change it.
            roleInfo.roleCTime = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(curInfo.getString("aoneRoleCreateTime")).getTime() / 1000);
            UserYouGu.LogD("wrapRoleInfo aoneRoleCreateTime" + roleInfo.roleCTime);
        }

        if ("0".equals(roleInfo.roleCTime) && curInfo.has("roleCreateTime")) {
            roleInfo.roleCTime = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(curInfo.getString("roleCreateTime")).getTime() / 1000);
            UserYouGu.LogD("wrapRoleInfo roleCreateTime" + roleInfo.roleCTime);
        }
        return roleInfo;
    }

    /**
     * Expects JSON text with an integer storeId; malformed input is printed and no store is shown.
     */
    public static void ShowBtSuperStore(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            UserYouGu.LogD("ShowBtSuperStore " + obj);
            SYSDKPlatform.getInstance().doShowSuperStore(obj.getInt("storeId"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored until a role has been submitted, since curSubmitRoleId is empty before that and
     * after an account switch. Fields are assigned in order, so a missing later key leaves the
     * earlier ones updated. The new values are sent with the next role or pay submission, and only
     * the name-change check runs now.
     */
    public static void SetRoleExtInfo(String data) {
        if ("".equals(curSubmitRoleId)) {
            UserYouGu.LogD("role id invalid");
            return;
        }
        try {
            JSONObject obj = new JSONObject(data);
            UserYouGu.LogD("SetRoleExtInfo " + obj);
            unionName = obj.getString("unionName");
            diamondNum = obj.getString("diamondNum");
            String newName = obj.getString("roleName");
            submitRoleNameChange(newName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * mData is replaced before any field is read, so it holds even JSON that fails here. The keys
     * used are zoneId, zoneName and roleVip, not wrapRoleInfo's groupId-style keys. Only
     * JSONException is caught, so a NumberFormatException from the level check still reaches the
     * caller.
     */
    public static void submitRoleInfo(JSONObject data) {
        mData = data;
        Map<String, String> roleInfo = new HashMap<String, String>();
        try {
            String roleId = mData.getString("roleId");
            String roleLevel = mData.getString("roleLevel");
            String roleName = mData.getString("roleName");
            roleInfo.put("roleId", roleId);
            roleInfo.put("roleName", roleName);
            roleInfo.put("zoneId", mData.getString("zoneId"));
            roleInfo.put("zoneName", mData.getString("zoneName"));
            roleInfo.put("partyName", unionName);
            roleInfo.put("roleLevel", roleLevel);
            roleInfo.put("roleVipLevel", mData.getString("roleVip"));
            roleInfo.put("balance", String.valueOf(diamondNum));
            if (mRoleInfoType == RoleInfoType.CREATE) {
                // "1" only while the type is CREATE; every other type sends "0".
                roleInfo.put("isNewRole", "1");

            } else {
                roleInfo.put("isNewRole", "0");
            }

            // The platform gets setRoleInfo when the role id differs from the last one sent, and
            // on exit. Level and name checks still run on every call. An account switch clears
            // curSubmitRoleId, so the same role is sent again afterwards.
            if (!roleId.equals(curSubmitRoleId) || mRoleInfoType == RoleInfoType.EXIT) {
                curSubmitRoleId = roleId;
                SYSDKPlatform.getInstance().setRoleInfo(roleInfo);
                UserYouGu.LogD("YouGuWrapper submit role info " + roleInfo);
            }
            // Here curSubmitRoleId always equals roleId, so both keeper checks are keyed by this
            // role.
            submitRoleLvChange(roleLevel);
            submitRoleNameChange(roleName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies the platform only when AoneYouGuKeeper reports a level increase for this role;
     * roleLevel must be integer text for parseInt.
     */
    private static void submitRoleLvChange(String roleLevel) {
        boolean isLvUp = AoneYouGuKeeper.checkPlayerIsLvUp(mContext, curSubmitRoleId, roleLevel);
        if (isLvUp) {
            SYSDKPlatform.getInstance().onRoleLevelUpgrade(Integer.parseInt(roleLevel));
            UserYouGu.LogD("YouGuWrapper level up " + roleLevel);
        }
    }

    /**
     * Notifies the platform only when AoneYouGuKeeper reports a new name for the current role id.
     */
    private static void submitRoleNameChange(String roleName) {
        boolean isChangeName = AoneYouGuKeeper.checkPlayerIsChangeName(mContext, curSubmitRoleId, roleName);
        if (isChangeName) {
            SYSDKPlatform.getInstance().onRoleNameUpdate(roleName);
            UserYouGu.LogD("YouGuWrapper change name " + roleName);
        }
    }

    /**
     * The type stays set until changed again and affects every later submitRoleInfo.
     */
    public static void changeRoleInfoType(RoleInfoType type) {
        mRoleInfoType = type;
    }

    public static void userLogin(Activity activity) {
        mContext = activity;
        // Set before doLogin so the callback knows a result is awaited.
        isWaitLoginRet = true;
        SYSDKPlatform.getInstance().doLogin();
    }

    /**
     * Logout goes through the platform's account switch; the outcome arrives as action 5 or 6.
     */
    public static void userLogout(Activity activity) {
        mContext = activity;
        SYSDKPlatform.getInstance().doAccountSwitch();
    }

    /**
     * Splits on the pipe character and maps the second field: "6" or "13" gives "1", "19" gives
     * "5", anything else gives "0". For example, "a|13|x" gives "1", and "abc" with no second
     * field gives "0". A null argument throws NullPointerException at split.
     */
    private static String wrapProductType(String ext) {
        String[] args = ext.split("\\|");
        if (args.length >= 2) {
            switch (args[1]) {
                case "6":
                case "13":
                    return "1";
                case "19":
                    return "5";
                default:
                    return "0";
            }
        }
        return "0";
    }

    /**
     * Builds the order from cpInfo and the role fields in mData. A missing cpInfo value makes
     * Hashtable.put throw NullPointerException, which neither catch clause handles. The count is
     * fixed at one and the rate at "10". The game's order id travels in extendInfo. The outcome
     * arrives as action 7 or 8.
     */
    public static void userPay(Hashtable<String, String> cpInfo, InterfaceIAP adapter) {

        try {

            System.out.println("YouGuWrapper userPay");
            mIAPAdapter = adapter;
            String price = cpInfo.get("price");
            String desc = cpInfo.get("desc");
            String order = cpInfo.get("order");
            String productId = cpInfo.get("id");
            String proName = cpInfo.get("name");

            String serverId = mData.getString("zoneId");
            String roleId = mData.getString("roleId");
            String roleName = mData.getString("roleName");
            String serverName = mData.getString("zoneName");
            String cp_ext = cpInfo.get("cp_ext");
            String roleVip = mData.getString("roleVip");
            String roleLevel = mData.getString("roleLevel");

            Map<String, String> orderInfo = new Hashtable();
            orderInfo.put("productId", productId);
            orderInfo.put("productName", proName);
            orderInfo.put("productDesc", desc);
            orderInfo.put("productPrice", price);
            orderInfo.put("productCount", "1");
            orderInfo.put("productType", wrapProductType(cp_ext));
            orderInfo.put("coinName", proName);
            orderInfo.put("coinRate", "10");
            orderInfo.put("extendInfo", order);
            orderInfo.put("roleId", roleId);
            orderInfo.put("roleName", roleName);
            orderInfo.put("zoneId", serverId);
            orderInfo.put("zoneName", serverName);
            orderInfo.put("partyName", unionName);
            orderInfo.put("roleLevel", roleLevel);
            orderInfo.put("roleVipLevel", roleVip);
            orderInfo.put("balance", diamondNum);
            SYSDKPlatform.getInstance().doPay(orderInfo);
            System.out.println("pay begin yougu");
            System.out.println("sdkParams:" + orderInfo.toString());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void destroy() {
        UserYouGu.LogD("destroy unregister sdk receiver");
        // Only the static reference is dropped.
        mSDKEventListener = null;
    }

    public static void onCreate(Activity context) {
        mContext = context;
    }

    public static void setUserAccount(String accountId) {
        // Returned later by requestAccountId.
        mAccountId = accountId;
    }

    /**
     * Orientations other than landscape and portrait, such as undefined, count as portrait, so
     * true is returned only for ORIENTATION_LANDSCAPE.
     */
    public static boolean isLandscape(Context ctx) {
        Configuration config = ctx.getResources().getConfiguration();
        int orientation;
        // 非横屏、竖屏的方向按竖屏处理
        if (config.orientation != Configuration.ORIENTATION_LANDSCAPE && config.orientation != Configuration.ORIENTATION_PORTRAIT) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            orientation = config.orientation;
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * new Handler() binds to the calling thread's Looper. If that thread has none, the constructor
     * throws, the exception is printed and the runnable never runs.
     */
    private static void delayCall(Runnable runnable) {
        try {
            Handler handler = new Handler();
            handler.postDelayed(runnable,500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * doExit runs on the main thread; its result arrives as action 9 or 10, and both end the
     * process through exitGame.
     */
    public static void exit(Activity activity) {
        mContext = activity;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SYSDKPlatform.getInstance().doExit();
            }
        });

    }

    /**
     * Works only after a login success; mLoginRet is null before the first one and after an
     * account switch.
     */
    public static String getSessionId() {
        return mLoginRet.get("token");
    }

    public static String getUserId() {
        return mLoginRet.get("userId");
    }

    public static boolean isInited() {
        return isInit;
    }

    public static boolean isLogined() {
        return isLogin;
    }

    /**
     * 返回已记录的账号id
     */
    private static String requestAccountId() {
        return mAccountId;
    }

    /**
     * Plain holder filled by wrapRoleInfo. roleCTime is in seconds, or "0" when no creation-time
     * source gave a value.
     */
    static class RoleInfo {
        public String roleId;
        public String roleName;
        public String roleLevel;
        public String groupId;
        public String groupName;
        public String vipLv;
        public String roleCTime;
    }
}
