/*
 * Tests touches on the notes using AppTest.touch, which sends a MotionEvent to the note frame with
 * each finger at the centre of a note or at (1,1) for outside. One finger plays the note, starts
 * pressAnimation on it and marks its oval for redraw, and the note's state drops to 0 or below no
 * sooner than 400 ms later. Touches before the app is ready, or outside the notes, play nothing. A
 * second finger on the same note does not play it again, and sliding onto another note plays that
 * note once.
 */
package brirora.bongos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;

public class TouchTest extends AppTest {
    @Test
    public void fingerOnNotePlaysItAnimatesItAndLightsItsOvalUntilAbout400msLater() {
        XylophoneActivity activity = start();
        // Before any touch, note 2 starts in state 2.
        assertEquals(2, activity.noteStates[2]);
        long touched = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, 2);
        assertEquals(1, timesPlayed(activity, 2));
        assertSame(activity.pressAnimation, activity.noteViews[2].getAnimation());
        Rect oval = new Rect();
        // roundOut turns the float oval into the smallest integer Rect that encloses it, and the
        // overlay's dirty rect must equal exactly that.
        activity.noteBounds[2].roundOut(oval);
        assertEquals(oval, activity.overlay.dirtyRect);
        waitFor(() -> activity.noteStates[2] <= 0);
        assertTrue(SystemClock.uptimeMillis() - touched >= 400);
    }

    @Test
    public void touchesOutsideTheNotesOrBeforeTheIntroEndsPlayNothing() {
        // The app is launched without waiting, so the intro is still showing when the touch
        // arrives.
        XylophoneActivity activity = launch().get();
        touch(activity, MotionEvent.ACTION_DOWN, 0);
        waitFor(() -> activity.ready && activity.soundPlayer != null && !activity.loading);
        // Note 0 still has no playback once the app is ready, so the early touch was dropped, not
        // queued.
        assertEquals(0, timesPlayed(activity, 0));
        touch(activity, MotionEvent.ACTION_DOWN, -1);
        for (int note = 0; note < 8; note++) assertEquals(0, timesPlayed(activity, note));
    }

    @Test
    public void severalFingersSoundEachNoteOnceAndSlidingSoundsTheNextNote() {
        XylophoneActivity activity = start();
        touch(activity, MotionEvent.ACTION_DOWN, 3);
        // The pointer index in the action bits says finger 1 went down, here on the same note 3 as
        // finger 0.
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, 3);
        assertEquals(1, timesPlayed(activity, 3));
        touch(activity, MotionEvent.ACTION_MOVE, 3, 4);
        // The same move is sent twice, and note 4 sounds only on the first, once finger 1 has
        // arrived on it.
        touch(activity, MotionEvent.ACTION_MOVE, 3, 4);
        assertEquals(1, timesPlayed(activity, 4));
        assertEquals(1, timesPlayed(activity, 3));
    }
}
