/*
 * Fires one recorded note on the UI thread: press animation, sound and overlay highlight.
 * PlaybackThread builds one for each note after the first, once its wait ends.
 */
package brirora.bongos;

class PlayNoteRunnable implements Runnable {
    final int playbackIndex;
    final int noteId;
    final PlaybackThread playbackThread;

    PlayNoteRunnable(PlaybackThread playbackThread, final int playbackIndex) {
        this.playbackThread = playbackThread;
        this.playbackIndex = playbackIndex;
        // The note id is read when PlaybackThread builds the runnable, on that thread, not later
        // when the UI thread runs it.
        noteId = playbackThread.noteIds.get(playbackIndex);
    }
    @Override
    public void run() {
        XylophoneActivity activity = playbackThread.activity;
        activity.noteViews[noteId].startAnimation(activity.pressAnimation);
        activity.soundPlayer.play(activity.soundIds[noteId]);
        activity.overlay.highlightNote(noteId);
    }
}
