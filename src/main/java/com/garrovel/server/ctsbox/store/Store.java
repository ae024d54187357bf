/*
 * All reads and writes go to one private preferences file named "store", through a Companion with
 * no state of its own. Setters use apply, so they return before the disk write, yet a read right
 * after still sees the value. A getter returns defValue for a missing key; reading a key stored
 * under another type throws ClassCastException.
 */
package com.garrovel.server.ctsbox.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrovel.server.ctsbox.MainApplication;

/**
 * Typed key/value storage for JS, persisted in the app's SharedPreferences.
 */
public final class Store {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        private SharedPreferences getPrefs() {
            // Looked up on each call, so it needs MainApplication's context to be set.
            return MainApplication.Companion.getContext().getSharedPreferences("store", Context.MODE_PRIVATE);
        }

        public final void setBoolean(String key, boolean value) {
            getPrefs().edit().putBoolean(key, value).apply();
        }

        public final boolean getBoolean(String key, boolean defValue) {
            return getPrefs().getBoolean(key, defValue);
        }

        public final void setFloat(String key, float value) {
            getPrefs().edit().putFloat(key, value).apply();
        }

        public final float getFloat(String key, float defValue) {
            return getPrefs().getFloat(key, defValue);
        }

        public final void setInt(String key, int value) {
            getPrefs().edit().putInt(key, value).apply();
        }

        public final int getInt(String key, int defValue) {
            return getPrefs().getInt(key, defValue);
        }

        public final void setLong(String key, long value) {
            getPrefs().edit().putLong(key, value).apply();
        }

        public final long getLong(String key, long defValue) {
            // All 64 bits are kept, so 1L << 40 = 1099511627776 comes back exact.
            return getPrefs().getLong(key, defValue);
        }

        public final void setString(String key, String value) {
            // A null value removes the key, so the next getString returns defValue.
            getPrefs().edit().putString(key, value).apply();
        }

        public final String getString(String key, String defValue) {
            return getPrefs().getString(key, defValue);
        }
    }
}
