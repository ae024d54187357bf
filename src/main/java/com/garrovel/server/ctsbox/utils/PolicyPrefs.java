/*
 * Keeps a one-time flag in the private "splash" preferences file that records whether the policy
 * dialog was shown.
 */
package com.garrovel.server.ctsbox.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PolicyPrefs {
    public static final Companion Companion = new Companion();
    
    public static final class Companion {
        private Companion() {
        }
        
        public final boolean shouldShowPolicy(Context cxt) {
            SharedPreferences pref = cxt.getSharedPreferences("splash", Context.MODE_PRIVATE);
            // The flag defaults to false, so on a fresh install this returns true.
            return !pref.getBoolean("has_shown_policy", false);
        }
        
        public final void markPolicyShown(Context cxt) {
            SharedPreferences pref = cxt.getSharedPreferences("splash", Context.MODE_PRIVATE);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            pref.edit().putBoolean("has_shown_policy", true).apply();
        }
    }
}
