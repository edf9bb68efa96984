package org.cocos2dx.plugin;

/**
 * Stand-in for the cocos2d-x plugin framework's IAPWrapper (the engine's plugin-x part, not
 * rebuilt here): hands an IAP plugin's pay results to the game, here to the listener the game sets.
 */
public class IAPWrapper {
    public interface Listener {
        void onPayResult(InterfaceIAP plugin, int code, String msg);
    }

    public static volatile Listener gameListener;

    public static void onPayResult(InterfaceIAP plugin, int code, String msg) {
        Listener l = gameListener;
        // With no gameListener set, the result is dropped, whereas plugin-x's IAPWrapper passes
        // every pay result on to native code.
        if (l != null) {
            l.onPayResult(plugin, code, msg);
        }
    }
}
