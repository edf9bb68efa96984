/*
 * A lazily created singleton owning at most one MediaPlayer. Each play releases the previous
 * player first. Completion and a failed start both release the player, but only completion tells
 * VoiceChat.
 */
package voicechat;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays recorded voice files for VoiceChat; one sound at a time.
 */
public class MediaManager {
	private static MediaManager instance;
	private MediaPlayer mPlayer;

	public static synchronized MediaManager getInstance() {
		if (instance == null) {
			instance = new MediaManager();
		}
		return instance;
	}

	/** The activity's volume keys control the played voice. */
	public void setActivity(Activity activity) {
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public void playSound(String path) {
		// Releases any sound still playing, so a new play cuts off the old one.
		stop();
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Releases the player before telling VoiceChat, so VoiceChat can start the next
				// sound straight from playFinish.
				stop();
				VoiceChat.playFinish();
			}
		});
		try {
			mPlayer.setDataSource(path);
			// prepare blocks the calling thread until the file is ready to play.
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the player is released but VoiceChat.playFinish is not called.
			stop();
		}
	}

	public void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
