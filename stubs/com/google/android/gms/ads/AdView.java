// Stand-in for Google Mobile Ads' banner view: a blank view; a load reports
// success to its listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private AdRequest loadedRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Always succeeds, even with no unit id or size set; the real AdView throws then.
     */
    public void loadAd(final AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadedRequest = request;
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    /** A banner is collapsible when its request asked for it with the "collapsible" extra. */
    public boolean isCollapsible() {
        return loadedRequest != null && loadedRequest.getNetworkExtrasBundle(AdMobAdapter.class) != null
                && loadedRequest.getNetworkExtrasBundle(AdMobAdapter.class).containsKey("collapsible");
    }
}
