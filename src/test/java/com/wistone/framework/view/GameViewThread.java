/*
 * Runs its task unchanged; overriding run puts a frame of this class on the stack.
 */
package com.wistone.framework.view;

/** A thread run from the game's view package, where the frame-time hook's callers live. */
public class GameViewThread extends Thread {
    public GameViewThread(Runnable task) {
        super(task);
    }

    @Override
    public void run() {
        super.run();
    }
}
