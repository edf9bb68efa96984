package org.cocos2dx.plugin;

import java.util.Hashtable;

/** Stand-in for the cocos2d-x plugin framework's IAP plugin interface (the engine's plugin-x part, not rebuilt here). */
public interface InterfaceIAP {
    /**
     * Only payForProduct is declared here, whereas plugin-x's InterfaceIAP also declares
     * configDeveloperInfo, setDebugMode, getSDKVersion and getPluginVersion.
     */
    void payForProduct(Hashtable<String, String> productInfo);
}
