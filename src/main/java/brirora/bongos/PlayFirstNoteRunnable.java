/*
 * Shows the press animation and overlay highlight for a playback's first note on the UI thread;
 * PlaybackThread has already played that note's sound.
 */
package brirora.bongos;

class PlayFirstNoteRunnable implements Runnable {
    final PlaybackThread playbackThread;
    PlayFirstNoteRunnable(PlaybackThread playbackThread) {
        this.playbackThread = playbackThread;
    }
    @Override
    public void run() {
        playbackThread.activity.noteViews[playbackThread.noteIds.get(0)].startAnimation(playbackThread.activity.pressAnimation);
        playbackThread.activity.overlay.highlightNote(playbackThread.noteIds.get(0));
    }
}
