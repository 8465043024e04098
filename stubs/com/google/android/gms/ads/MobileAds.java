// Stand-in for Google Mobile Ads' MobileAds (the ads SDK is not served here): keeps the request
// configuration and reports its start as complete.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Reports at once, unlike Google Mobile Ads' asynchronous start.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
