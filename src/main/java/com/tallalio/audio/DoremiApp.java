/*
 * Sets up process-wide state when the app starts: it builds the API, media and playlist
 * repositories and the call manager, then configures Google Analytics and passes the analytics
 * objects to the general exception handler. The tracker sits in a static field so activities can
 * send events through it. onTerminate tries to cancel the media service's notification before
 * shutting down.
 */
package com.tallalio.audio;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tallalio.audio.data.repository.ApiRepository;
import com.tallalio.audio.data.repository.MediaRepository;
import com.tallalio.audio.data.repository.PlaylistRepository;
import com.tallalio.audio.generic.helper.GeneralExceptionHandler;
import com.tallalio.audio.service.helper.CallManager;
import com.tallalio.audio.service.helper.MediaServiceConnector;

public class DoremiApp extends Application {

    /**
     * Both fields stay null until onCreate assigns them; DetailActivity sends its download events
     * through tracker.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    public void onCreate() {

        super.onCreate();

        /// Build Repositories
        ApiRepository.build(this);
        MediaRepository.build(this);
        PlaylistRepository.build(this);

        //// Build CallManager
        CallManager.build(this);

        analytics = GoogleAnalytics.getInstance(this);
        // Hits are dispatched every second, and dry run is off, so events are sent rather than
        // dropped on the device.
        analytics.setLocalDispatchPeriod(1);
        analytics.setDryRun(false);

        tracker = analytics.newTracker("UA-XXXXXXXX-X"); // Replace with actual tracker/property Id
        // Both analytics objects must be set before GeneralExceptionHandler.build further down,
        // which receives them.
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        /// Build GeneralExceptionHandler
        GeneralExceptionHandler.build(getApplicationContext(), analytics, tracker);

    }

    @Override
    public void onTerminate() {
        // Any exception while cancelling the notification is printed and swallowed, so
        // super.onTerminate still runs.
        try {
            MediaServiceConnector.getInstance().getService().cancelNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed only after super has attached the base context, and before
        // onCreate runs.
        MultiDex.install(this);
    }
}
