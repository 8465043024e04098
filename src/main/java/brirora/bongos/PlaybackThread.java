/*
 * Replays a recorded note sequence off the UI thread, keeping the recorded gaps between notes. The
 * first note's sound plays here directly, later notes go to the UI thread as PlayNoteRunnable, and
 * PlaybackFinishedRunnable restores the controls at the end.
 */
package brirora.bongos;

import java.util.ArrayList;

class PlaybackThread implements Runnable {
    final XylophoneActivity activity;
    final ArrayList<Long> times;
    final ArrayList<Integer> noteIds;
    PlaybackThread(XylophoneActivity activity, ArrayList<Long> times, ArrayList<Integer> noteIds) {
        this.activity = activity;
        this.times = times;
        this.noteIds = noteIds;
    }
    @Override
    public void run() {
        int iterations = 0;
        // iterations becomes 1 after the first pass, so the body runs once.
        while (iterations == 0) {
            int timingIndex = 0;
            long previousTime = times.get(timingIndex);
            long currentTime = System.currentTimeMillis();
            activity.soundPlayer.play(activity.soundIds[noteIds.get(0)]);
            activity.runOnUiThread(new PlayFirstNoteRunnable(this));
            timingIndex = 1;
            while (timingIndex < noteIds.size()) {
                // Gap example: times 1000, 1250 and 1700 wait 250 ms, then 450 ms, each measured
                // from when the previous note was dispatched.
                long nextTime = times.get(timingIndex);
                // espera activa hasta que toca la siguiente nota
                while (System.currentTimeMillis() - currentTime < (nextTime - previousTime)) {
                    // A stop or pause returns without posting PlaybackFinishedRunnable; the stop
                    // paths reset the controls themselves.
                    if (!activity.isPlaying || activity.paused)
                        return;
                }
                currentTime = System.currentTimeMillis();
                activity.runOnUiThread(new PlayNoteRunnable(this, timingIndex));
                timingIndex++;
                previousTime = nextTime;
            }
            iterations++;
            try {
                Thread.sleep(400);
            } catch (Exception ex) {
            }
        }
        activity.runOnUiThread(new PlaybackFinishedRunnable(this));
    }
}
