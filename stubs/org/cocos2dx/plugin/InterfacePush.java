package org.cocos2dx.plugin;

import java.util.Hashtable;

/** Stand-in for the cocos2d-x plugin framework's push plugin interface (the engine's plugin-x part, not rebuilt here). */
public interface InterfacePush {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    void startPush();

    void closePush();

    void setAlias(String alias);

    void delAlias(String alias);

    void setTags(String tags);

    void delTags(String tags);

    void setDebugMode(boolean debug);

    String getSdkVersion();

    String getPluginVersion();
}
