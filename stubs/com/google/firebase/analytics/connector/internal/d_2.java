// Stand-in for the analytics connector's "fiam" listener integration (not served here): ties a
// listener to the measurement SDK.
package com.google.firebase.analytics.connector.internal;

import app.analytics.AnalyticsConnector;
import measurement.MeasurementSdk;

public class d_2 {
    final MeasurementSdk sdk;
    final AnalyticsConnector.AnalyticsConnectorListener listener;

    public d_2(MeasurementSdk sdk, AnalyticsConnector.AnalyticsConnectorListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }
}
