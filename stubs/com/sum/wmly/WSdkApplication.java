package com.sum.wmly;

import android.app.Application;

/**
 * Stand-in for the HuaYou channel SDK's Application base class (the channel's own library can't be
 * had here): a plain Application.
 */
public class WSdkApplication extends Application {
}
