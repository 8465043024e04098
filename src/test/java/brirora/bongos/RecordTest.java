/*
 * Tests recording and saving. recordThreeNotes turns Record on, taps notes 0, 2 and 4 with 30 ms
 * pauses, and turns Record off. Saving writes a Java-serialized Fichero, holding the note indices
 * and their recorded times, to the files directory as the dialog's name plus ".bts". An empty
 * recording shows a toast and no dialog, a name with a slash fails with a toast, and Cancel writes
 * nothing. nameField finds the dialog's text field by a depth-first search through its views.
 */
package brirora.bongos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;

public class RecordTest extends AppTest {
    /** Records notes 1, 3 and 5 and turns Record off: the save dialog is then open. */
    static AlertDialog recordThreeNotes(XylophoneActivity activity) {
        activity.recordButton.performClick();
        // Background music must be playing while Record is on.
        assertTrue(activity.backgroundMusic.isPlaying());
        for (int note : new int[]{0, 2, 4}) {
            touch(activity, MotionEvent.ACTION_DOWN, note);
            touch(activity, MotionEvent.ACTION_UP, note);
            // The pauses make the recorded times grow: two gaps of at least 30 ms each give a
            // spread of at least 60 between the first and third note.
            sleep(30);
        }
        activity.recordButton.performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void recordedNotesAreSavedUnderTheDateAndTimeNameAndReadBack() throws Exception {
        XylophoneActivity activity = start();
        AlertDialog dialog = recordThreeNotes(activity);
        EditText name = nameField(dialog.getWindow().getDecorView());
        // The default name is eight digits, an underscore and six digits.
        assertTrue(name.getText().toString().matches("\\d{8}_\\d{6}"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Song saved", ShadowToast.getTextOfLatestToast());
        // The file name is the text of the field with ".bts" appended.
        File saved = new File(activity.getFilesDir(), name.getText() + ".bts");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved))) {
            Fichero song = (Fichero) in.readObject();
            assertEquals(Arrays.asList(0, 2, 4), song.instrumentos);
            assertEquals(activity.recording.tiempos_grabados, song.tiempos_grabados);
            // Worked from the pauses: 30 + 30 gives at least 60 between the times of the first and
            // third notes.
            assertTrue(song.tiempos_grabados.get(2) - song.tiempos_grabados.get(0) >= 60);
        }
    }

    @Test
    public void nothingIsSavedForAnEmptyRecordingABadNameOrCancel() {
        XylophoneActivity activity = start();
        activity.recordButton.performClick();
        activity.recordButton.performClick();
        assertEquals("Nothing was recorded", ShadowToast.getTextOfLatestToast());
        // No dialog has been shown in this test yet, so null shows that the empty recording opened
        // none.
        assertNull(ShadowDialog.getLatestDialog());

        AlertDialog dialog = recordThreeNotes(activity);
        nameField(dialog.getWindow().getDecorView()).setText("a/b");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A name containing "a/b" makes the save fail with this toast instead of writing a file.
        assertEquals("The song could not be saved", ShadowToast.getTextOfLatestToast());

        recordThreeNotes(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // No files at all shows that neither the failed save nor Cancel left anything behind.
        assertEquals(0, activity.fileList().length);
    }

    static EditText nameField(View view) {
        if (view instanceof EditText) return (EditText) view;
        // Views that are not groups skip the loop. The first EditText found depth-first is
        // returned, or null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText field = nameField(((ViewGroup) view).getChildAt(i));
            if (field != null) return field;
        }
        return null;
    }
}
