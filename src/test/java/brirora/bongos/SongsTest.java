/*
 * Tests playback of the bundled songs. Play opens a dialog listing little_star.bts and scale.bts
 * first. Picking scale.bts sounds notes 0 to 7 in order, at least 250 ms apart, and then leaves no
 * note in state 2, Play unchecked and Record enabled. Pressing Play again mid-song stops the rest
 * of the song and leaves playbackCount at 0.
 */
package brirora.bongos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SongsTest extends AppTest {
    @Test
    public void pickedBundledSongPlaysEachNoteInOrderWithItsGapsAndThenResetsTheButtons() {
        XylophoneActivity activity = start();
        activity.playButton.performClick();
        ListView songs = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(Arrays.asList("little_star.bts", "scale.bts"),
                Arrays.asList(songs.getItemAtPosition(0), songs.getItemAtPosition(1)));
        pick("scale.bts");
        List<Integer> order = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        // On each poll, the time at which a note's first playback is first seen is recorded. Polls
        // are about 20 ms apart, so the times are when a note was seen, not exactly when it
        // sounded.
        waitFor(() -> {
            for (int note = 0; note < 8; note++) {
                if (timesPlayed(activity, note) > 0 && !order.contains(note)) {
                    order.add(note);
                    times.add(System.currentTimeMillis());
                }
            }
            return activity.playbackCount == 1;
        });
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7), order);
        // Consecutive notes must be at least 250 ms apart as seen, so the eight notes take at
        // least 7 × 250 = 1750 ms.
        for (int i = 1; i < 8; i++) assertTrue(times.get(i) - times.get(i - 1) >= 250);
        // No note may be left with state 2 once the song has finished.
        for (int note = 0; note < 8; note++) assertNotEquals(2, activity.noteStates[note]);
        assertFalse(activity.playButton.isChecked());
        assertTrue(activity.recordButton.isEnabled());
    }

    @Test
    public void playPressedDuringPlaybackStopsIt() {
        XylophoneActivity activity = start();
        activity.playButton.performClick();
        pick("scale.bts");
        waitFor(() -> timesPlayed(activity, 1) == 1);
        activity.playButton.performClick();
        idle();
        int[] played = new int[8];
        // The counts are taken just after the stop, so any note that sounds later would change
        // them.
        for (int note = 0; note < 8; note++) played[note] = timesPlayed(activity, note);
        sleep(800);
        idle();
        for (int note = 0; note < 8; note++) assertEquals(played[note], timesPlayed(activity, note));
        // A stopped playback is not counted as a finished one.
        assertEquals(0, activity.playbackCount);
    }
}
