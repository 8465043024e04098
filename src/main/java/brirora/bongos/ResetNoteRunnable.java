/*
 * Runs on its own thread for each highlight: it waits 400 ms, sets the note's state to 0, then
 * posts InvalidateOverlayRunnable so the UI thread repaints and clears the oval.
 */
package brirora.bongos;

import android.os.SystemClock;

class ResetNoteRunnable implements Runnable {
    final int noteIndex;
    final XylophoneActivity.NoteOverlayView overlay;
    ResetNoteRunnable(XylophoneActivity.NoteOverlayView overlay, int noteIndex) {
        this.overlay = overlay;
        this.noteIndex = noteIndex;
    }

    @Override
    public void run() {
        SystemClock.sleep(400);
        XylophoneActivity activity = overlay.outerActivity();
        activity.noteStates[noteIndex] = 0;
        activity.runOnUiThread(new InvalidateOverlayRunnable(this));
    }
}
