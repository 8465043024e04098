/*
 * Tests the app's ads through the AppTest helpers. After launch, a banner AdView sits in the
 * banner container at bannerHeightPx. Leaving the app and coming back records an app-open ad time
 * in the "Preferencias" preferences, and a second return soon after leaves that time unchanged.
 * The banner request asks for a collapsible banner only from the second launch on.
 */
package brirora.bongos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class AdsTest extends AppTest {
    /** Starts the app and waits for the banner to load. */
    XylophoneActivity startWithBanner() {
        XylophoneActivity activity = start();
        // waitFor keeps running the main looper until the banner view has been added.
        waitFor(() -> activity.bannerContainer.getChildCount() == 1);
        return activity;
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, and this opens the app's own "Preferencias" file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferencias", 0);
    }

    /** Sends the app to the background and brings it back, as switching to another app would. */
    void backAndForth() {
        controller.pause().stop();
        // ProcessLifecycleOwner reports the move to the background only after a short delay, so
        // the clock is advanced 1 s before the app comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.start().resume();
        idle();
    }

    @Test
    public void bannerIsPlacedAfterConsentAndAnAppOpenAdShowsAtMostOnceIn45s() {
        XylophoneActivity activity = startWithBanner();
        assertTrue(activity.bannerContainer.getChildAt(0) instanceof AdView);
        assertTrue(activity.bannerHeightPx > 0);
        assertEquals(activity.bannerHeightPx, activity.bannerContainer.getHeight());

        // This is taken before the return, so a time stored during the return must be at least
        // this value.
        long before = System.currentTimeMillis();
        backAndForth();
        long shown = prefs().getLong("tiempo_anuncio", 0);
        assertTrue(shown >= before);
        backAndForth();
        // An unchanged stored time means this second return showed no new ad.
        assertEquals(shown, prefs().getLong("tiempo_anuncio", 0));
    }

    @Test
    public void bannerIsAskedAsCollapsibleFromTheSecondLaunchOn() throws Exception {
        // stop() ends the first run, and the next start launches again with the same preferences.
        // isCollapsible reads the extras of the request the banner loaded.
        assertFalse(((AdView) startWithBanner().bannerContainer.getChildAt(0)).isCollapsible());
        stop();
        assertTrue(((AdView) startWithBanner().bannerContainer.getChildAt(0)).isCollapsible());
    }
}
