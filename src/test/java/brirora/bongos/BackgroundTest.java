/*
 * Checks the background buttons. Forward and back cycle fondo1 and fondo2, wrapping in both
 * directions, and the last choice survives a relaunch.
 */
package brirora.bongos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class BackgroundTest extends AppTest {
    @Test
    public void backAndForwardCycleThroughTheBackgroundsWrappingBothWaysAndTheChoiceIsKept() throws Exception {
        XylophoneActivity activity = start();
        // The expected sequence: start on fondo1, next gives fondo2 and then fondo1, prev gives
        // fondo2 and then fondo1. One more next leaves fondo2, which stop() and start() must keep.
        int[] expected = {R.drawable.fondo1, R.drawable.fondo2, R.drawable.fondo1, R.drawable.fondo2, R.drawable.fondo1};
        for (int i = 0; i < expected.length; i++) {
            if (i == 1 || i == 2) activity.nextButton.performClick();
            if (i >= 3) activity.prevButton.performClick();
            assertEquals(expected[i], shadowOf(activity.backgroundLayout.getBackground()).getCreatedFromResId());
        }
        activity.nextButton.performClick();
        stop();
        assertEquals(R.drawable.fondo2, shadowOf(start().backgroundLayout.getBackground()).getCreatedFromResId());
    }
}
