package brirora.bongos;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/** Manages app open ads. */
public  class AppOpenAdManager implements LifecycleObserver,  Application.ActivityLifecycleCallbacks   {

    /**
     * Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
     */
    private long loadTime = 0;

    
    public String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    public String testAdUnitId = "ca-app-pub-3940256099942544/3419835294";

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    private final MyApplication app;

    public AppOpenAdManager(MyApplication m) {

        this.app = m;
        // Activity callbacks keep currentActivity pointing at the most recently started or resumed
        // activity.
        m.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }

   
    private AdRequest createAdRequest(){
        return  new AdRequest.Builder().build();
    }

    
    /** Check if ad was loaded less than n hours ago. */
    private boolean isLoadedWithin(long numHours) {
        // Example: an ad loaded 30 minutes ago gives 1,800,000 ms, under 3,600,000 for one hour,
        // so it is still valid.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return dateDifference < (numMilliSecondsPerHour * numHours);
    }
    
    public void saveAdShownTime(){
        long actualT = System.currentTimeMillis();
        // Writes the same "Preferencias" file and "tiempo_anuncio" key that onStart reads to space
        // ads apart.
        SharedPreferences perfs = currentActivity.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = perfs.edit();
        editor.putLong("tiempo_anuncio", actualT);
        // commit writes synchronously, so the time is stored before the next onStart reads it.
        editor.commit();
    }

    public void loadAd() {
        // Do not load an ad if an unused one is still valid.
        if (isAdAvailable()) {
            return;
        }

        // Each load replaces the previous callback; a failed load leaves appOpenAd null, so a
        // later show attempt loads again.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    /**
                     * Called when an app open ad has loaded.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        AppOpenAdManager.this.appOpenAd = ad;
                        // Load time that isAdAvailable uses to expire the ad after one hour.
                        AppOpenAdManager.this.loadTime = (new Date()).getTime();
                    }

                    /**
                     * Called when an app open ad has failed to load.
                     *
                     * @param loadAdError the error.
                     */
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                    }
                };
        AdRequest request = createAdRequest();
        AppOpenAd.load(
                this.app, adUnitId, request,
                loadCallback);
    }


    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {

        // An ad older than one hour counts as unavailable and is reloaded instead of shown.
        return appOpenAd != null && isLoadedWithin(1);
    }


    /** Shows the ad if one isn't already showing. */
    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {

            XylophoneActivity.loge("hay available");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            AppOpenAdManager.this.appOpenAd = null;
                            // isShowingAd is static, so this flag is shared by every manager
                            // instance.
                            AppOpenAdManager.isShowingAd = false;

                            // Starts loading the next ad as soon as this one is closed.
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {}

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Set once the ad is on screen, so another onStart in the meantime
                            // does not show a second one.
                            AppOpenAdManager.isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
            // Recorded when show is requested, not when the ad closes; onStart measures its gap
            // from this time.
            saveAdShownTime();


        } else {
            XylophoneActivity.loge("Can not show ad.");
            // No ad to show, so start a load that may be ready next time.
            loadAd();
        }
    }

    /** Check if ad is showing */
    private static boolean isShowingAd = false;

    private Activity currentActivity;

    @Override
    public void onActivityCreated(@NonNull  Activity activity,  Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted( Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed( Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull  Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull  Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull  Activity activity, @NonNull  Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull  Activity activity) {

        // Cleared when any activity is destroyed, whether or not it is the current one.
        currentActivity = null;


    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Show the ad (if available) when the app moves to foreground.
        
            SharedPreferences perfs = this.app.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
            Boolean is_premiun = perfs.getBoolean("premium", false);
            Long tiempo_anuncio = perfs.getLong("tiempo_anuncio", 0);
            // 45000 ms (45 s) is the gap used when no limit is stored.
            Long t_limite = perfs.getLong("t_sin_anuncios_final", 45000);
        // Example: last ad 60,000 ms ago against the 45,000 ms default passes; with no stored time
        // (0) the gap always passes.
        if(System.currentTimeMillis()-tiempo_anuncio> t_limite) {

                XylophoneActivity.loge("Deberia mostrar anuncio");

                showAdIfAvailable();

                //SI EL TIEMPO Actual no supera anteriorPausa por ms no deberia mostrar anuncio
            }





    }
}
