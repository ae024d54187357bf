/*
 * Keeps the two flags in the private "privacy_policy" preferences file. A missing key reads as
 * true, so a new install or cleared data counts as restricted until a setter stores false.
 * PolicyStateManager lifts both flags.
 */
package com.zenralix.matrix;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which device ids may be read. Both are restricted until the app lifts them, and the choice is
 * persisted.
 */
public final class PrivacyPolicy {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE);
    }

    public static boolean isRestricted(Context context) {
        return prefs(context).getBoolean("restricted", true);
    }

    public static boolean isAndroidIdRestricted(Context context) {
        return prefs(context).getBoolean("android_id_restricted", true);
    }

    public static void setRestricted(Context context, boolean restricted) {
        // apply writes to memory now and to disk later; a read right after already sees the new
        // value.
        prefs(context).edit().putBoolean("restricted", restricted).apply();
    }

    public static void setAndroidIdRestricted(Context context, boolean restricted) {
        prefs(context).edit().putBoolean("android_id_restricted", restricted).apply();
    }
}
