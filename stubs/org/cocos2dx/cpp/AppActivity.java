package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.cocos2dx.plugin.InterfaceIAP;
import org.cocos2dx.plugin.InterfacePush;
import org.cocos2dx.plugin.InterfaceUser;
import org.cocos2dx.plugin.PluginWrapper;

import java.util.Hashtable;

import voicechat.VoiceChat;

/**
 * Stand-in for the cocos2d-x game's own activity (the engine's host part, not rebuilt here): it
 * sets up what the game sets up from Java. It starts the plugin framework with itself, creates the
 * user, IAP and push plugins from their class names, configures the user plugin (name, short name
 * and direction from the strings app_name, game_short_name, game_direction) and the push plugin,
 * and hands its lifecycle, results and back presses to the framework's hub. The game calls the
 * plugin objects it holds (user, iap, push).
 */
public class AppActivity extends Activity {
    public InterfaceUser user;
    public InterfaceIAP iap;
    public InterfacePush push;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginWrapper.init(this);
        user = (InterfaceUser) PluginWrapper.initPlugin("org.cocos2dx.plugin.UserYouGu");
        iap = (InterfaceIAP) PluginWrapper.initPlugin("org.cocos2dx.plugin.IAPYouGu");
        push = (InterfacePush) PluginWrapper.initPlugin("org.cocos2dx.plugin.Localpush");
        PluginWrapper.getActivityEventListener().onActivityCreate(this, savedInstanceState);
        Hashtable<String, String> info = new Hashtable<>();
        info.put("name", setting("app_name"));
        info.put("shortname", setting("game_short_name"));
        info.put("direction", setting("game_direction"));
        user.configDeveloperInfo(info);
        push.configDeveloperInfo(new Hashtable<String, String>());
        VoiceChat.onActivtyCreate(this);
    }

    private String setting(String name) {
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }

    @Override protected void onStart() { super.onStart(); PluginWrapper.getActivityEventListener().onActivityStart(); }
    @Override protected void onRestart() { super.onRestart(); PluginWrapper.getActivityEventListener().onActivityRestart(); }
    @Override protected void onResume() { super.onResume(); PluginWrapper.getActivityEventListener().onActivityResume(); }
    @Override protected void onPause() { super.onPause(); PluginWrapper.getActivityEventListener().onActivityPause(); }
    @Override protected void onStop() { super.onStop(); PluginWrapper.getActivityEventListener().onActivityStop(); }
    @Override protected void onDestroy() { super.onDestroy(); PluginWrapper.getActivityEventListener().onActivityDestroy(); }
    @Override protected void onNewIntent(Intent intent) { super.onNewIntent(intent); PluginWrapper.getActivityEventListener().onNewIntent(intent); }
    @Override public void onBackPressed() { super.onBackPressed(); PluginWrapper.getActivityEventListener().onBackPressed(); }
    @Override protected void onSaveInstanceState(Bundle out) { super.onSaveInstanceState(out); PluginWrapper.getActivityEventListener().onSaveInstanceState(out); }
    @Override public void onWindowFocusChanged(boolean f) { super.onWindowFocusChanged(f); PluginWrapper.getActivityEventListener().onWindowFocusChanged(f); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginWrapper.getActivityEventListener().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PluginWrapper.getActivityEventListener().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginWrapper.getActivityEventListener().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
