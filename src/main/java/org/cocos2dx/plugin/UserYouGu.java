/*
 * Bridges a plugin user-account interface to the static YouGuWrapper and SPluginWrapper calls,
 * keeping the current Activity and adapter in static fields that all instances share.
 * configDeveloperInfo starts SDK initialization, and login, logout and the ID getters then depend
 * on the init and login state that YouGuWrapper holds. Most SDK calls are posted through
 * PluginWrapper.runOnMainThread. A nested listener forwards activity lifecycle events to the SDK.
 * submitRoleData turns a game role JSON object into a role event type and a renamed payload for
 * submission.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.sy.framework.SPluginWrapper;

import java.text.ParseException;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserYouGu implements InterfaceUser {
	protected static String TAG = "UserYouGu";
	private static Activity mActivity = null;
	private static InterfaceUser mAdapter = null;
	private static boolean isDebug = false;
	/**
	 * Rebuilt from scratch on each successful submitRoleData call.
	 */
	private JSONObject jsonExData;
	public UserYouGu(Context context) {
		// mActivity and mAdapter are static, so the newest instance wins. Each construction also
		// registers another event listener.
		mActivity = (Activity)context;
        mAdapter = this;
        PluginWrapper.getActivityEventListener().addListener(new YouGuActivityEventListener());        
	}
	@Override
	public void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
		LogD("cpInfo="+cpInfo);
		// A call after init has succeeded is ignored, so a later cpInfo never reaches initSDK.
		if(isInited()){
			return;
		}
		try{
	    	PluginWrapper.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						YouGuWrapper.initSDK(mActivity,mAdapter,cpInfo);
					}
				});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void login() {
        PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				// Both checks run on the main thread when the task runs. Code 1 reports no init
				// and code 0 reports an existing login; otherwise this method reports nothing
				// itself and leaves the outcome to userLogin.
				if(!isInited()){
					UserWrapper.onActionResult(mAdapter,
							1, "SDK init failed");
					return;
				}
				if(isLogined()){
					UserWrapper.onActionResult(mAdapter,
							0, "Already logined!");
					return;
				}
				YouGuWrapper.userLogin(mActivity);
			}
		});
	}

	@Override
	public void logout() {
		LogD("YouGu begin logout");
		// Unlike login, the login check here runs on the calling thread before anything is posted.
		if (!isLogined()) {
			LogD("User not logined!");
			return;
		}
		PluginWrapper.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						try {
							YouGuWrapper.userLogout(mActivity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	public boolean isLogined() {
		return YouGuWrapper.isLogined();
	}

	@Override
	public String getSessionID() {
		// Returns an empty string, not null, when no user is logged in; getUId does the same.
		if (!isLogined()) {
			return "";
		}
		LogD("YouGu---sessionId:"+YouGuWrapper.getUserId());
		return YouGuWrapper.getSessionId();
	}

	@Override
	public String getUId() {
		if (!isLogined()) {
			return "";
		}
		LogD("YouGu---userId:"+YouGuWrapper.getUserId());
		return YouGuWrapper.getUserId();
	}

	@Override
	public void setDebugMode(boolean debug) {
		isDebug = debug;
	}

    @Override
    public String getSDKVersion() {
        return "2.9";
    }

    @Override
    public String getPluginVersion() {
        return "1.0.0";
    }

	/**
	 * Static, so it holds no reference to a UserYouGu instance and reaches state only through the
	 * static fields.
	 */
	private static class YouGuActivityEventListener extends ActivityEventListener {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            SPluginWrapper.onConfigurationChanged(newConfig);
        }

        @Override
        public void onActivityCreate(Context activity, Bundle bundle) {
            super.onActivityCreate(activity, bundle);
            // A recreated activity replaces the shared mActivity that every later SDK call uses.
            mActivity = (Activity)activity;
            YouGuWrapper.onCreate((Activity)activity);
        }

        @Override
        public void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            SPluginWrapper.onNewIntent(intent);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Permission results go only to the superclass; SPluginWrapper does not receive them.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            SPluginWrapper.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            SPluginWrapper.onWindowFocusChanged(hasFocus);
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            SPluginWrapper.onBackPressed();
        }

        @Override
        public void onActivityResume() {
            super.onActivityResume();
            SPluginWrapper.onResume();
        }

        @Override
        public void onActivityPause() {
            super.onActivityPause();
            SPluginWrapper.onPause();
        }

        @Override
        public void onActivityDestroy() {
            super.onActivityDestroy();
            // The SDK teardown calls must come before killProcess, because no code runs after the
            // process is killed.
            SPluginWrapper.onDestroy();
            YouGuWrapper.destroy();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @Override
        public void onActivityStart() {
            super.onActivityStart();
            SPluginWrapper.onStart();
        }

        @Override
        public void onActivityStop() {
            super.onActivityStop();
            SPluginWrapper.onStop();
        }

        @Override
        public void onActivityRestart() {
            super.onActivityRestart();
            SPluginWrapper.onRestart();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            SPluginWrapper.onSaveInstanceState(outState);
        }
    }

    public void submitRoleData(JSONObject cpInfo){
    	LogD("submitRoleData:"+cpInfo);
    	try {
			YouGuWrapper.RoleInfo roleInfo = YouGuWrapper.wrapRoleInfo(cpInfo);
			// getString throws JSONException when "action" is absent, which skips the rest of the
			// method and posts nothing.
			String action = cpInfo.getString("action");
			// UPGRADE is the default. For the first call with a given roleId, the keeper flag is
			// cleared and the level picks the type: "1" gives CREATE, "5" gives LOGIN. Later calls
			// follow action: "login" gives LOGIN, "roleUp" gives UPGRADE, and any other value
			// keeps UPGRADE.
			YouGuWrapper.changeRoleInfoType(YouGuWrapper.RoleInfoType.UPGRADE);
			if (action != null) {
				if (AoneYouGuKeeper.getIsNewPlayer(mActivity,roleInfo.roleId)){
					AoneYouGuKeeper.setIsNewPlayer(mActivity,roleInfo.roleId,false);
					if (Integer.parseInt(roleInfo.roleLevel) <= 1) {
						YouGuWrapper.changeRoleInfoType(YouGuWrapper.RoleInfoType.CREATE);
					} else {
						YouGuWrapper.changeRoleInfoType(YouGuWrapper.RoleInfoType.LOGIN);
					}
				} else if (action.equals("login")) {
					YouGuWrapper.changeRoleInfoType(YouGuWrapper.RoleInfoType.LOGIN);
				} else if (action.equals("roleUp")) {
					YouGuWrapper.changeRoleInfoType(YouGuWrapper.RoleInfoType.UPGRADE);
				}
			}
			if (cpInfo.has("userAccount")) {
				String aoneUserAccount = cpInfo.getString("userAccount");
					// strip the "@YouGu" suffix to get the SDK account
					if (aoneUserAccount.endsWith("@YouGu")) {
						// indexOf finds the first occurrence, so "abc@YouGu" becomes "abc" and
						// "a@YouGu@YouGu" becomes "a". Without the suffix, setUserAccount is not
						// called and the account is only logged.
						int index = aoneUserAccount.indexOf("@YouGu");
						aoneUserAccount = aoneUserAccount.substring(0, index);
						YouGuWrapper.setUserAccount(aoneUserAccount);
					}
					LogD("aoneUserAccount:"+aoneUserAccount);
			}
			jsonExData = new JSONObject();
			// Field names change on the way out: groupId becomes zoneId and vipLv becomes roleVip.
			jsonExData.put("roleId", roleInfo.roleId);
			jsonExData.put("roleName", roleInfo.roleName);
			jsonExData.put("roleLevel", roleInfo.roleLevel);
			jsonExData.put("zoneId", roleInfo.groupId);
			// Every "&" in the group name is replaced before sending.
			jsonExData.put("zoneName", roleInfo.groupName.replaceAll("&","区"));
			jsonExData.put("roleCTime", roleInfo.roleCTime);
			jsonExData.put("roleVip", roleInfo.vipLv);
			final JSONObject roleData = jsonExData;
			PluginWrapper.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					// The data posted with this call, even if a later call replaces jsonExData first.
					YouGuWrapper.submitRoleInfo(roleData);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    }
    
	protected static void LogE(String msg, Exception e) {
	       // Unlike LogD, also prints the stack trace of e.
	       Log.e(TAG, msg, e);
	       e.printStackTrace();
	   }

	   protected static void LogD(String msg) {
	       Log.d(TAG, msg);
	   }
	   
	   /**
	    * Passes data unchanged to the SDK on the main thread; ShowBtSuperStore below works the
	    * same way.
	    */
	   public void SetRoleExtInfo(final String data){
		   PluginWrapper.runOnMainThread(new Runnable() {
			
				@Override
				public void run() {
					YouGuWrapper.SetRoleExtInfo(data);
					
				}
			});
	   }
	   
	   public void ShowBtSuperStore(final String data){
		   PluginWrapper.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					YouGuWrapper.ShowBtSuperStore(data);
					
				}
			});
	   }
	   
	public void exit() {
		// Called directly on the caller's thread, not posted to the main thread.
		YouGuWrapper.exit(mActivity);
	}

	public boolean hasExitUI() {
		// Always true, whatever the SDK state.
		return true;
	}
	public void noSdkExit(){
		YouGuWrapper.exitGame();
	}
	
	/**
	 * The init flag lives in YouGuWrapper, so every UserYouGu instance sees the same value.
	 */
	private boolean isInited(){
		return YouGuWrapper.isInited();
	}
}
