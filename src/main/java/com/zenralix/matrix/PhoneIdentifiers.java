/*
 * Each call fetches the TelephonyManager again and reads IMEIs by slot index. The lint warnings
 * are suppressed, so a missing permission shows only at run time, as a SecurityException from the
 * platform.
 */
package com.zenralix.matrix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * IMEIs from the TelephonyManager; the caller holds READ_PHONE_STATE. Each gives "" when the slot
 * has none.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public final class PhoneIdentifiers {
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String imei) {
        return imei == null ? "" : imei;
    }

    public static String getImei(Context context) {
        // Reads the default slot chosen by the platform.
        return orEmpty(telephony(context).getImei());
    }

    public static String getPrimaryImei(Context context) {
        return orEmpty(telephony(context).getImei(0));
    }

    public static String getSecondaryImei(Context context) {
        return orEmpty(telephony(context).getImei(1));
    }

    /**
     * The IMEIs of all slots that have one, comma-separated.
     */
    public static String getAllImeis(Context context) {
        TelephonyManager telephony = telephony(context);
        StringBuilder imeis = new StringBuilder();
        // Slots run from 0 to getPhoneCount() - 1; with no slots the result is "".
        for (int slot = 0; slot < telephony.getPhoneCount(); slot++) {
            String imei = telephony.getImei(slot);
            if (imei != null && !imei.isEmpty()) {
                // The comma goes only before entries after the first. Slot 0 empty and slot 1
                // "222" give "222"; "111" and "222" give "111,222".
                imeis.append(imeis.length() == 0 ? "" : ",").append(imei);
            }
        }
        return imeis.toString();
    }
}
