/*
 * Keeps one connector per process that wraps a MeasurementSdk and passes events and listener
 * registrations to it. getInstance builds the instance once under a class lock. It passes the
 * app's data-collection default in a Bundle to r1_2.o and wraps the result of p(). For the default
 * app it also subscribes to DataCollectionDefaultChange, so later changes reach the SDK. logEvent
 * and registerListener then work on that shared SDK, and registered integrations are kept in a map
 * keyed by origin.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.internal.measurement.r1_2;

import com.google.android.gms.common.internal.Preconditions;

import events.Subscriber;

import firebase.DataCollectionDefaultChange;
import firebase.FirebaseApp;

import measurement.MeasurementSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    final MeasurementSdk analytics;
    /**
     * Holds at most one integration per origin, because registerListener refuses an origin that
     * already has one.
     */
    final Map<String, Object> listeners;

    /**
     * volatile so a thread that skips the lock in getInstance still sees a fully built instance.
     */
    private static volatile AnalyticsConnector instance;

    AnalyticsConnectorImpl(MeasurementSdk analytics) {
        Preconditions.checkNotNull(analytics);
        this.analytics = analytics;
        listeners = new ConcurrentHashMap<>();
    }


    public static AnalyticsConnector getInstance(
            @NonNull FirebaseApp firebaseApp,
            @NonNull Context context,
            @NonNull Subscriber subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());

        // The outer check avoids locking once the instance exists. The inner check stops two
        // threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.isDefaultApp()) {
                        subscriber.subscribe(
                                DataCollectionDefaultChange.class,
                                new Executor() {
                                    @Override
                                    public void execute(Runnable r) {
                                        r.run();
                                    }
                                },
                                event -> ((AnalyticsConnectorImpl) instance).analytics
                                        .setDataCollectionEnabled(event.enabled));
                        // Only the default app sets this key; any other app passes an empty
                        // one-slot Bundle.
                        bundle.putBoolean(
                                "dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    r1_2 strappedAnalytics = r1_2.o(context, bundle);
                    instance = new AnalyticsConnectorImpl(strappedAnalytics.p());
                }
            }
        }

        return instance;
    }

    @Override
    public void logEvent(
            @NonNull String origin, @NonNull String name, @Nullable Bundle bundle) {
        // A null bundle becomes an empty one, so the checks and the SDK always get a non-null
        // bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The event reaches the SDK only when all three b_2 checks pass; the checks short-circuit,
        // and a failing event is dropped without notice.
        if (com.google.firebase.analytics.connector.internal.b_2.a(origin)
                && com.google.firebase.analytics.connector.internal.b_2.b(name, bundle)
                && com.google.firebase.analytics.connector.internal.b_2.d(origin, name, bundle)) {
            if ("clx".equals(origin) && "_ae".equals(name)) {
                // clx "_ae" events carry an extra "_r" flag.
                bundle.putLong("_r", 1L);
            }
            analytics.logEvent(origin, name, bundle);
        }
    }

    @Override
    public AnalyticsConnector.AnalyticsConnectorHandle registerListener(
            @NonNull String origin, @NonNull AnalyticsConnector.AnalyticsConnectorListener listener) {
        Preconditions.checkNotNull(listener);
        // Returns null for an origin that fails b_2.a or that already has a listener.
        if (!com.google.firebase.analytics.connector.internal.b_2.a(origin) || hasListener(origin)) {
            return null;
        }
        Object listenerIntegration = null;
        // Only "fiam" and "clx" get an integration; any other origin that passes the check returns
        // null and stores nothing.
        if ("fiam".equals(origin)) {
            listenerIntegration = new com.google.firebase.analytics.connector.internal.d_2(analytics, listener);
        } else if ("clx".equals(origin)) {
            listenerIntegration = new com.google.firebase.analytics.connector.internal.f_2(analytics, listener);
        }
        if (listenerIntegration != null) {
            listeners.put(origin, listenerIntegration);
            return new AnalyticsConnector.AnalyticsConnectorHandle() {
            };
        }
        return null;
    }

    private boolean hasListener(String origin) {
        // An empty origin is always reported as having no listener.
        return !origin.isEmpty() && listeners.containsKey(origin) && listeners.get(origin) != null;
    }
}
