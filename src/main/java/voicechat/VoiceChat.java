/*
 * Drives voice recording and playback through static state, handing the audio work to the
 * VoiceRecorder and MediaManager singletons. onActivtyCreate must run first so the recorder's
 * prepared callback is wired. startRecord asks the recorder to record; on onPrepared a poll thread
 * counts time in 0.1 s steps and stops on sustained quiet or at the time limit. stopRecord and
 * cancelRecord report a code to OnRecordFinishListener: 0 success with duration and path, 1
 * stopped before recording began, 2 not started or too short, 3 cancelled.
 */
package voicechat;

import android.app.Activity;

public class VoiceChat {

	/**
	 * Scale passed to getVoiceVolume; startVol is compared against volumes on this same scale.
	 */
	private static int MAX_VOLUME_LEVEL = 7;
	private static float LEAST_REC_TIME = 0.2f;
	private static float MAX_REC_TIME = 120f;
	private static boolean isRecording = false;
	private static boolean mReady = false;
	private static float mTime = 0;
	private static boolean isCancel = false;
	private static boolean isStop = false;
	private static int startVol = 3;
	/**
	 * Counts consecutive quiet polls; five in a row, about half a second, stop the recording.
	 */
	private static int stopVolNum = 0;
	/** The current recording's poll thread: one left from an earlier recording stops counting. */
	private static volatile Thread mPollThread;
	public interface OnRecordFinishListener {
		public void onRecordFinish(int nResult, float duration, String filePath);
	}
	public interface OnRecordTimeListener{
		public void onRecordTime(float curTime);
	}
	public interface OnRecordVolumeListener{
		public void onRecordVolume(int curVol);
	}
	public interface OnPlayFinishListener {
		public void onPlayFinish();
	}

	private static OnPlayFinishListener playlistener;
	private static OnRecordFinishListener listener;
	private static OnRecordTimeListener timelistener;
	private static OnRecordVolumeListener volumelistener;
	
	/**
	 * Polls every 100 ms while isRecording. mTime grows by 0.1 per tick, so the default 120 s
	 * limit is reached after 1200 ticks. The loop ends when reset clears isRecording, or when a
	 * newer recording has started its own thread.
	 */
	private static Runnable mGetVolume = new Runnable()
	{
		public void run()
		{
			while(isRecording && Thread.currentThread() == mPollThread)
			{
				try{
					// Once bAutoRecord is on, quiet ticks are counted; before that, the loop waits
					// for a tick at or above startVol to switch it on. With startVol 0 or less no
					// silence stop happens.
					if(startVol > 0)
					{
						int volume = VoiceRecorder.getInstance().getVoiceVolume(MAX_VOLUME_LEVEL);
						if(VoiceRecorder.bAutoRecord)
						{
							if(volume < startVol)
							{
								stopVolNum ++;
								if(stopVolNum >= 5)
								{
									stopVolNum = 0;
									stopRecord();
								}
							}
							else
								stopVolNum = 0;
						}
						else
						{
							if(volume >= startVol)
							{
								stopVolNum = 0;
								VoiceRecorder.bAutoRecord = true;
							}
						}

					}
					else
						VoiceRecorder.bAutoRecord = true;

					Thread.sleep(100);
					// Checked again after sleeping, since a newer recording may have replaced
					// mPollThread meanwhile; without it a stale tick would add 0.1 to the new
					// recording's time.
					if (Thread.currentThread() != mPollThread)
						break;
					mTime += 0.1f;
					
					// stopRecord ignores repeats too, but these flags stop the loop from calling
					// it on every later tick.
					if(!isCancel && !isStop && mTime >= MAX_REC_TIME)
					{
						stopVolNum = 0;
						stopRecord();
					}
				}catch (InterruptedException e)
				{ e.printStackTrace(); }
			}
		}
	};
	
	static VoiceRecorder.AudioStateListener asListener = new VoiceRecorder.AudioStateListener() {
		@Override
		public void onPrepared() {
			isRecording = true;
			mPollThread = new Thread(mGetVolume);
			mPollThread.start();
		}
	};
	/** * 说明： 在Activity创建时调用 */
	public static void onActivtyCreate(Activity act) {
		MediaManager.getInstance().setActivity(act);
		VoiceRecorder.getInstance().setOnAudioStateListener(asListener);
	}

	public static void setOnPlayFinishListener(OnPlayFinishListener _listener) {
		playlistener = _listener;
	}

