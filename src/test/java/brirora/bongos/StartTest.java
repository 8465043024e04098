/*
 * Checks that after the intro the main screen is up. The intro layout must be gone, and the eight
 * note views, Record, Play, back, forward and menu must appear in the printed view tree. Each
 * printed line gives the view's id entry name (or "-"), its class, the quoted text for a TextView,
 * and its width x height, for example "- FrameLayout 480x800".
 */
package brirora.bongos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** The start: launches the app, lets the intro pass and prints what the screen shows. */
public class StartTest extends AppTest {
    @Test
    public void showsTheMainScreenAfterTheIntro() {
        XylophoneActivity activity = start();
        // The banner is waited for so that its view is part of the print.
        waitFor(() -> activity.bannerContainer.getChildCount() == 1);
        StringBuilder screen = new StringBuilder();
        print(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
        assertEquals(View.GONE, activity.introLayout.getVisibility());
        for (String id : new String[]{"imageView_nota_1", "imageView_nota_2", "imageView_nota_3", "imageView_nota_4",
                "imageView_nota_5", "imageView_nota_6", "imageView_nota_7", "imageView_nota_8", "record_button",
                "play_button", "back_button", "forward_button", "action_menu"}) {
            // The trailing space ends the name, so "imageView_nota_1" cannot match inside a longer
            // name that starts the same way.
            assertTrue(id, screen.indexOf(id + " ") >= 0);
        }
    }

    private static void print(View view, StringBuilder screen) {
        // An invisible or gone view is left out together with all its children, so every checked
        // id must be visible down its whole branch.
        if (view.getVisibility() != View.VISIBLE) return;
        screen.append(view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId()))
                .append(' ').append(view.getClass().getSimpleName())
                .append(view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                .append(' ').append(view.getWidth()).append('x').append(view.getHeight()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), screen);
        }
    }
}
