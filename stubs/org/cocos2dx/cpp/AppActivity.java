package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

import voicechat.VoiceChat;

/**
 * Stand-in for the cocos2d-x game's own activity (the engine's host part, not rebuilt here):
 * it sets up what the game sets up from Java.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VoiceChat.onActivtyCreate(this);
    }
}
