package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Logs analytics events and registers one listener per origin.
 */
public interface AnalyticsConnector {
    void logEvent(@NonNull String origin, @NonNull String name, @Nullable Bundle params);

    /**
     * AnalyticsConnectorImpl gives null for a second registration on the same origin, and for
     * origins other than fiam and clx.
     */
    AnalyticsConnectorHandle registerListener(@NonNull String origin, @NonNull AnalyticsConnectorListener listener);

    /** Handle of a registered listener. */
    interface AnalyticsConnectorHandle {
    }

    /** Listener that a caller registers for an origin. */
    interface AnalyticsConnectorListener {
    }
}