	public static void setOnRecordFinishListener(OnRecordFinishListener _listener) {
		listener = _listener;
	}
	public static void setOnRecordTimeListener(OnRecordTimeListener _listener) {
		timelistener = _listener;
	}
	public static void setOnRecordVolumeListener(OnRecordVolumeListener _listener) {
		volumelistener = _listener;
	}
	/**
	 * Leaves isCancel and isStop set; only startRecord clears them, so stopRecord stays a no-op
	 * until the next start.
	 */
	private static void reset() {
		isRecording = false;
		mReady = false;
		mTime = 0;
	}
	/** * 说明：开始录音 */
	public static void startRecord(String filename, int iAutoStartVol) {
		// mReady blocks a second start while one is in progress.
		if (!mReady) {
			mReady = true;
			isCancel = false;
			isStop = false;
			// A start volume of 0 means a manual recording, and only then is current playback
			// stopped first.
			if (iAutoStartVol == 0) {
				stopPlayAudio();
			}
			setStartVol(iAutoStartVol);
			VoiceRecorder.getInstance().recordChat(filename);
		}
	}
	/** * 自动录音的起始音量阈值，为0时不做音量检测 * @param iStartVol */
	public static void setStartVol(int iStartVol) {
		startVol = iStartVol;
	}
	/** * 说明：取消录音 */
	public static void cancelRecord() {
		if (!isCancel) {
			isCancel = true;
			// Clearing isRecording ends the poll loop; the report carries zero duration and an
			// empty path.
			reset();
			VoiceRecorder.getInstance().cancel();
			if (listener != null) {
				listener.onRecordFinish(3, 0.0f, "");
			}
		}
	}
	/** * 说明：结束录音 */
	public static synchronized void stopRecord() {
		// Synchronized because both the poll thread and callers invoke it, so the check and set of
		// isStop happen once per recording.
		if (isCancel || isStop)
			return;
		isStop = true;
		
		// Called without a start: reported as code 2.
		if (!mReady) {
			reset();
			if (listener != null) {
				listener.onRecordFinish(2, 0.0f, "");
			}
		}
		else if (!isRecording) {
			reset();
			VoiceRecorder.getInstance().cancel();
			if (listener != null)
				{
				listener.onRecordFinish(1, 0.0f, "");
			}
		} else if (mTime < LEAST_REC_TIME) {
			reset();
			VoiceRecorder.getInstance().cancel();
			if (listener != null)
			{
				listener.onRecordFinish(2, 0.0f, "");
			}
		}
		else
		{
			VoiceRecorder.getInstance().stop();
			if (listener != null) {
				// Duration is reported before reset, which zeroes mTime.
				listener.onRecordFinish(0, mTime, VoiceRecorder.getInstance().getFilePath());
				}
			reset();
			VoiceRecorder.getInstance().reset();
		}
	}
	/** * 说明：播放语音文件 * @param path */
	public static void startPlayAudio(String path) {
		MediaManager.getInstance().playSound(path);
	}
	/** * 说明：停止语音播放 */
	public static void stopPlayAudio() {
		MediaManager.getInstance().stop();
	} 
	/** * 录音的最长时间，可以不使用，则录音不超过120s * @param MaxTime */ 
	public static void setMaxRecordTime(float MaxTime) { MAX_REC_TIME = MaxTime; }

	/** * 录音的最短时间，可以不使用，则录音不得小于0.2s * @param minTime */ 
	public static void setMinRecordTime(float minTime) { LEAST_REC_TIME = minTime; }
	
	/**
	 * 设置最大声音等级，用于获取声音大小
	 * 
	*@param level */ 
	public static void setMaxRecordVolume(int level)
	{
		MAX_VOLUME_LEVEL = level;
	}
	
	/**
	 * Returns nothing; the current time in seconds goes to timelistener instead.
	 */
	public static void getCurRecordTime()
	{
		if (timelistener!=null) {
			timelistener.onRecordTime(mTime);//回调当前的录音时间
		}
	}
	
	public static void getCurRecordVolume()
	{
		if (volumelistener!=null) {
			volumelistener.onRecordVolume(VoiceRecorder.getInstance().getVoiceVolume(MAX_VOLUME_LEVEL));//回调当前的录音大小
		}
	}
	/**
	 * Relays playback completion to playlistener when one is set.
	 */
	public static void playFinish()
	{
		if(playlistener!=null)
		{
			playlistener.onPlayFinish();
		}

	}
}
