/*
 * Holds a context and a timeout, and asks the device's open id service through IdService on each
 * fetch.
 */
package com.zenralix.matrix.identifier;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

/**
 * The open anonymous device id from the device's id service.
 */
public final class OaidClient {
    private final Context context;
    private final long timeoutMillis;

    public OaidClient(Context context, long timeout, TimeUnit unit) {
        this.context = context;
        // Converted once; for example, 2 SECONDS gives 2000.
        this.timeoutMillis = unit.toMillis(timeout);
    }

    /**
     * Blocks up to the timeout; null when the device gives no id.
     */
    public Info fetch() throws Exception {
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid");
        String id = IdService.readId(context, intent, "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", timeoutMillis);
        // Null also covers a missing service, a failed bind or a timeout.
        return id == null ? null : new Info(id);
    }

    public static final class Info {
        private final String id;

        /**
         * Package-private, so only this package, GaidClient included, creates Info.
         */
        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
