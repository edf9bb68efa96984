/*
 * A launcher activity that hands PrivacyManager its window attributes and the two text file names.
 * When the listener's onResult fires, it starts the game activity by class name and finishes, so
 * Back from the game does not return here. getText and getResId look up string resources by name
 * for code that knows only the name.
 */
package main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import privacy.PrivacyManager;

/**
 * The launcher: shows the privacy screens, then starts the game's activity.
 */
public class PrivacyActivity extends Activity {
    /**
     * Named as a string, so it must match the game activity declared in the manifest; a mismatch
     * shows up only when startActivity fails.
     */
    private static final String GAME_ACTIVITY = "org.cocos2dx.cpp.AppActivity";
    private static final String[] PRIVACY_FILES = {"user_agreement.txt", "privacy_policy.txt"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PrivacyManager().init(this, getWindow().getAttributes(), PRIVACY_FILES, new PrivacyManager.PrivacyListener() {
            @Override
            public void onResult() {
                startActivity(new Intent().setClassName(PrivacyActivity.this, GAME_ACTIVITY));
                finish();
            }
        });
    }

    public String getText(String name) {
        return getString(getResId("string", name));
    }

    public int getResId(String type, String name) {
        // getIdentifier returns 0 for an unknown name, and getText then fails inside getString
        // with Resources.NotFoundException.
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
