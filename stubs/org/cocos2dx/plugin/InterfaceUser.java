package org.cocos2dx.plugin;

import java.util.Hashtable;

/** Stand-in for the cocos2d-x plugin framework's user plugin interface (the engine's plugin-x part, not rebuilt here). */
public interface InterfaceUser {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    void login();

    void logout();

    boolean isLogined();

    String getSessionID();

    String getUId();

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
