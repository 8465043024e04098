/*
 * Checks AnalyticsConnectorImpl through its getInstance factory: the instance is shared, it
 * subscribes once to data-collection default changes and passes them into its analytics settings,
 * logged events reach the analytics event list, and bad events and extra or unknown-origin
 * listeners are refused. The connector() helper hands in a fake Subscriber that records each
 * subscribed type and keeps the last handler in static fields, so a test can fire a change by
 * hand. Because the instance and these fields are shared, a test can see events and subscriptions
 * left by the other test.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import events.Subscriber;
import firebase.DataCollectionDefaultChange;
import firebase.FirebaseApp;

/**
 * Robolectric supplies the Application context and a working android.os.Bundle for these tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorImplTest {
    /** What the connector subscribed to, whichever test made it, and the handler that it gave. */
    static final List<Class<?>> subscribed = new ArrayList<>();
    static Subscriber.EventHandler<DataCollectionDefaultChange> onChange;

    static AnalyticsConnectorImpl connector() {
        // The cast reaches the analytics field, which the interface does not expose.
        return (AnalyticsConnectorImpl) AnalyticsConnectorImpl.getInstance(
                new FirebaseApp(FirebaseApp.DEFAULT_APP_NAME, true), RuntimeEnvironment.getApplication(),
                new Subscriber() {
                    @Override
                    public <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
                        subscribed.add(type);
                        // The raw cast drops the wildcard so the handler can be kept as a handler
                        // of DataCollectionDefaultChange and called directly later.
                        onChange = (EventHandler) handler;
                    }
                });
    }

    @Test
    public void oneConnectorForwardsEventsAndDataCollectionChangesToTheMeasurementSdk() {
        AnalyticsConnectorImpl connector = connector();
        // A second getInstance call must give back the same object and must not subscribe again,
        // which the single-element list on the next line checks.
        assertSame(connector, connector());
        assertEquals(Collections.singletonList(DataCollectionDefaultChange.class), subscribed);
        assertTrue(connector.analytics.settings.getBoolean("dataCollectionDefaultEnabled"));
        onChange.handle(new DataCollectionDefaultChange(false));
        // The default of true makes a missing key fail here instead of passing as false.
        assertFalse(connector.analytics.settings.getBoolean("dataCollectionDefaultEnabled", true));
        connector.logEvent("clx", "_ae", null);
        // The newest entry is taken because earlier tests may already have logged events to the
        // shared instance.
        Bundle event = connector.analytics.events.get(connector.analytics.events.size() - 1);
        assertEquals("_ae", event.getString("name"));
        // For this "clx" event, the stored bundle holds the name under "name" and a long "_r" of
        // 1.
        assertEquals(1L, event.getLong("_r"));
    }

    @Test
    public void invalidEventsAreDroppedAndListenersAreOnePerOriginForFiamAndClxOnly() {
        AnalyticsConnectorImpl connector = connector();
        // Only the count is compared, since the shared connector may already hold events from the
        // other test.
        int logged = connector.analytics.events.size();
        Bundle longText = new Bundle();
        // This text value is 101 characters long.
        longText.putString("text", "x".repeat(101));
        connector.logEvent("app", "1st_event", null);
        connector.logEvent("", "event", null);
        connector.logEvent("app", "event", longText);
        // A name that starts with a digit, an empty origin and an over-long parameter are each
        // dropped, so the count does not change.
        assertEquals(logged, connector.analytics.events.size());

        AnalyticsConnector.AnalyticsConnectorListener listener = new AnalyticsConnector.AnalyticsConnectorListener() {
        };
        assertNotNull(connector.registerListener("fiam", listener));
        // A second listener for an origin that already has one gives null instead of a handle.
        assertNull(connector.registerListener("fiam", listener));
        assertNotNull(connector.registerListener("clx", listener));
        // Only "fiam" and "clx" get handles, so any other origin gives null.
        assertNull(connector.registerListener("other", listener));
    }
}
