// Stand-in for the measurement SDK's entry point (not served here): made from the settings bundle,
// it gives the SDK that receives the events.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import measurement.MeasurementSdk;

public class r1_2 {
    private final MeasurementSdk sdk;

    private r1_2(Bundle settings) {
        sdk = new MeasurementSdk(settings);
    }

    public static r1_2 o(Context context, Bundle settings) {
        return new r1_2(settings);
    }

    public MeasurementSdk p() {
        return sdk;
    }
}
