/*
 * Reads the running app's PackageInfo fresh on each get and exposes its version name and code.
 */
package com.zenralix.matrix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's own package info.
 */
public final class AppInfo {
    private final PackageInfo packageInfo;

    private AppInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public static AppInfo get(Context context) {
        try {
            // Flags 0 ask for no extra parts, such as activities or signatures.
            return new AppInfo(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            // Unchecked, so callers need no try.
            throw new IllegalStateException(e);
        }
    }

    public String getVersionName() {
        return packageInfo.versionName;
    }

    public int getVersionCode() {
        return packageInfo.versionCode;
    }
}
