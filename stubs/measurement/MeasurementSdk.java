// Stand-in for the measurement SDK (not served here): keeps the settings it was started with, with
// later changes of the data-collection default, and the events it receives, in order.
package measurement;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeasurementSdk {
    public final Bundle settings;
    public final List<Bundle> events = new CopyOnWriteArrayList<>();

    public MeasurementSdk(Bundle settings) {
        this.settings = settings;
    }

    /** Replaces the data-collection default in the settings. */
    public void setDataCollectionEnabled(boolean enabled) {
        settings.putBoolean("dataCollectionDefaultEnabled", enabled);
    }

    /** Stores the event as a bundle of its parameters plus its "origin" and "name". */
    public void logEvent(String origin, String name, Bundle params) {
        Bundle event = new Bundle(params);
        event.putString("origin", origin);
        event.putString("name", name);
        events.add(event);
    }
}
