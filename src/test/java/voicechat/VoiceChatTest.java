/*
 * Tests VoiceChat's static recording and playback calls under Robolectric. setUp gives VoiceChat a
 * fresh activity and records each finish callback as code, duration and path in results, with the
 * file placed in the cache directory. Recording time and volume reach the test only through
 * listeners; the first test calls getCurRecordTime inside its wait loop. Playback completion
 * depends on the main looper clock, which idle moves.
 */
package voicechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.Ui.idle;
import static testutil.Ui.until;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest {
    /**
     * Each entry is {code, duration, path} as given to the finish listener, in call order.
     */
    private final List<Object[]> results = new ArrayList<>();
    private File file;

    @Before
    public void setUp() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        VoiceChat.onActivtyCreate(act);
        VoiceChat.setOnRecordFinishListener((code, duration, path) -> results.add(new Object[]{code, duration, path}));
        file = new File(act.getCacheDir(), "voice.amr");
    }

    @Test
    public void recordsReportsTimeAndVolumeThenStops() throws Exception {
        float[] time = {-1};
        int[] volume = {-1};
        VoiceChat.setOnRecordTimeListener(t -> time[0] = t);
        VoiceChat.setOnRecordVolumeListener(v -> volume[0] = v);
        VoiceChat.startRecord(file.getPath(), 0);
        // until idles the looper between polls, so listener calls posted there are delivered while
        // the recorder thread counts.
        until(() -> { // the recorder's own thread counts the time, 0.1 s a tick
            VoiceChat.getCurRecordTime();
            return time[0] >= 0.2f;
        });
        VoiceChat.getCurRecordVolume();
        VoiceChat.stopRecord();

        assertTrue(time[0] >= 0.2f);
        // The asserted volume is 0, and stopRecord must yield exactly one finish result with code
        // 0, at least 0.2 s and the given path.
        assertEquals(0, volume[0]);
        assertEquals(1, results.size());
        assertEquals(0, results.get(0)[0]);
        assertTrue((float) results.get(0)[1] >= 0.2f);
        assertEquals(file.getPath(), results.get(0)[2]);

        long start = System.nanoTime();
        VoiceChat.startRecord(file.getPath(), 0); // again at once, as auto-record does from the finish callback
        Thread.sleep(600);
        VoiceChat.getCurRecordTime();
        // Recorded time may not pass the wall time since the restart plus one 0.1 s tick; after
        // the 0.6 s sleep one counter gives about 0.6 s, while two counting threads would give
        // about 1.2 s and fail.
        assertTrue(time[0] + " s", time[0] <= (System.nanoTime() - start) / 1e9f + 0.1f); // one poll thread counts
        VoiceChat.stopRecord();
    }

    @Test
    public void stopReportsNotStartedTooShortAndNotPrepared() throws Exception {
        // Three results are expected in order: code 2 for a stop with nothing started, code 2 for
        // a stop straight after start, and code 1 once the audio state listener has been removed.
        VoiceChat.stopRecord();
        VoiceChat.startRecord(file.getPath(), 0);
        // The file is created after startRecord so the early stop has a file to delete, which the
        // next assertion checks.
        file.createNewFile();
        VoiceChat.stopRecord();
        assertFalse(file.exists());

        VoiceRecorder.getInstance().setOnAudioStateListener(null);
        VoiceChat.startRecord(file.getPath(), 0);
        VoiceChat.stopRecord();

        assertEquals(3, results.size());
        assertEquals(2, results.get(0)[0]);
        assertEquals(2, results.get(1)[0]);
        assertEquals(1, results.get(2)[0]);
    }

    @Test
    public void cancelDeletesTheFileOnce() throws Exception {
        VoiceChat.startRecord(file.getPath(), 3);
        file.createNewFile();
        // The second cancel and the later stop add no result: there is exactly one, with code 3,
        // and the file is gone.
        VoiceChat.cancelRecord();
        VoiceChat.cancelRecord();
        VoiceChat.stopRecord();

        assertFalse(file.exists());
        assertEquals(1, results.size());
        assertEquals(3, results.get(0)[0]);
    }

    @Test
    public void playbackReportsPlayFinishUnlessStopped() {
        int[] finished = {0};
        VoiceChat.setOnPlayFinishListener(() -> finished[0]++);
        // MediaInfo(300, 0) gives this path a 300 ms duration with no preparation delay, so
        // playback completes within the 400 ms idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(300, 0));

        VoiceChat.startPlayAudio(file.getPath());
        idle(400);
        assertEquals(1, finished[0]);

        VoiceChat.startPlayAudio(file.getPath());
        // Stopping before the clock moves means completion never fires, so the count stays at 1.
        VoiceChat.stopPlayAudio();
        idle(400);
        assertEquals(1, finished[0]);
    }
}
