/*
 * Application entry point that sets up shared singletons at process start and binds to a service
 * through GosServiceManager. onCreate logs the Do Not Disturb state, obtains the service manager
 * and preferences, loads country code state and initialises update notifications. It then binds
 * with a listener and finally reads analytics flags from the manifest metadata. When the bind
 * succeeds and event subscription works, syncGlobalData requests global data, stores it through
 * the preferences object, and on a background thread applies plugin feature accessibility from the
 * plugin catalogue.
 */
package com.samsung.android.game.obrevia;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import app.events.GosListener;
import app.obrevia.AnalyticsLogger;
import app.obrevia.ObreViaPrefs;
import app.update.UpdateNotificationController;

import gos.GosFeatures;
import gos.GosServiceManager;

import obrevia.plugin.PluginFeatureAccess;
import obrevia.plugin.PluginCatalogue;

import elsanor.CountryCodeManager;

public class ObreViaApplication extends Application {
    private static final String TAG = "ObreVia-ObreViaApplication";
    /**
     * Both are assigned in onCreate; sdkManager is null-checked at each use.
     */
    public GosServiceManager sdkManager;
    public ObreViaPrefs settingsManager;

    /**
     * Loads the plugin list synchronously, so it is run only from the thread started in
     * syncGlobalData rather than on the caller's thread.
     */
    private void applyFeatureAccessibility() {
        boolean success = PluginFeatureAccess.INSTANCE.applyAccessibleFeatures(getApplicationContext(), new PluginCatalogue(getApplicationContext()).getPluginItemsSync());
        Log.d(TAG, "setFeatureAccessibility success=" + success);
    }

    /**
     * Does nothing if the service manager is missing or the request returns null. Otherwise the
     * data is written first, and the accessibility pass starts only after that, on a new thread
     * for each call.
     */
    public final void syncGlobalData() {
        if (this.sdkManager != null) {
            String data = this.sdkManager.requestData("get_global_data", null);
            if (data != null) {
                GosFeatures.INSTANCE.writeGlobalData(data, this.settingsManager);
                Log.d(TAG, "setFeatureAccessibility start");
                new Thread(() -> applyFeatureAccessibility()).start();
            }
        }
    }

    public final void initializeAnalytics() {
        try {
            // Without PackageManager.GET_META_DATA metaData is not populated. Both
            // collection flags default to false when the key is absent.
            Bundle metaData = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA).metaData;
            AnalyticsLogger.INSTANCE.setAnalyticsEnabled(metaData.getBoolean("firebase_analytics_collection_enabled", false));
            AnalyticsLogger.INSTANCE.setCrashlyticsEnabled(metaData.getBoolean("firebase_crashlytics_collection_enabled", false));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "initializeAnalytics: ", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // zen_mode defaults to 0 when unset, and any nonzero value is logged as DnD.
        String dndStatus = Settings.Global.getInt(getContentResolver(), "zen_mode", 0) == 0 ? "not DnD" : "DnD";
        Log.i(TAG, "Starting ObreVia version 5.1.05");
        Log.i(TAG, "DnD status: " + dndStatus);
        // These must be set before the callback below runs, since onBindSuccess reads sdkManager
        // and syncGlobalData passes settingsManager on.
        this.sdkManager = GosServiceManager.getInstance(getApplicationContext());
        this.settingsManager = ObreViaPrefs.getInstance(getApplicationContext());
        CountryCodeManager.loadState(getApplicationContext());
        UpdateNotificationController.initialize(getApplicationContext());
        // On a successful bind the listener syncs data once and then unregisters itself; if
        // subscribing fails, it stays registered and only logs.
        GosListener callback = new GosListener() {
            @Override
            public void onBindSuccess() {
                Log.d(ObreViaApplication.TAG, "onBind success ");
                if (ObreViaApplication.this.sdkManager != null && ObreViaApplication.this.sdkManager.subscribeEvents()) {
                    ObreViaApplication.this.syncGlobalData();
                    ObreViaApplication.this.sdkManager.unregisterListener(this);
                } else {
                    Log.e(ObreViaApplication.TAG, "onBindSuccess: unable to subscribe");
                }
            }

            @Override
            public void onBindFail() {
                Log.e(ObreViaApplication.TAG, "onBind Fail");
            }

            @Override
            public void onCriticalError(String errorCode) {
                Log.e(ObreViaApplication.TAG, "onCriticalError: Application" + errorCode);
                Toast.makeText(ObreViaApplication.this.getApplicationContext(), "Unable to run: " + errorCode, Toast.LENGTH_LONG).show();
                // A critical error ends the whole process with status 1 right after queuing the
                // toast.
                System.exit(1);
            }

            @Override
            public void onBindDisconnect() {
                Log.d(ObreViaApplication.TAG, "onBindDisconnect");
            }
        };
        // Without a service manager no bind is attempted and no global data sync happens, but
        // analytics setup below still runs.
        if (this.sdkManager != null) {
            this.sdkManager.bind(this, callback);
        }
        initializeAnalytics();
    }

    @Override
    public void onLowMemory() {
        Log.i(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.i(TAG, "onTrimMemory level=" + level);
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
