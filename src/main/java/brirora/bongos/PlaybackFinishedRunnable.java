/*
 * Restores the controls on the UI thread once PlaybackThread finishes a full pass, and counts that
 * completed playback in playbackCount.
 */
package brirora.bongos;

class PlaybackFinishedRunnable implements Runnable {
    final PlaybackThread thread;
    PlaybackFinishedRunnable(PlaybackThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.activity.isPlaying = false;
        thread.activity.playButton.setChecked(false);
        thread.activity.recordButton.setEnabled(true);
        thread.activity.playbackCount++;
    }
}
