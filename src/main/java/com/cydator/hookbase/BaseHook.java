/*
 * Pine calls beforeCall ahead of each call of the hooked method, and this class forwards the call
 * frame to the subclass's handleCall. Any reflection exception that handleCall throws propagates
 * straight back to Pine.
 */
package com.cydator.hookbase;

import java.lang.reflect.InvocationTargetException;

import top.canyie.pine.Pine;

/** A Pine method hook that hands each call of the hooked method to handleCall. */
public abstract class BaseHook extends Pine.MethodHook {
    public abstract void handleCall(Pine.b frame) throws IllegalAccessException, InvocationTargetException;

    @Override
    public void beforeCall(Pine.b frame) throws Throwable {
        handleCall(frame);
    }
}
