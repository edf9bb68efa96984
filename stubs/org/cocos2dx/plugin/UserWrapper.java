package org.cocos2dx.plugin;

/**
 * Stand-in for the cocos2d-x plugin framework's UserWrapper (the engine's plugin-x part, not
 * rebuilt here): hands a user plugin's results to the game, here to the listener the game sets.
 */
public class UserWrapper {
    public interface Listener {
        void onActionResult(InterfaceUser plugin, int code, String msg);
    }

    public static volatile Listener gameListener;

    public static void onActionResult(InterfaceUser plugin, int code, String msg) {
        Listener l = gameListener;
        // With no gameListener set, the result is dropped, whereas plugin-x's UserWrapper passes
        // every action result on to native code.
        if (l != null) {
            l.onActionResult(plugin, code, msg);
        }
    }
}
