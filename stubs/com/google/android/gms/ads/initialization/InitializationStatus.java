// Stand-in for Google Mobile Ads' InitializationStatus: what the SDK's start reports.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
