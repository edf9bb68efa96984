package org.cocos2dx.plugin;

import com.s.plugin.platform.SPlatformApplication;

/**
 * 自定义Application
 */
public class MyApplication  extends SPlatformApplication {}
