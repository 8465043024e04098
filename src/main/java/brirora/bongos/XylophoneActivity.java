/*
 * Runs the xylophone screen: eight note images whose touches play a sound, animate the image and
 * flash an oval on a full-screen overlay, while recording appends each note index with its
 * wall-clock time. Playback deserializes a song from app files or the music assets into playback
 * and hands copies of its lists to PlaybackThread. Hit boxes and overlay geometry are built after
 * the first layout, the background choice and a launch counter persist in shared preferences, and
 * ads start only once the consent flow allows them.
 */
package brirora.bongos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Serves as the click listener for the record, play, back and forward buttons through onClick;
 * other views get their own listeners.
 */
public class XylophoneActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    MyApplication app;
    /**
     * Sizes the per-note arrays and bounds the loops in findNoteAt and layoutNoteRects; onCreate
     * fills noteViews with exactly eight views, so this count and that list must change together.
     */
    static int noteCount = 8;
    ToggleButton recordButton, playButton;
    MediaPlayer backgroundMusic;

    Fichero recording, playback;
    /**
     * Volatile because other threads touch them: the sound loading thread writes loading, and
     * PlaybackThread polls paused in its wait loop.
     */
    volatile boolean loading, paused = false;
    /**
     * Stays false until the intro timer fires about 3000 ms after onCreate; handleNoteTouch
     * ignores touches until then.
     */
    Boolean ready = false;
    SoundPlayer soundPlayer;
    Button nextButton, prevButton;
    /**
     * Volatile since PlaybackThread polls it; setting it false makes a running playback return at
     * its next check.
     */
    volatile Boolean isPlaying = false;
    /**
     * playAfterRecord remembers whether play was enabled when recording began, so ending the
     * recording re-enables it only in that case.
     */
    Boolean isRecording = false, playAfterRecord = false;
    ImageView[] noteViews = new ImageView[noteCount];
    /**
     * Incremented only by PlaybackFinishedRunnable, so stopped or paused playbacks are not
     * counted.
     */
    int playbackCount = 0;

    /**
     * Reference image geometry, captured once by layoutNoteRects; a refWidth of 0 means it has not
     * been read yet.
     */
    int refWidth, refHeight, refX, refY;
    ImageView referenceImage;
    FrameLayout backgroundLayout;
    /**
     * onClick wraps backgroundIndex within 0 to backgroundCount - 1, and onResume uses the stored
     * value directly as an index.
     */
    int backgroundIndex = 0, backgroundCount = 2;
    int[] backgroundIds;
    /**
     * Overlay drawing cells stacked over the reference image; separate from noteRects, which hold
     * the touch hit boxes.
     */
    NoteCell[] noteCells = new NoteCell[noteCount];

    int[] soundIds = new int[noteCount];

    private FirebaseAnalytics analyticsFirebase;
    /**
     * Overlay state per note: 2 from the constructor draws nothing, 1 draws the highlight, 0 asks
     * onDraw for one clearing pass after which it becomes -1. Written from the UI thread and from
     * ResetNoteRunnable threads.
     */
    int[] noteStates;
    NoteOverlayView overlay;

    LinearLayout introLayout;
    Animation pressAnimation;
    /**
     * Oval bounds per note, allocated by the overlay constructor but filled by layoutNoteRects;
     * onDraw skips drawing while the first entry is still null.
     */
    RectF[] noteBounds;
    /**
     * Touch hit boxes from each note view's getX/getY, which are positions within its parent,
     * compared against the coordinates the frame_notas touch listener receives.
     */
    HitBox[] noteRects = new HitBox[noteCount];
    AdSize adSize;
    FrameLayout bannerContainer;
    private ConsentInformation consentInfo;
    /**
     * Height reserved for bannerContainer in onCreate; 0 when no ad size could be computed.
     */
    int bannerHeightPx;
    AdView bannerAd;
    /**
     * Length of noteBounds and noteStates and the bound of the onDraw loop; layoutNoteRects writes
     * noteBounds up to noteCount, so this must not be smaller.
     */
    int visibleNotes = 8;
    /**
     * Read from preferences and incremented in onResume, saved in onPause; loadBannerAd asks for a
     * collapsible banner once it exceeds 1.
     */
    int launchCount = 0;
    private Handler handler = new Handler();
    /**
     * Note currently under each pointer id, or -1; handleNoteTouch uses it so a finger resting or
     * moving within one note does not replay it. Has 20 slots, indexed by pointer id.
     */
    int[] pointerNotes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Runs layoutNoteRects on the UI thread when executed.
     */
    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            XylophoneActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutNoteRects();
                }
            });
        }
    };

    /**
     * Debug logging under one fixed tag, used for touch, ad and consent traces.
     */
    public static void loge(String mensaje) {
        Log.d("AAA", mensaje);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cast requires the application object to be a MyApplication; it is taken before
        // super.onCreate.
        app = (MyApplication) getApplicationContext();
        super.onCreate(savedInstanceState);
        // Computed before setContentView so the banner container can be given its height a few
        // lines below.
        adSize = getBannerAdSize();
        if (adSize != null)
            bannerHeightPx = adSize.getHeightInPixels(this);
        else
            bannerHeightPx = 0;
        // Gets the analytics instance through app.execute, then returns to the UI thread to start
        // the consent flow, which leads to initAds.
        app.execute(new Runnable() {
            @Override
            public void run() {
                analyticsFirebase = FirebaseAnalytics.getInstance(XylophoneActivity.this);
                XylophoneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initConsent(false);
                    }
                });
            }
        });
        setContentView(R.layout.activity_main);

        introLayout = findViewById(R.id.intro_layout);
        pressAnimation = AnimationUtils.loadAnimation(this, R.anim.animacion_pulsa);
        bannerContainer = findViewById(R.id.bannerContainer);
        ViewGroup.LayoutParams lp = bannerContainer.getLayoutParams();
        lp.height = bannerHeightPx;
        bannerContainer.setLayoutParams(lp);
        // After 3000 ms the timer thread posts to the UI thread to hide the intro and set ready;
        // the ready = false below runs long before that.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                XylophoneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        introLayout.setVisibility(View.GONE);
                        ready = true;
                    }
                });
            }
        }, 3000);
        ready = false;
        // Releases any earlier player before replacing it; onDestroy releases the last one.
        if (backgroundMusic != null) backgroundMusic.release();
        backgroundMusic = MediaPlayer.create(this, R.raw.circus);
        // Hardware volume keys then adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        recordButton = findViewById(R.id.record_button);
        recordButton.setOnClickListener(this);
        playButton = findViewById(R.id.play_button);
        playButton.setOnClickListener(this);
        noteViews[0] = findViewById(R.id.imageView_nota_1);
        noteViews[1] = findViewById(R.id.imageView_nota_2);
        noteViews[2] = findViewById(R.id.imageView_nota_3);
        noteViews[3] = findViewById(R.id.imageView_nota_4);
        noteViews[4] = findViewById(R.id.imageView_nota_5);
        noteViews[5] = findViewById(R.id.imageView_nota_6);
        noteViews[6] = findViewById(R.id.imageView_nota_7);
        noteViews[7] = findViewById(R.id.imageView_nota_8);
        LinearLayout contenedorNotas = findViewById(R.id.frame_notas);
        // All note touches go through the container rather than the individual images, so
        // multi-touch and sliding between notes are handled in one place.
        contenedorNotas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleNoteTouch(v, event);
            }
        });
        // The overlay constructor allocates noteBounds and noteStates, so it must exist before the
        // layout listener below calls layoutNoteRects; addContentView places it over the whole
        // layout.
        overlay = new NoteOverlayView(this);
        addContentView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        referenceImage = findViewById(R.id.ref_image);
        backgroundLayout = findViewById(R.id.fondo_layout);
        // Waits for the first layout pass, when views have real positions and sizes, then builds
        // hit boxes and overlay geometry; the listener removes itself so later layouts do not
        // rebuild them.
        noteViews[7].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                noteViews[7].getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutNoteRects();
            }
        });
        prevButton = findViewById(R.id.back_button);
        prevButton.setOnClickListener(this);
        nextButton = findViewById(R.id.forward_button);
        nextButton.setOnClickListener(this);
        // Two drawables to match backgroundCount; the back and forward buttons cycle through them.
        backgroundIds = new int[backgroundCount];
        backgroundIds[0] = R.drawable.fondo1;
        backgroundIds[1] = R.drawable.fondo2;
        // recording collects taps while the record button is on; playback holds the song loaded
        // for the play button.
        recording = new Fichero();
        playback = new Fichero();
    }
    /**
     * Frees soundPlayer and backgroundMusic, each only if it was created.
     */
    @Override
    protected void onDestroy() {
        if (soundPlayer != null) soundPlayer.release();
        if (backgroundMusic != null) backgroundMusic.release();
        super.onDestroy();
    }
    /**
     * Makes ad setup a one-time step: initAds sets it, and initConsent(true) clears it so ads can
     * be set up again after the privacy form.
     */
    private final AtomicBoolean adsInitStarted = new AtomicBoolean(false);

    private void initAds() {
        loge("llamada a inciializa ads");
        // getAndSet lets only the first caller past this point; later calls return at once until
        // initConsent(true) clears the flag.
        if (adsInitStarted.getAndSet(true)) return;
        loge("continua inciializa ads");
        // Runs app.initializeAds through app.execute; its completion callback switches to the UI
        // thread to build the banner.
        app.execute(new Runnable() {
            @Override
            public void run() {
                app.initializeAds(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loge("carga Admob");
                                loadBannerAd();
                            }
                        });
                    }
                });
            }
        });
    }
    @Override
    protected void onPause() {
        // Setting paused and clearing isPlaying makes a running PlaybackThread return at its next
        // check; clearing isRecording ends recording without the save dialog.
        paused = true;
        isRecording = isPlaying = false;
        if (loading) loading = false;
        // Stores what onResume reads back at the next start.
        SharedPreferences.Editor editor = getSharedPreferences("Preferencias", MODE_PRIVATE).edit();
        editor.putInt("fondo_guardado", backgroundIndex);
        editor.putInt("ejecuciones", launchCount);
        // commit writes synchronously, so the values are stored before the activity finishes
        // pausing.
        editor.commit();
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume to keep the window fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SharedPreferences settings = getSharedPreferences("Preferencias", MODE_PRIVATE);
        Thread t;
        // Sounds load only once, on a separate thread; loadSounds itself assigns soundPlayer. An
        // exception is swallowed and leaves loading set.
        if (soundPlayer == null) {
            t = new Thread() {
                public void run() {
                    try {
                        loading = true;
                        loadSounds(0);
                        loading = false;
                    } catch (Exception e) {
                    }
                }
            };
            t.start();
        }
        // Only after a pause, not on the first resume after onCreate: record is unchecked and the
        // recording cleared.
        if (paused) {
            recordButton.setChecked(false);
            recording.clearRecordings();
        }
        isRecording = isPlaying = false;
        paused = false;
        recordButton.setEnabled(true);
        recordButton.setChecked(false);
        playButton.setEnabled(true);
        playButton.setChecked(false);
        // The stored index goes straight into backgroundIds, so it must be below backgroundCount;
        // it defaults to 0 on the first run.
        backgroundIndex = settings.getInt("fondo_guardado", 0);
        backgroundLayout.setBackgroundResource(backgroundIds[backgroundIndex]);
        launchCount = settings.getInt("ejecuciones", 0);
        // showMenu wires the action menu button anew on each resume.
        showMenu();
        // onPause stores the incremented count; loadBannerAd uses it to decide on a collapsible
        // banner.
        launchCount++;
    }
    /**
     * Releases any previous player and creates a new one; only juegoId 0 loads sounds, with
     * soundIds[i] belonging to noteViews[i]. Other ids leave the new player with the old soundIds.
     */
    void loadSounds(int juegoId) {
        if (soundPlayer != null) soundPlayer.release();
        soundPlayer = new SoundPlayer(getApplicationContext());
        if (juegoId == 0) {
            soundIds[0] = soundPlayer.load(R.raw.nota_do);
            soundIds[1] = soundPlayer.load(R.raw.nota_re);
            soundIds[2] = soundPlayer.load(R.raw.nota_mi);
            soundIds[3] = soundPlayer.load(R.raw.nota_fa);
            soundIds[4] = soundPlayer.load(R.raw.nota_sol);
            soundIds[5] = soundPlayer.load(R.raw.nota_la);
            soundIds[6] = soundPlayer.load(R.raw.nota_si);
            soundIds[7] = soundPlayer.load(R.raw.nota_do2);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.record_button:
                // Start recording: music starts, earlier taps are cleared, and play is disabled
                // until recording ends, remembering whether it was enabled before.
                if (!isRecording) {
                    backgroundMusic.start();
                    isRecording = true;
                    recording.instrumentos.clear();
                    recording.tiempos_grabados.clear();
                    if (playButton.isEnabled()) playAfterRecord = true;
                    else playAfterRecord = false;
                    playButton.setEnabled(false);
                } else {
                    // Stop recording. When the activity is paused it returns before saving and
                    // leaves play disabled; onResume re-enables it.
                    if (!isRecording) return;
                    isRecording = false;
                    if (paused) return;
                    // si no hay nada grabado, avisa
                    if (recording.instrumentos.size() == 0) {
                        Toast.makeText(getApplicationContext(), R.string.empty_mem_record, Toast.LENGTH_SHORT).show();
                        if (playAfterRecord)
                            playButton.setEnabled(true);
                        return;
                    }
                    // Same steps as finishRecording: music, save dialog, then play re-enabled if
                    // it was enabled before.
                    backgroundMusic.start();
                    recording.showSaveDialog(this);
                    if (playAfterRecord) playButton.setEnabled(true);
                }
                break;
            case R.id.play_button:
                // Start playback. With nothing loaded it opens the song picker instead and
                // unchecks the toggle; choosing a song reaches loadRecording, which clicks play
                // again after 500 ms.
                if (!isPlaying) {
                    if (playback.instrumentos.size() == 0) {//Si memrecordEmpty
                        showSongPicker();
                        playButton.setChecked(false);
                        return;
                    } else {
                        isPlaying = true;
                        recordButton.setEnabled(false);
                    }
                    // startPlayback copies the lists first, so clearRecordings on the next line
                    // cannot alter the sequence already handed to PlaybackThread.
                    startPlayback();
                    playback.clearRecordings();
                } else {
                    // Stop: the thread sees isPlaying false and returns without posting
                    // PlaybackFinishedRunnable, so record is re-enabled here.
                    isPlaying = false;
                    recordButton.setEnabled(true);
                }

                break;
            case R.id.back_button:
                // Wraps backwards: with two backgrounds, index 0 becomes -1 and then 1.
                backgroundIndex--;
                if (backgroundIndex == -1) backgroundIndex = backgroundCount - 1;
                backgroundLayout.setBackgroundResource(backgroundIds[backgroundIndex]);
                break;
            case R.id.forward_button:
                // Wraps forwards: index 1 becomes 2, which equals backgroundCount, so it becomes
                // 0.
                backgroundIndex++;
                if (backgroundIndex == backgroundCount) backgroundIndex = 0;
                backgroundLayout.setBackgroundResource(backgroundIds[backgroundIndex]);
                break;
        }
    }
    /**
     * Ends a non-empty recording the same way onClick does: music, save dialog, and play
     * re-enabled if it was enabled when recording began.
     */
    public void finishRecording() {
        backgroundMusic.start();
        recording.showSaveDialog(this);
        if (playAfterRecord) playButton.setEnabled(true);
    }
    /**
     * Each call starts a new thread with its own copies of the loaded times and note ids; onClick
     * calls it only when playback has notes, since PlaybackThread reads the first entry without a
     * check.
     */
    public void startPlayback() {
        ArrayList<Long> noteTiming = new ArrayList<Long>(playback.tiempos_grabados);
        ArrayList<Integer> noteSequence = new ArrayList<Integer>(playback.instrumentos);
        Thread playbackThread = new Thread(
                new PlaybackThread(this, noteTiming, noteSequence));
        playbackThread.start();
    }
    /**
     * Deserializes a Fichero from the stream, which try-with-resources closes, takes its two lists
     * into playback as they are, not as copies, then after 500 ms on another thread clicks play to
     * start it. On a read or class error the exception is printed and playback keeps its old
     * lists.
     */
    void loadRecording(ObjectInputStream objectInputStream) {
        try (objectInputStream) {
            Fichero entrada = (Fichero) objectInputStream.readObject();
            playback.instrumentos = entrada.instrumentos;
            playback.tiempos_grabados = entrada.tiempos_grabados;
            Thread backgroundAutoStart = new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(500);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playButton.performClick();
                        }
                    });
                }
            });
            backgroundAutoStart.start();
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * A note sounds, animates, highlights and, while recording, is logged with its wall-clock time
     * whenever a pointer lands on it or slides onto it, unless another pointer already covers that
     * note. pointerNotes carries the note under each pointer id from one event to the next.
     */
    private boolean handleNoteTouch(View v, MotionEvent event) {
        // Before the intro ends, returns false so the container does not take the gesture.
        if (!ready || noteRects == null) return false;
        // Masking drops the pointer index bits so multi-touch actions compare equal to the
        // constants.
        int actionType = event.getAction() & MotionEvent.ACTION_MASK;
        int pointerIndex = event.getActionIndex();
        // First finger: its note goes into pointerNotes[0]. Missing every note returns false,
        // declining the gesture.
        if (actionType == MotionEvent.ACTION_DOWN) {
            int touchedNote = findNoteAt((int) event.getX(pointerIndex), (int) event.getY(pointerIndex), false);
            if (touchedNote != -1) {
                soundPlayer.play(soundIds[touchedNote]);
                noteViews[touchedNote].startAnimation(pressAnimation);
                overlay.highlightNote(touchedNote);
                pointerNotes[0] = touchedNote;
                if (isRecording) {
                    recording.instrumentos.add(touchedNote);
                    recording.tiempos_grabados.add(System.currentTimeMillis());
                }
                return true;
            } else {
                return false;
            }
        } else if (actionType == MotionEvent.ACTION_POINTER_DOWN) {
            // Another finger: the count includes this pointer, so the note sounds only when it is
            // alone there. Example: a finger rests on note 3 and a second lands on 3, the count is
            // 2 and nothing plays, but its slot is still set to 3.
            int pointerId = event.getPointerId(pointerIndex);
            int touchedNote = findNoteAt((int) event.getX(pointerIndex), (int) event.getY(pointerIndex), false);
            if (touchedNote != -1) {
                int pointersOnSameNote = countPointersOnNote(event, touchedNote);
                if (pointersOnSameNote < 2) {
                    soundPlayer.play(soundIds[touchedNote]);
                    noteViews[touchedNote].startAnimation(pressAnimation);
                    overlay.highlightNote(touchedNote);
                    if (isRecording) {
                        recording.instrumentos.add(touchedNote);
                        recording.tiempos_grabados.add(System.currentTimeMillis());
                    }
                }
                pointerNotes[pointerId] = touchedNote;
                return true;
            } else {
                return false;
            }
        } else if (actionType == MotionEvent.ACTION_POINTER_UP) {
            // A lifted finger clears its slot only when it is lifted over a note.
            int pointerId = event.getPointerId(pointerIndex);
            int touchedNote = findNoteAt((int) event.getX(pointerIndex), (int) event.getY(pointerIndex), false);
            if (touchedNote != -1) {
                pointerNotes[pointerId] = -1;
            }
            return true;
        } else if (actionType == MotionEvent.ACTION_MOVE) {
            // Each pointer is checked; a note change sounds only if this pointer is the sole one
            // on the new note. Example: a finger slides from note 2 to note 3, its slot holds 2,
            // the count is 1, so note 3 plays and the slot becomes 3. Sliding off every note sets
            // -1, so coming back replays.
            for (int i = 0; i < event.getPointerCount(); i++) {
                int pointerId = event.getPointerId(i);
                int touchedNote = findNoteAt((int) event.getX(i), (int) event.getY(i), false);
                if (touchedNote != -1) {
                    if (touchedNote != pointerNotes[pointerId]) {
                        int pointersOnSameNote = countPointersOnNote(event, touchedNote);
                        if (pointersOnSameNote == 1) {
                            soundPlayer.play(soundIds[touchedNote]);
                            noteViews[touchedNote].startAnimation(pressAnimation);
                            overlay.highlightNote(touchedNote);
                            if (isRecording) {
                                recording.instrumentos.add(touchedNote);
                                recording.tiempos_grabados.add(System.currentTimeMillis());
                            }
                        }
                        pointerNotes[pointerId] = touchedNote;
                    }
                } else {
                    pointerNotes[pointerId] = -1;
                }
            }
            return true;
        } else if (actionType == MotionEvent.ACTION_UP) {
            // Last finger up: all slots reset, but only when it lifts over a note; returns false.
            int touchedNote = findNoteAt((int) event.getX(pointerIndex), (int) event.getY(pointerIndex), false);
            if (touchedNote != -1) {
                for (int i = 0; i < pointerNotes.length; i++) {
                    pointerNotes[i] = -1;
                }
            }
            return false;
        }
        // Other actions, such as cancel, are consumed without changes.
        return true;
    }
    /**
     * Full-screen view that draws only ovals over highlighted notes, driven by noteStates and
     * noteBounds in the activity.
     */
    public class NoteOverlayView extends View {
        Paint fillPaint, highlightPaint;
        int[] ringColors;
        int highlightColor = 0x44FF0000;
        int idleColor = 0x77FFD42A, pressedColor = 0x77FFFFFF, outlineColor = 0x443F4DFF;

        /**
         * Scratch rectangle reused for every partial invalidation; each writer runs on the UI
         * thread.
         */
        Rect dirtyRect;
        Canvas lastCanvas;

        /**
         * Allocates the activity's noteBounds and noteStates, setting every state to 2 so nothing
         * shows until a press. setWillNotDraw(false) makes the view call onDraw.
         */
        public NoteOverlayView(Context context) {
            super(context);
            noteBounds = new RectF[visibleNotes];
            ringColors = new int[]{outlineColor, pressedColor, pressedColor, pressedColor,
                    pressedColor, idleColor, idleColor, idleColor, outlineColor,
                    idleColor, idleColor};

            fillPaint = new Paint();
            // fillPaint has zero alpha, so the state 0 pass draws nothing visible; repainting the
            // invalidated area is what removes the highlight.
            fillPaint.setColor(0x00FFFFFF);
            highlightPaint = new Paint();
            dirtyRect = new Rect();
            noteStates = new int[visibleNotes];
            for (int i = 0; i < visibleNotes; i++) {
                noteStates[i] = 2;
            }
            setWillNotDraw(false);
        }
        /**
         * Posts the state change to the UI thread whatever thread calls it. Timeline: state 1 and
         * a repaint now, then a new ResetNoteRunnable thread sets 0 after 400 ms and repaints, and
         * onDraw turns it into -1.
         */
        public void highlightNote(final int noteIndex) {
            XylophoneActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noteStates[noteIndex] = 1;
                    noteBounds[noteIndex].roundOut(dirtyRect);
                    NoteOverlayView.this.invalidate(dirtyRect);
                }
            });
            Thread t = new Thread(new ResetNoteRunnable(this, noteIndex));
            t.start();
        }
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            lastCanvas = canvas;
            // Nothing to draw until layoutNoteRects has filled noteBounds.
            if (noteBounds[0] == null || canvas == null || highlightPaint == null)
                return;
            for (int index = 0; index < visibleNotes; index++) {
                int state = noteStates[index];
                // State 1 draws the highlight; state 0 draws once with fillPaint and then becomes
                // -1; states 2 and -1 draw nothing.
                if (state==1) {
                    highlightPaint.setColor(highlightColor);
                    canvas.drawOval(noteBounds[index], highlightPaint);
                } else if (state == 0) {
                    canvas.drawOval(noteBounds[index], fillPaint);
                    noteStates[index] = -1;
                }
            }
        }
        /**
         * Gives the top-level runnables access to the enclosing activity.
         */
        final XylophoneActivity outerActivity() {
            return XylophoneActivity.this;
        }
    }
    /**
     * Returns the first note, in index order, whose hit box contains the point, or -1. Needs
     * layoutNoteRects to have filled noteRects.
     */
    public int findNoteAt(int x, int y, boolean allowZero) {
        for (int index=0; index<noteCount; index++) {
            if (noteRects[index].contains(x, y)) {
                loge("X/Y "+x+"/"+y+"  y el cuadrado es "+noteRects[index].x+"/"+noteRects[index].y+"/"+noteRects[index].width+"/"+noteRects[index].height);
                return index;
            }
        }
        return -1;
    }
    /**
     * After 2500 ms, on the UI thread, replaces the banner container's content with a new AdView
     * at a freshly computed size and loads it. launchCount above 1 adds the collapsible extra: the
     * first launch reads 0 and onResume makes it 1, a plain banner; the next resume reads 1 and
     * makes it 2, collapsible.
     */
    void loadBannerAd() {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                XylophoneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerAd = new AdView(XylophoneActivity.this);
                        bannerAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                        loge("tamano anuncio es "+adSize);
                        bannerAd.setAdSize(getBannerAdSize());
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(bannerAd);
                        loge("Numero ejecuciones son "+launchCount);
                        AdRequest request;
                        if (launchCount > 1) {
                            loge("se pide colabsable");
                            Bundle extras = new Bundle();
                            extras.putString("collapsible", "top");
                            request = new AdRequest.Builder()
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                    .build();
                        } else {
                            request = new AdRequest.Builder().build();
                        }
                        // The listener only logs load failures and whether a loaded banner is
                        // collapsible; the other overrides just call super.
                        bannerAd.loadAd(request);
                        bannerAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                            }
                            @Override
                            public void onAdFailedToLoad(LoadAdError error) {
                                loge("BANNER error "+error.toString());
                                super.onAdFailedToLoad(error);
                            }
                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }
                            @Override
                            public void onAdLoaded() {
                                loge(String.format("The last loaded banner is %scollapsible.",
                                        bannerAd.isCollapsible() ? "" : "not "));
                                super.onAdLoaded();
                            }
                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                            }
                        });
                    }
                });
            }
        };
        timer.schedule(task, 2500);
    }
    /**
     * Anchored adaptive banner size from 88% of the window width in dp, using the window bounds
     * from API 30 on. Example: 1080 px at density 2.75 gives 950.4 px and 345 dp.
     */
    public AdSize getBannerAdSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float widthPixels = displayMetrics.widthPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            widthPixels = windowMetrics.getBounds().width();
        }
        float adWidthPixels = widthPixels * 0.88f;
        float density = displayMetrics.density;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Offers the files in the music assets folder as songs; refuses while recording and stops a
     * running playback first. The chosen file is opened and handed to loadRecording.
     */
    void showSongPicker() {
        if (isRecording) {
            Toast.makeText(getApplicationContext(), R.string.recording, Toast.LENGTH_SHORT).show();
            return;
        } else if (isPlaying) {
            isPlaying = false;
            playButton.setChecked(false);
        }
        String[] cancionesId = null;
        AssetManager assetManager = getResources().getAssets();
        try {
            cancionesId = assetManager.list("music");
        } catch (Exception e) {
        }
        if (cancionesId.length == 0) {
            Toast.makeText(getApplicationContext(), R.string.no_ficheros, Toast.LENGTH_SHORT).show();
            return;
        } else {
            final String[] canciones = cancionesId;
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(XylophoneActivity.this);
            builder.setTitle(R.string.play_song);
            builder.setItems(canciones, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // try-with-resources closes the asset stream; loadRecording also closes the
                    // object stream wrapped around it.
                    try (InputStream inputStream = getAssets().open("music/" + canciones[which])) {
                        ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
                        loadRecording(objectInputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.show();
            // Record is re-enabled as soon as the dialog shows.
            recordButton.setEnabled(true);
        }
    }
    /**
     * Two modes. With true, it clears adsInitStarted, shows the privacy options form and, once
     * that closes, reruns itself with false. With false, it updates the consent information, shows
     * the consent form if required, and starts ads when they are allowed.
     */
    public void initConsent(boolean initializeEvenIfDependenciesFailed) {
        consentInfo = UserMessagingPlatform.getConsentInformation(XylophoneActivity.this);
        ConsentRequestParameters requestParameters = new ConsentRequestParameters.Builder().build();
        if (initializeEvenIfDependenciesFailed) {
            adsInitStarted.set(false);
            UserMessagingPlatform.showPrivacyOptionsForm(this, formError -> {
                        initConsent(false);
                    }
            );
        } else {
            consentInfo.requestConsentInfoUpdate(this,
                    requestParameters,
                    () -> {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> {
                            if (formError != null) {
                                loge("mensaje de cmp" + String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                            }
                            if (consentInfo.canRequestAds())
                                initAds();
                        });
                    },
                    requestConsentError -> {
                        loge("Mensaje de CMP "+String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
                    });
            // canRequestAds is also checked right away, so ads can start without waiting for the
            // update; adsInitStarted keeps the callback's later call from repeating setup.
            if (consentInfo.canRequestAds())
                initAds();
        }
    }
    /**
     * Builds touch hit boxes from the note views' current positions, then overlay cells and oval
     * bounds from the reference image.
     */
    void layoutNoteRects() {
        for (int i = 0; i < noteViews.length; i++) {
            noteRects[i] = new HitBox((int)noteViews[i].getX(),
                    (int)noteViews[i].getY(),
                    noteViews[i].getWidth(), noteViews[i].getHeight(), 0);
        }
        // Reference geometry is captured on the first call only, so later calls reuse it.
        if (refWidth == 0) {
            refWidth = referenceImage.getWidth();
            refHeight = referenceImage.getHeight();
            refX = (int)referenceImage.getX();
            refY = (int)referenceImage.getY();
        }
        // las celdas se apilan hacia arriba desde la parte baja de la imagen de referencia
        for (int i = 0; i < noteCount; i++) {
            // Example with refX 0, refY 0, refWidth 400 and refHeight 1000: x 160, width 80,
            // height 115, and y 845 for note 0, 771 for note 1 and 697 for note 2, about 74 apart.
            noteCells[i] = new NoteCell(refX+(int) (refWidth*0.4f), refY+(int) (refHeight*0.84569734f)- (int) (i*0.5f/6.74f*refHeight),
                    (int) (refWidth*0.2), (int) (refHeight * 0.92f/noteCount));
        }
        for (int i = 0; i < noteCount; i++) {
            noteBounds[i] = new RectF();
            noteBounds[i].set(noteCells[i].x, noteCells[i].y, noteCells[i].x+noteCells[i].width, noteCells[i].y+noteCells[i].height);
        }
    }
    /**
     * Counts the pointers in the event, including the one being handled, whose position hits the
     * given note.
     */
    public int countPointersOnNote(MotionEvent event, int note) {
        int existingPointer = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            int currentNote = findNoteAt((int) event.getX(i), (int) event.getY(i), false);
            if(currentNote == note) {
                existingPointer++;
            }
        }
        return existingPointer;
    }
    /**
     * Builds the action menu with a load item (id 2) and a delete item (id 3) and makes the
     * action_menu button show it.
     */
    void showMenu() {
        ActionItem itemLoad = new ActionItem(2, getResources().getString(R.string.load_song), getResources().getDrawable(R.drawable.ic_audio_file_black_24dp));
        ActionItem itemDelete = new ActionItem(3, getResources().getString(R.string.remove_song), getResources().getDrawable(R.drawable.ic_delete_forever_black_24dp));
        ActionMenu quickAction = new ActionMenu(this, 0);
        quickAction.addItem(itemLoad);
        quickAction.addItem(itemDelete);
        quickAction.setItemClickListener(new ActionMenu.OnItemClickListener() {
            @Override
            public void onItemClick(ActionMenu source, int pos, int actionId) {
                // Load: refuses while recording and stops playback, then lists the app's private
                // files ending in .bts, counting them first and filling an array of that size
                // second, and offers them; a chosen file goes through loadRecording, whose click
                // on play starts it.
                if (actionId == 2) {
                    if (isRecording) {
                        Toast.makeText(getApplicationContext(), R.string.recording, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (isPlaying) {
                        isPlaying = false;
                        playButton.setChecked(false);
                        recordButton.setEnabled(true);
                    }
                    String[] files = fileList();
                    int btsCont = 0;
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].endsWith(".bts")) btsCont++;
                    }
                    final String[] btsFiles = new String[btsCont];
                    int j = 0;
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].endsWith(".bts")) {
                            btsFiles[j] = files[i];
                            j++;
                        }
                    }
                    if (btsCont == 0) {
                        Toast.makeText(getApplicationContext(), R.string.no_ficheros, Toast.LENGTH_SHORT).show();
                    } else {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(XylophoneActivity.this);
                        builder.setTitle(R.string.play_song);
                        builder.setItems(btsFiles, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try (FileInputStream filein = getApplicationContext().openFileInput(btsFiles[which])) {
                                    ObjectInputStream objectInputStream = new ObjectInputStream(filein);
                                    loadRecording(objectInputStream);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        builder.show();
                        recordButton.setEnabled(true);
                    }
                } else if (actionId == 3) {
                    // Delete: builds the same .bts list and deletes the chosen file, showing a
                    // toast only when deleteFile reports success.
                    String[] files = fileList();
                    int btsCont = 0;
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].endsWith(".bts")) btsCont++;
                    }
                    final String[] btsFiles = new String[btsCont];
                    int j = 0;
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].endsWith(".bts")) {
                            btsFiles[j] = files[i];
                            j++;
                        }
                    }
                    if (btsCont == 0) {
                        Toast.makeText(getApplicationContext(), R.string.no_ficheros, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(XylophoneActivity.this);
                        builder.setTitle(R.string.remove_song);
                        builder.setItems(btsFiles, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                boolean removed = deleteFile(btsFiles[which]);
                                if (removed)
                                    Toast.makeText(getApplicationContext(), R.string.deleted, Toast.LENGTH_SHORT).show();
                            }
                        });
                        builder.show();
                    }
                }
            }
        });
        quickAction.setDismissCallback(new ActionMenu.OnMenuDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        Button menu = findViewById(R.id.action_menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickAction.showAt(v);
            }
        });
    }
}
