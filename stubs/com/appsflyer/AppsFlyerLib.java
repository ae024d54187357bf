// Stand-in for AppsFlyer's SDK (an ad service, not rebuilt). No ad click leads to this device, so
// once tracking starts after init it reports the conversion data of an organic install, with the
// app's install time, once, on the main thread. The ids and events it is given go nowhere.
package com.appsflyer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private AppsFlyerConversionListener listener;
    private boolean stopped;
    private boolean reported;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * The dev key and context are ignored here, whereas AppsFlyer's init registers the key for its
     * reports.
     */
    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
        reported = false;
        return this;
    }

    public void setDebugLog(boolean debug) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectOaid(boolean collect) {
    }

    public void setAndroidIdData(String androidId) {
    }

    public void setImeiData(String imei) {
    }

    public void setOaidData(String oaid) {
    }

    public synchronized void stopTracking(boolean stop, Context context) {
        stopped = stop;
    }

    public synchronized void startTracking(Context context, String devKey) {
        if (stopped || reported || listener == null) {
            return;
        }
        reported = true;
        final Map<String, Object> conversionData = new HashMap<>();
        conversionData.put("af_status", "Organic");
        conversionData.put("is_first_launch", true);
        try {
            long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            conversionData.put("install_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(installTime)));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        final AppsFlyerConversionListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> target.onConversionDataSuccess(conversionData));
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }

    public void reportTrackSession(Context context) {
    }
}
