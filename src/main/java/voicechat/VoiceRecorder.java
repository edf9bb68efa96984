/*
 * A lazily created singleton holding one MediaRecorder and the path it writes to. recordChat sets
 * up an AMR-NB microphone recording and reports onPrepared, and getVoiceVolume polls it while it
 * runs. stop ends the recording and keeps the recorder, reset releases the recorder, and cancel
 * does both and then deletes the file.
 */
package voicechat;

import android.media.MediaRecorder;

import java.io.File;

/**
 * Records the microphone to a file for VoiceChat; one recording at a time.
 */
public class VoiceRecorder {
	/** Set by VoiceChat once the volume has reached the auto-record threshold. */
	public static boolean bAutoRecord = false;
	private static VoiceRecorder instance;
	private MediaRecorder mRecorder;
	private String mFilePath;
	private AudioStateListener mListener;

	public interface AudioStateListener {
		void onPrepared();
	}

	public static synchronized VoiceRecorder getInstance() {
		if (instance == null) {
			instance = new VoiceRecorder();
		}
		return instance;
	}

	public void setOnAudioStateListener(AudioStateListener listener) {
		mListener = listener;
	}

	/** Starts recording to filePath and reports onPrepared once the recorder runs. */
	public void recordChat(String filePath) {
		mFilePath = filePath;
		// Clears the auto-record flag at the start of every recording.
		bAutoRecord = false;
		try {
			mRecorder = new MediaRecorder();
			// MediaRecorder needs this order (source, format, encoder, output file, prepare,
			// start); calling out of order throws IllegalStateException, which the catch below
			// handles.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(filePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the recorder is released and the listener is not told, but mFilePath
			// keeps the new path.
			reset();
			return;
		}
		if (mListener != null) {
			mListener.onPrepared();
		}
	}

	/** The recorder's amplitude since the last call, scaled to 0..maxLevel. */
	public int getVoiceVolume(int maxLevel) {
		if (mRecorder != null) {
			try {
				// getMaxAmplitude gives the peak since its last call, from 0 to 32767. For
				// example, maxLevel 7 and a peak of 16384 give 7 * 16384 / 32768 = 3. Integer
				// division keeps the result below maxLevel.
				return maxLevel * mRecorder.getMaxAmplitude() / 32768;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				// MediaRecorder.stop throws a RuntimeException when no valid audio has been
				// captured, for example right after start; the catch keeps cancel going.
				mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void reset() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** Stops, releases and deletes the recording. */
	public void cancel() {
		stop();
		reset();
		if (mFilePath != null) {
			// The result of delete is ignored, and the path is cleared either way.
			new File(mFilePath).delete();
			mFilePath = null;
		}
	}

	public String getFilePath() {
		return mFilePath;
	}
}
