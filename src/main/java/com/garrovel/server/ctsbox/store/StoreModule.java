/*
 * Exposes a key-value store to React Native JavaScript under the name RnStoreModule. Each setter
 * passes its key and value straight to Store.Companion. Each getter reads with a fixed fallback
 * and hands the result to a JS callback rather than returning it. testPromise resolves a fixed
 * sample map through a Promise.
 */
package com.garrovel.server.ctsbox.store;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

public final class StoreModule extends ReactContextBaseJavaModule {

    public StoreModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RnStoreModule";
    }


    @ReactMethod
    public final void setBoolean(String key, boolean value) {
        Store.Companion.setBoolean(key, value);
    }

    @ReactMethod
    public final void getBoolean(String key, Callback successCallback) {
        // false is passed as the fallback value; the other getters likewise pass 0f, 0, 0L or an
        // empty string.
        boolean v = Store.Companion.getBoolean(key, false);
        successCallback.invoke(v);
    }


    @ReactMethod
    public final void setFloat(String key, float value) {
        Store.Companion.setFloat(key, value);
    }

    @ReactMethod
    public final void getFloat(String key, Callback successCallback) {
        float v = Store.Companion.getFloat(key, 0f);
        successCallback.invoke(v);
    }

    @ReactMethod
    public final void setInt(String key, int value) {
        Store.Companion.setInt(key, value);
    }

    @ReactMethod
    public final void getInt(String key, Callback successCallback) {
        int v = Store.Companion.getInt(key, 0);
        successCallback.invoke(v);
    }

    /**
     * The cast drops the fraction, truncating toward zero: 3.9 is stored as 3 and -3.9 as -3.
     * Values past the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE, and NaN becomes 0.
     */
    @ReactMethod
    public final void setLong(String key, double value) {
        // JS numbers reach native code as doubles; the bridge has no long parameter.
        Store.Companion.setLong(key, (long) value);
    }

    @ReactMethod
    public final void getLong(String key, Callback successCallback) {
        long v = Store.Companion.getLong(key, 0L);
        successCallback.invoke(v);
    }

    @ReactMethod
    public final void setString(String key, String value) {
        Store.Companion.setString(key, value);
    }

    @ReactMethod
    public final void getString(String key, Callback successCallback) {
        String v = Store.Companion.getString(key, "");
        successCallback.invoke(v);
    }


    @ReactMethod
    public final void testPromise(Promise promise) {
        // Resolves with {test: "aaaa", test2: "aaaa", array: [100]}. Any exception raised while
        // building the map rejects the promise instead, so the JS caller's await settles either
        // way.
        try {
            Log.i("StoreModule", "testPromise");
            WritableMap map = Arguments.createMap();
            map.putString("test", "aaaa");
            map.putString("test2", "aaaa");
            WritableArray array = Arguments.createArray();
            array.pushInt(100);
            map.putArray("array", array);
            promise.resolve(map);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }
}
