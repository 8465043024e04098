package brirora.bongos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Does the host's part: starts the app as Android would, lets its threads and timers run, and stops it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Indexed by note, 0 to 7, as used by timesPlayed.
     */
    static final int[] NOTE_SOUNDS = {R.raw.nota_do, R.raw.nota_re, R.raw.nota_mi, R.raw.nota_fa,
            R.raw.nota_sol, R.raw.nota_la, R.raw.nota_si, R.raw.nota_do2};

    ActivityController<XylophoneActivity> controller;

    ActivityController<XylophoneActivity> launch() {
        // Once for the app, as the host does: a start after stop() launches the same app again.
        if (controller == null) Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Gives every media source 1000 ms and no prepare delay, so that media players created by
        // the app can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() runs create, start, postCreate and resume, and makes the activity visible.
        return controller = Robolectric.buildActivity(XylophoneActivity.class).setup();
    }

    /** Launches the app and waits for the intro to end and the sounds to load. */
    XylophoneActivity start() {
        XylophoneActivity activity = launch().get();
        waitFor(() -> activity.ready && activity.soundPlayer != null && !activity.loading);
        return activity;
    }

    /**
     * Leaves the screen, so that the process goes to the background, and ends the app's ad manager as
     * the end of its process would: the next test's app starts afresh.
     */
    @After
    public void stop() throws Exception {
        if (controller != null) controller.pause().stop();
        // Lets the delayed process stop reach its observers before the manager is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Field manager = MyApplication.class.getDeclaredField("appOpenAdManager");
        manager.setAccessible(true);
        // ProcessLifecycleOwner lasts for the process, so an old manager would otherwise still
        // hear the next app's starts and stops.
        if (manager.get(null) != null) ProcessLifecycleOwner.get().getLifecycle().removeObserver((LifecycleObserver) manager.get(null));
        manager.set(null, null);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier condition) {
        // Wall time, because sounds load off the main thread; idle() only runs main-looper tasks
        // that are due.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            sleep(20);
        }
        // Runs whatever the last step posted.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Sends a touch to the notes: action and, for each finger (pointer id = index), the note under it or -1 for outside. */
    static void touch(XylophoneActivity activity, int action, int... notes) {
        View frame = activity.findViewById(R.id.frame_notas);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[notes.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[notes.length];
        for (int i = 0; i < notes.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            View note = notes[i] < 0 ? null : activity.noteViews[notes[i]];
            // A note's centre, from getX and getY relative to its parent; (1, 1) is taken as a
            // point on no note.
            coords[i].x = note == null ? 1 : note.getX() + note.getWidth() / 2f;
            coords[i].y = note == null ? 1 : note.getY() + note.getHeight() / 2f;
        }
        long now = SystemClock.uptimeMillis();
        // Pointer count, then metaState 0, buttonState 0, precisions 1, deviceId 0, edgeFlags 0,
        // source 0, flags 0.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, action, notes.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    static int timesPlayed(XylophoneActivity activity, int note) {
        return shadowOf(activity.soundPlayer.soundPool).getResourcePlaybacks(NOTE_SOUNDS[note]).size();
    }

    /** Picks the item with the given text in the latest dialog's list, as a finger would. */
    static void pick(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog may be either an AppCompat or a platform AlertDialog.
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks every item whose text matches, passing no view.
            if (item.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        idle();
    }
}
