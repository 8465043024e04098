/*
 * Drives the action menu popup and the song dialogs it opens. Load song lists only saved .bts
 * files and plays the one picked. Remove song deletes the picked file and shows a toast. Both show
 * a toast when nothing is saved, and Load song also does when a recording is running. An
 * ActionMenu calls its dismiss callback when it is closed without a pick, but not when an item is
 * clicked. Saved songs are made by copying the bundled music/scale.bts asset into the app's files
 * directory.
 */
package brirora.bongos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;

public class MenuTest extends AppTest {
    /** Opens the menu with its button and clicks the item with the given title. */
    static void menu(XylophoneActivity activity, String item) {
        activity.findViewById(R.id.action_menu).performClick();
        // The menu is a PopupWindow, found as the latest one shown through the application's
        // shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup items = popup.getContentView().findViewById(R.id.tracks);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView title = items.getChildAt(i).findViewById(R.id.tv_title);
            // Rows without a tv_title are skipped, and every row whose title matches is clicked.
            if (title != null && item.equals(title.getText().toString())) items.getChildAt(i).performClick();
        }
        idle();
    }

    static void saveSong(XylophoneActivity activity, String name) throws Exception {
        try (InputStream in = activity.getAssets().open("music/scale.bts");
             OutputStream out = activity.openFileOutput(name, 0)) {
            in.transferTo(out);
        }
    }

    @Test
    public void loadSongListsTheSavedSongsAndPlaysThePickedOne() throws Exception {
        XylophoneActivity activity = start();
        saveSong(activity, "mine.bts");
        // notes.txt has the same content as a valid song, so a count of 1 shows the list is
        // filtered by file name, not by content.
        saveSong(activity, "notes.txt");
        menu(activity, "Load song");
        ListView songs = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, songs.getCount());
        pick("mine.bts");
        // playbackCount reaching 1 marks the end of the song, after which each of the eight notes
        // of the scale must have sounded exactly once.
        waitFor(() -> activity.playbackCount == 1);
        for (int note = 0; note < 8; note++) assertEquals(1, timesPlayed(activity, note));
    }

    @Test
    public void removeSongDeletesThePickedSavedSong() throws Exception {
        XylophoneActivity activity = start();
        saveSong(activity, "a.bts");
        saveSong(activity, "b.bts");
        menu(activity, "Remove song");
        pick("a.bts");
        // Only b.bts is left, so the pick removed a.bts and nothing else.
        assertArrayEquals(new String[]{"b.bts"}, activity.fileList());
        assertEquals("Song deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutSavedSongsOrWhileRecordingTheMenuSaysSo() {
        XylophoneActivity activity = start();
        menu(activity, "Remove song");
        assertEquals("No saved songs", ShadowToast.getTextOfLatestToast());
        // The toast is reset so the next check cannot pass on the previous toast, which has the
        // same text.
        ShadowToast.reset();
        menu(activity, "Load song");
        assertEquals("No saved songs", ShadowToast.getTextOfLatestToast());
        // This click turns recording on, so Load song must refuse with a different message.
        activity.recordButton.performClick();
        menu(activity, "Load song");
        assertEquals("Stop recording first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingWithoutAPickReachesTheDismissCallbackAndAPickDoesNot() {
        XylophoneActivity activity = start();
        int[] dismissed = {0};
        ActionMenu menu = new ActionMenu(activity, 1);
        menu.addItem(new ActionItem(7, "Seven", null));
        menu.setDismissCallback(() -> dismissed[0]++);
        View anchor = activity.findViewById(R.id.action_menu);
        menu.showAt(anchor);
        // Closing without a pick calls the callback once.
        menu.dismiss();
        assertEquals(1, dismissed[0]);
        menu.showAt(anchor);
        ((ViewGroup) menu.contentView.findViewById(R.id.tracks)).getChildAt(0).performClick();
        // The count is still 1, so closing through an item click does not call the callback.
        assertEquals(1, dismissed[0]);
    }
}
