/*
 * Builds a new ClientInfo message on each call from the app's package info and the Build fields.
 */
package com.zenralix.matrix;

import android.content.Context;
import android.os.Build;

import com.zenralix.attribute.nano.AttributeProto;

public final class DeviceInfo {
    /**
     * The app and the device that a request comes from.
     */
    public static AttributeProto.ClientInfo getClientInfo(Context context) {
        // Throws IllegalStateException when the package info cannot be read.
        AppInfo appInfo = AppInfo.get(context);
        AttributeProto.ClientInfo clientInfo = new AttributeProto.ClientInfo();
        clientInfo.packageName = context.getPackageName();
        clientInfo.versionName = appInfo.getVersionName();
        clientInfo.versionCode = appInfo.getVersionCode();
        // A human-readable release such as "13", while sdkInt holds the API level such as 33.
        clientInfo.osVersion = Build.VERSION.RELEASE;
        clientInfo.sdkInt = Build.VERSION.SDK_INT;
        clientInfo.brand = Build.BRAND;
        clientInfo.model = Build.MODEL;
        return clientInfo;
    }
}
