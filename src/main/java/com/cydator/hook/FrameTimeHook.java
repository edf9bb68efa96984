/*
 * Pine hook handler that replaces a hooked time value with a running total scaled by the
 * GameSpeedHelper speed. It acts only when the outermost frame of the current stack belongs to a
 * class under com.wistone.framework.view. Otherwise it returns without touching the frame. The
 * running total lives in the shared TimeState sample, so every call on any thread updates the same
 * values.
 */
package com.cydator.hook;

import com.cydator.hookbase.BaseHook;
import com.cydator.sdk.gamehelper.GameSpeedHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

import top.canyie.pine.Pine;

public class FrameTimeHook extends BaseHook {
    @Override
    public void handleCall(Pine.b frame) throws IllegalAccessException, InvocationTargetException {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The last element is the outermost frame of the current thread's stack, not the immediate
        // caller.
        StackTraceElement stackTraceElement = stackTrace[stackTrace.length - 1];
        if (stackTraceElement.isNativeMethod() || !stackTraceElement.getClassName().startsWith("com.wistone.framework.view")) {
            return;
        }
        long realTime = (Long) Pine.c(frame.g, frame.b, frame.c);
        TimeState.TimeSample timeSample = TimeState.state;
        float speed = GameSpeedHelper.getInstance().getConfigWrapper().getSpeed();
        // Accumulate the elapsed time scaled by the speed factor
        if (timeSample.accumulated == 0) {
            timeSample.accumulated = realTime;
            timeSample.lastValue = realTime;
        } else {
            float scaledDelta = (realTime - timeSample.lastValue) * speed;
            // A negative step is clamped to 0, so the total never goes down; it can come from a
            // backward clock or a negative speed.
            if (scaledDelta < 0) {
                scaledDelta = 0;
            }
            timeSample.lastValue = realTime;
            // The cast truncates each step's fraction, so at speeds below 1 small steps can add
            // nothing.
            timeSample.accumulated += (long) scaledDelta;
        }
        long adjusted = timeSample.accumulated;
        StackTraceElement[] stackTrace2 = Thread.currentThread().getStackTrace();
        for (StackTraceElement stackTraceElement2 : stackTrace2) {
            Objects.toString(stackTraceElement2);
        }
        frame.a(adjusted);
    }
}
