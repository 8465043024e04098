/*
 * Runs on the UI thread after ResetNoteRunnable has set a note's state to 0, repainting only that
 * note's rounded-out bounds so the overlay drops its highlight.
 */
package brirora.bongos;

class InvalidateOverlayRunnable implements Runnable {
    final ResetNoteRunnable reset;

    InvalidateOverlayRunnable(ResetNoteRunnable reset) {
        this.reset = reset;
    }

    @Override
    public void run() {
        XylophoneActivity.NoteOverlayView overlay = reset.overlay;
        XylophoneActivity activity = overlay.outerActivity();
        activity.noteBounds[reset.noteIndex].roundOut(overlay.dirtyRect);
        overlay.invalidate(overlay.dirtyRect);
    }
}
