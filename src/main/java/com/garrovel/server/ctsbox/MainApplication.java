/*
 * Sets a static application context that the Companion helpers of this and other classes read,
 * supplies React Native with AppPackage, and starts the tracker and attribution. That start waits
 * for the privacy policy. If the policy was accepted before, onCreate runs it; otherwise
 * initAfterPolicyAccepted must be called once the user accepts. Companion methods used before
 * onCreate see a null context.
 */
package com.garrovel.server.ctsbox;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.garrovel.server.ctsbox.utils.PolicyPrefs;
import com.zenralix.attribute.AttributionManager;
import com.zenralix.tracker.Tracker;

import java.util.Collections;
import java.util.List;

public final class MainApplication extends Application implements ReactApplication {
    public static final Companion Companion = new Companion();
    /**
     * Set once in onCreate, then read by getContext, getMetaData and initAfterPolicyAccepted.
     */
    private static Context context;

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.singletonList(new AppPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the policy check, because initAfterPolicyAccepted reads it.
        context = this;
        // Once the policy was accepted, later starts init at once.
        if (!PolicyPrefs.Companion.shouldShowPolicy(this)) {
            Companion.initAfterPolicyAccepted();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final Context getContext() {
            return MainApplication.context;
        }

        /**
         * A setting from the manifest's meta-data, or null when it has none.
         */
        public final String getMetaData(String name) {
            try {
                Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                // An absent key, or a value that is not a string, gives null as well.
                return metaData == null ? null : metaData.getString(name);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        public final void initAfterPolicyAccepted() {
            // The tracker starts first because trackJson drops events while its context is null,
            // so an attribution_failure reported during attribution init would otherwise be lost.
            Tracker.init(context, getMetaData("TRACKER_URL"));
            AttributionManager.setKeys(getMetaData("APPSFLYER_DEV_KEY"), getMetaData("ATTRIBUTION_URL"));
            // Any attribution init error is only logged, which leaves the tracker running and lets
            // onCreate finish.
            try {
                AttributionManager.init(context, getMetaData("ATTRIBUTION_TYPE"), new AppAttributionCallback(context));
            } catch (Exception e) {
                Log.e("MainApplication", "attribution init failed", e);
            }
        }
    }
}
