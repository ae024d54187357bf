/*
 * Asks Google Play services for the advertising id through IdService and reuses OaidClient.Info as
 * the result. Unlike OaidClient, it never returns null.
 */
package com.zenralix.matrix.identifier;

import android.content.Context;
import android.content.Intent;

/**
 * The advertising id from Google Play services.
 */
public final class GaidClient {
    /**
     * Blocks up to timeoutMillis; the id is "" when the device gives none.
     */
    public static OaidClient.Info fetch(Context context, long timeoutMillis) throws Exception {
        // Setting the package makes the intent explicit, which bindService requires for services.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        String id = IdService.readId(context, intent, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService", timeoutMillis);
        return new OaidClient.Info(id == null ? "" : id);
    }
}
