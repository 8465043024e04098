/*
 * The Application class installs MultiDex, creates a single-thread executor and sets up ads.
 * initializeAds marks requests as child-directed and initializes MobileAds. Once that finishes, it
 * creates the AppOpenAdManager on the main thread and then runs the caller's callback.
 */
package brirora.bongos;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MyApplication extends Application {
    private static AppOpenAdManager appOpenAdManager;

    Executor executor;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so secondary dex files can be loaded before onCreate and
        // the rest of the app run.
        androidx.multidex.MultiDex.install(this);
    }

    /**
     * Tasks run one at a time in the order submitted, and executor is only set in onCreate, so
     * calling this earlier throws.
     */
    public void execute(Runnable r) {
        executor.execute(r);
    }

    public void initializeAds(final Runnable callback) {

        RequestConfiguration configuration =
                MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTagForChildDirectedTreatment(
                                RequestConfiguration
                                        .TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .build();
        // Set before initialize so the child-directed tag applies to every later request.
        MobileAds.setRequestConfiguration(configuration);
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        // Completion may arrive off the main thread, so posting here keeps the
                        // manager's lifecycle registration and the callback on the main thread.
                        new Handler(Looper.getMainLooper())
                                .post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                appOpenAdManager = new AppOpenAdManager(MyApplication.this);
                                                callback.run();
                                            }
                                        });
                    }
                });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        executor = Executors.newSingleThreadExecutor();

    }
}
