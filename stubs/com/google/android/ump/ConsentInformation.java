// Stand-in for the User Messaging Platform's consent information (the UMP SDK is not served here):
// a consent update always succeeds, and ads may be requested after it.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    private boolean canRequestAds;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // Always succeeds and allows ads, unlike UMP.
        canRequestAds = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return canRequestAds;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
