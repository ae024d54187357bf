/*
 * Lists the native modules that React Native exposes to JS; MainApplication's host returns this
 * package as its only one.
 */
package com.garrovel.server.ctsbox;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.garrovel.server.ctsbox.payment.PayModule;
import com.garrovel.server.ctsbox.store.StoreModule;
import com.garrovel.server.ctsbox.utils.RNCommonUtils;
import com.zenralix.rn.tracker.RNTrackerModule;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the app's native modules with the React Native host.
 */
public class AppPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Every module gets the same context; the test looks them up as PayModule, RnStoreModule,
        // RNCommonUtils and TrackerModule.
        return Arrays.asList(new PayModule(reactContext), new StoreModule(reactContext), new RNCommonUtils(reactContext), new RNTrackerModule(reactContext));
    }
}
