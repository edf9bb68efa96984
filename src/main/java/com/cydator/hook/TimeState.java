/*
 * Process-wide mutable holder for the last raw time and the scaled running total.
 */
package com.cydator.hook;

public class TimeState {
    public static final TimeSample state = new TimeSample();
    public static boolean enabled = false;

    public static class TimeSample {
        public long lastValue = 0;
        public long accumulated = 0;
    }
}
