package com.cydator.sdk.gamehelper;

import com.cydator.hook.FrameTimeHook;

import top.canyie.pine.Pine;

/**
 * The game's speed: while enabled, the multiple the frame-time hook scales the game's clock by.
 * The hook goes on System.nanoTime the first time speed is enabled.
 */
public final class GameSpeedHelper {
    private static final GameSpeedHelper instance = new GameSpeedHelper();
    private final ConfigWrapper config = new ConfigWrapper();
    private boolean hooked;

    public static GameSpeedHelper getInstance() {
        return instance;
    }

    public synchronized void setEnable(boolean enable) {
        config.enable = enable;
        if (enable && !hooked) {
            try {
                Pine.hook(System.class.getMethod("nanoTime"), new FrameTimeHook());
                hooked = true;
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The multiple applied while enabled. */
    public void setMultiple(float multiple) {
        config.multiple = multiple;
    }

    /** The multiple the player has chosen, shown whether or not it is applied. */
    public void syncAccelerateSpeed(float speed) {
        config.chosen = speed;
    }

    public ConfigWrapper getConfigWrapper() {
        return config;
    }

    public static final class ConfigWrapper {
        volatile boolean enable;
        volatile float multiple = 1f;
        volatile float chosen = 1f;

        /** The multiple time runs at: the applied one while enabled, else 1. */
        public float getSpeed() {
            return enable ? multiple : 1f;
        }
    }
}
