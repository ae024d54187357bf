/*
 * Connects the AppsFlyer SDK so that tracking starts only after an OAID lookup finishes or times
 * out, then reports device ids and conversion results to an AttributionCallback. The constructor
 * initialises AppsFlyer with its own id collection switched off, queues a 10-second timeout (what
 * 2) and starts a worker thread whose OAID result posts what 1 and cancels the timeout. All
 * handler messages run on the main looper, and the first of these two to arrive runs
 * handleGetOaid. handleGetOaid supplies ids by hand and starts tracking, then schedules
 * handleConversion, which restarts tracking every 2 seconds until a conversion callback sets
 * conversionReceived. Conversion data is stored in the "attribute_helper" preferences, and the
 * callback is told only when the media source changes.
 */
package com.zenralix.attribute;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.zenralix.matrix.PhoneIdentifiers;
import com.zenralix.matrix.identifier.OaidClient;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AppsFlyerAttribution {
	public static final String LOG_TAG = "b";
	/**
	 * Single instance created by init. saveAttributionIfChanged writes nothing while it is null.
	 */
	private static AppsFlyerAttribution instance;
	private final Context context;
	private final AttributionCallback callback;
	private final AppsFlyerLib appsFlyer;
	/**
	 * Set by either conversion callback. Once true, handleConversion returns at once and
	 * handleGetOaid schedules no retry.
	 */
	private boolean conversionReceived;
	/**
	 * Makes handleGetOaid run its body once, for whichever of the OAID result and the timeout
	 * comes first.
	 */
	private boolean oaidHandled;
	private final Handler handler;
	private final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
		@Override
		public void onAppOpenAttribution(Map<String, String> conversionData) {
		}

		@Override
		public void onAttributionFailure(String errorMessage) {
		}

		@Override
		public void onConversionDataFail(String errorMessage) {
			// A failure also counts as received, so the retry chain stops and the callback gets
			// onAttributionFailure.
			conversionReceived = true;
			callback.onAttributionFailure();
		}

		@Override
		public void onConversionDataSuccess(Map<String, Object> conversionData) {
			conversionReceived = true;
			// String.valueOf turns a missing key into the text "null", which is why isEmptyOrNull
			// also rejects that literal.
			String mediaSource = String.valueOf(conversionData.get("media_source"));
			String afStatus = String.valueOf(conversionData.get("af_status"));
			// Example: {af_status=Organic} with no media_source stores "Organic", while a
			// non-organic payload without media_source keeps "null".
			if (isEmptyOrNull(mediaSource) && "Organic".equalsIgnoreCase(afStatus)) {
				mediaSource = "Organic";
			}
			Object clickTime = conversionData.get("click_time");
			Object installTime = conversionData.get("install_time");
			// Repeated deliveries of the same media source are saved once and reach the callback
			// once.
			if (saveAttributionIfChanged(mediaSource, String.valueOf(clickTime), String.valueOf(installTime))) {
				callback.onConversionData(conversionData);
			}
		}
	};

	private AppsFlyerAttribution(Context context, AttributionCallback callback) {
		this.context = context;
		this.callback = callback;
		conversionReceived = false;
		// What codes: 1 means the OAID arrived (obj is the id), 2 is the OAID timeout, 3 collects
		// ids without an OAID, and 4 is a conversion retry with arg1 as its count.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						handleGetOaid((String) msg.obj);
						break;
					case 2:
						handleGetOaid(null);
						break;
					case 3:
						handleCollectImei();
						break;
					case 4:
						handleConversion(msg.arg1);
						break;
				}
			}
		};
		/* init appsFlyer sdk */
		appsFlyer = AppsFlyerLib.getInstance();
		appsFlyer.init(AttributionManager.appsFlyerDevKey, conversionListener, context);
		appsFlyer.setDebugLog(true);
		// Automatic collection is off, so the handler methods set Android ID, IMEI and OAID
		// explicitly once the OAID step ends.
		appsFlyer.setCollectAndroidID(false);
		appsFlyer.setCollectIMEI(false);
		appsFlyer.setCollectOaid(false);
		// If no OAID arrives within 10 s, this message runs handleGetOaid with null.
		handler.sendEmptyMessageDelayed(2, 10000);
		/* get oaid */
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a worker thread because fetch may block for up to 10 s. Exceptions
					// are swallowed, which leaves the timeout message to carry on.
					final OaidClient.Info adInfo = new OaidClient(context, 10000, TimeUnit.MILLISECONDS).fetch();
					if (adInfo != null) {
						handler.obtainMessage(1, adInfo.getId()).sendToTarget();
						// If the timeout has already run, the message posted above finds
						// oaidHandled set and its id is dropped.
						handler.removeMessages(2);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * Example: "", null and "NULL" count as empty, while "Organic" does not.
	 */
	private static boolean isEmptyOrNull(String value) {
		return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value);
	}

	/**
	 * Tries Secure settings, then System settings, then Build.SERIAL read by reflection. The
	 * result may still be null or empty if all three fail.
	 */
	private String getAndroidId() {
		String androidId = "";
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
		} catch (Exception ignored) {
		}
		if (TextUtils.isEmpty(androidId)) {
			try {
				androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
			} catch (Exception ignored) {
			}
		}
		// Null is checked as well as length, because a settings lookup may return null.
		if (androidId == null || androidId.length() == 0) {
			try {
				Field field = Build.class.getDeclaredField("SERIAL");
				field.setAccessible(true);
				androidId = (String) field.get(null);
			} catch (Exception ignored) {
			}
		}
		return androidId;
	}

	/**
	 * Tries the primary IMEI, then the secondary, then the first entry of the comma-separated
	 * list. Any Throwable returns what was found so far, possibly null.
	 */
	private String getImei() {
		String imei = null;
		try {
			imei = PhoneIdentifiers.getPrimaryImei(context);
			if (TextUtils.isEmpty(imei)) {
				imei = PhoneIdentifiers.getSecondaryImei(context);
			}
			if (TextUtils.isEmpty(imei)) {
				String[] imeis = PhoneIdentifiers.getAllImeis(context).split(",");
				if (imeis.length > 0) {
					imei = imeis[0];
				}
			}
		} catch (Throwable ignored) {
		}
		return imei;
	}

	private void handleCollectImei() {
		// Acts only when neither an OAID result nor the timeout is still queued, so it cannot run
		// alongside handleGetOaid's first pass.
		if (!handler.hasMessages(2) && !handler.hasMessages(1)) {
			appsFlyer.stopTracking(true, context);
			appsFlyer.stopTracking(false, context);
			String androidId = getAndroidId();
			// A null Android ID is not passed to AppsFlyer but is still put in the reported map.
			if (androidId != null) {
				appsFlyer.setAndroidIdData(androidId);
			}
			String imei = null;
			// From target SDK 23, READ_PHONE_STATE is a runtime permission, so IMEI is read only
			// once it is granted.
			if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
				if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
					imei = getImei();
					if (!TextUtils.isEmpty(imei)) {
						appsFlyer.setImeiData(getImei());
					}
				}
			} else {
				imei = getImei();
				if (!TextUtils.isEmpty(imei)) {
					appsFlyer.setImeiData(getImei());
				}
			}
			Map<String, String> ids = new HashMap<>();
			ids.put("android_id", androidId);
			ids.put("imei", imei);
			callback.reportIds(ids);
			appsFlyer.startTracking(context, AttributionManager.appsFlyerDevKey);
			appsFlyer.trackEvent(context, "start_appsflyer", null);
		}
	}

	/**
	 * Each run supplies the ids again, stops and restarts tracking, sends an event and schedules
	 * the next run 2 s later with retry plus one.
	 */
	private void handleConversion(int retry) {
		if(conversionReceived)return;
		appsFlyer.stopTracking(true, context);
		appsFlyer.stopTracking(false, context);
		String androidId = getAndroidId();
		if (androidId != null) {
			appsFlyer.setAndroidIdData(androidId);
		}
		String imei = null;
		if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
			if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
				imei = getImei();
				if (!TextUtils.isEmpty(imei)) {
					appsFlyer.setImeiData(getImei());
				}
			}
		} else {
			imei = getImei();
			if (!TextUtils.isEmpty(imei)) {
				appsFlyer.setImeiData(getImei());
			}
		}
		appsFlyer.startTracking(context, AttributionManager.appsFlyerDevKey);
		appsFlyer.trackEvent(context, "wait_for_conversion", null);
		// Example: the chain starts at retry 0 from handleGetOaid, so runs 0 to 9 happen, and run
		// 9 schedules nothing because 10 < 10 is false.
		if (retry + 1 < 10) {
			handler.sendMessageDelayed(handler.obtainMessage(4, retry + 1, 0), 2 * 1000);
		}
	}

	/**
	 * oaid is null when the lookup timed out. Null map values are passed to reportIds as they are.
	 * Only the first call runs, so an OAID that arrives after the timeout is dropped.
	 */
	private void handleGetOaid(String oaid) {
		if (oaidHandled) return;
		oaidHandled = true;
		// An empty OAID is kept from AppsFlyer but still reported to the callback as it is.
		if (!TextUtils.isEmpty(oaid)) {
			appsFlyer.setOaidData(oaid);
		}
		String androidId = getAndroidId();
		if (androidId != null) {
			appsFlyer.setAndroidIdData(androidId);
		}
		String imei = null;
		if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
			if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
				imei = getImei();
				if (!TextUtils.isEmpty(imei)) {
					appsFlyer.setImeiData(getImei());
				}
			}
		} else {
			imei = getImei();
			if (!TextUtils.isEmpty(imei)) {
				appsFlyer.setImeiData(getImei());
			}
		}
		Map<String, String> ids = new HashMap<>();
		ids.put("oaid", oaid);
		ids.put("android_id", androidId);
		ids.put("imei", imei);
		callback.reportIds(ids);
		appsFlyer.startTracking(context, AttributionManager.appsFlyerDevKey);
		appsFlyer.reportTrackSession(context);
		appsFlyer.trackEvent(context, "start_appsflyer", null);
		// Starts the retry chain with arg1 0 after 4 s, unless a conversion callback has already
		// fired.
		if (!conversionReceived) {
			handler.sendEmptyMessageDelayed(4, 4000);
		}
	}

	/**
	 * Stores the application context, so the singleton never keeps an Activity. Only the first
	 * call creates the instance, and later callbacks are ignored.
	 */
	synchronized static public void init(Context context, AttributionCallback callback) {
		if (instance == null) {
			instance = new AppsFlyerAttribution(context.getApplicationContext(), callback);
		}
	}

	/**
	 * Compares the new source with the stored media_source. On a change it writes source, click
	 * and install time with three separate apply calls and returns true. Null against null counts
	 * as equal, so "Organic" followed by "Organic" returns false.
	 */
	public boolean saveAttributionIfChanged(String mediaSource, String clickTime, String installTime) {
		boolean notify = false;
		if (instance != null) {
			SharedPreferences prefs = context.getSharedPreferences("attribute_helper", Context.MODE_MULTI_PROCESS);
			String preMediaSource = prefs.getString("media_source", null);
			if (!TextUtils.equals(mediaSource, preMediaSource)) {
				notify = true;
				prefs.edit().putString("media_source", mediaSource).apply();
				prefs.edit().putString("click_time", clickTime).apply();
				prefs.edit().putString("install_time", installTime).apply();
			}
		}
		return notify;
	}
}
