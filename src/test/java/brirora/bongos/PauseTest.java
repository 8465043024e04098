/*
 * Checks what leaving the screen does. Pausing ends a recording, and resuming drops the recorded
 * notes, resets both buttons and keeps the same SoundPlayer. Pausing during playback of scale.bts
 * stops the notes still to come and leaves playbackCount at 0.
 */
package brirora.bongos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

public class PauseTest extends AppTest {
    @Test
    public void leavingEndsTheRecordingAndComingBackDropsItAndResetsTheButtons() {
        XylophoneActivity activity = start();
        SoundPlayer sounds = activity.soundPlayer;
        activity.recordButton.performClick();
        touch(activity, MotionEvent.ACTION_DOWN, 1);
        controller.pause();
        assertFalse(activity.isRecording);
        controller.resume();
        assertTrue(activity.recording.instrumentos.isEmpty());
        assertFalse(activity.recordButton.isChecked());
        assertTrue(activity.recordButton.isEnabled());
        assertTrue(activity.playButton.isEnabled());
        // The same SoundPlayer instance means the sounds are not loaded again on resume.
        assertSame(sounds, activity.soundPlayer);
    }

    @Test
    public void leavingEndsThePlayback() {
        XylophoneActivity activity = start();
        activity.playButton.performClick();
        pick("scale.bts");
        waitFor(() -> timesPlayed(activity, 0) == 1);
        controller.pause();
        // Waiting 800 ms of real time and then running the main looper gives any note still
        // scheduled the chance to sound.
        sleep(800);
        idle();
        assertTrue(timesPlayed(activity, 3) == 0 && activity.playbackCount == 0);
    }
}
