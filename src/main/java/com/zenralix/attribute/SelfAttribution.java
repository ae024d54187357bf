/*
 * Requests attribution from the self-hosted service and keeps the last result in the
 * "attribute_helper" preferences. Each step runs as a message on a main-looper handler: 7 starts a
 * cycle, 1 fetches OAID and GAID on a worker thread, 2 adds Android ID and IMEI, and 3 sends the
 * request from a worker thread. Message 5 or 6 then handles the outcome, and 4 resumes after
 * connectivity returns. The requesting and requestPending flags turn a run requested mid-cycle
 * into a restart once the current step ends. Failed requests back off exponentially and give up
 * after five failures.
 */
package com.zenralix.attribute;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenralix.attribute.nano.AttributeProto;
import com.zenralix.matrix.DeviceInfo;
import com.zenralix.matrix.PhoneIdentifiers;
import com.zenralix.matrix.PrivacyPolicy;
import com.zenralix.matrix.RpcClient;
import com.zenralix.matrix.ThreadCheck;
import com.zenralix.matrix.identifier.GaidClient;
import com.zenralix.matrix.identifier.OaidClient;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfAttribution {
	private static SelfAttribution instance;
	private final Handler handler;
	private final Context context;
	private final SharedPreferences prefs;
	private final AttributionCallback callback;
	private final IdsInfo idsInfo;
	private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
	private AttributionInfo attribution;
	/**
	 * Failures in the current cycle. resetRetry sets it to 0 and retryDelay to 1000 ms.
	 */
	private int retryCount;
	/**
	 * True from fetchIds until a result is handled or the retries give up. While it is set,
	 * message 7 only marks requestPending.
	 */
	private boolean requesting;
	/**
	 * Set when another run is requested mid-cycle. The next handler step that checks it calls
	 * restart.
	 */
	private boolean requestPending;
	/**
	 * True while waiting for connectivity. requestAttribution does nothing then, so only the
	 * receiver's message 4 resumes the cycle.
	 */
	private boolean receiverRegistered;
	private long retryDelay;

	private SelfAttribution(Context context, AttributionCallback callback) {
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						fetchIds();
						break;
					case 2:
						handleCollectIds();
						break;
					case 3:
						requestAttribution();
						break;
					case 4:
						handleConnectivityChanged();
						break;
					case 5:
						handleAttributionResult((AttributionInfo) msg.obj);
						break;
					case 6:
						handleRequestFailed();
						break;
					case 7:
						onIdsRetryRequested();
						break;
				}
			}
		};

		this.context = context;
		this.callback = callback;
		prefs = context.getSharedPreferences("attribute_helper", Context.MODE_MULTI_PROCESS);
		resetRetry();
		requesting = false;
		requestPending = false;
		idsInfo = new IdsInfo();
		attribution = loadCachedAttribution();
		if (attribution.hasMediaSource()) {
			// A stored attribution with a media source is reported at start. It is posted so the
			// callback runs on the main looper after construction ends.
			handler.post(() -> notifyAttribution(callback));
		}
		handler.sendEmptyMessage(7);
	}

	private boolean isFirstInstall(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo info = pm.getPackageInfo(packageName, 0);
			// Equal times mean the app has not been updated since it was installed.
			return info.lastUpdateTime == info.firstInstallTime;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private void notifyAttribution(AttributionCallback callback) {
		callback.onAttribution(attribution);
	}

	private AttributionInfo loadCachedAttribution() {
		AttributionInfo attribution = new AttributionInfo();
		attribution.mediaSource = prefs.getString("media_source", null);
		attribution.installTime = prefs.getString("install_time", null);
		attribution.clickTime = prefs.getString("click_time", null);
		attribution.adSiteId = prefs.getString("ad_site_id", null);
		attribution.adPlanId = prefs.getString("ad_plan_id", null);
		attribution.adCampaignId = prefs.getString("ad_campaign_id", null);
		attribution.adCreativeId = prefs.getString("ad_creative_id", null);
		attribution.mtParams = prefs.getString("mt_Params", null);
		try {
			attribution.extraInfo = new JSONObject(prefs.getString("extra_info", new JSONObject().toString()));
		} catch (JSONException e) {
			attribution.extraInfo = new JSONObject();
		}
		return attribution;
	}

	private void registerConnectivityReceiver() {
		receiverRegistered = true;
		context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void resetRetry() {
		retryCount = 0;
		retryDelay = 1000;
	}

	/**
	 * Must run off the main thread, as the check asserts, because the install checks and client
	 * info are gathered here.
	 */
	private AttributeProto.AttributeRequest buildRequest(Context context, IdsInfo idsInfo) {
		ThreadCheck.assertNotMainThread();
		AttributeProto.AttributeRequest request = new AttributeProto.AttributeRequest();
		request.androidId = idsInfo.androidId;
		request.gaid = idsInfo.gaid;
		request.oaid = idsInfo.oaid;
		request.imei = idsInfo.imei;
		request.firstInstall = isFirstInstall(context);
		request.firstInstallTime = String.valueOf(getFirstInstallTime(context));
		request.clientInfo = DeviceInfo.getClientInfo(context);
		return request;
	}

	/**
	 * Clears both flags and the backoff, then begins a new collection cycle.
	 */
	private void restart() {
		requesting = false;
		requestPending = false;
		resetRetry();
		fetchIds();
	}

	@SuppressLint("HardwareIds")
	public static String getAndroidId(Context context) {
		// Returns "" only when both privacy checks report a restriction. Otherwise it uses the
		// same settings-then-SERIAL fallback as the AppsFlyer path.
		if (PrivacyPolicy.isRestricted(context) && PrivacyPolicy.isAndroidIdRestricted(context)) {
			return "";
		}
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
		if (TextUtils.isEmpty(androidId)) {
			try {
				Field field = Build.class.getDeclaredField("SERIAL");
				field.setAccessible(true);
				androidId = (String) field.get(null);
			} catch (Exception ignored) {
			}
		}
		return androidId;
	}

	private long getFirstInstallTime(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			return packageInfo.firstInstallTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed lookup yields 0, which the request sends as the text "0".
		return 0;
	}

	/**
	 * Blocks for up to 5 s. Any exception leaves the result as "".
	 */
	public static String getGaid(Context context) {
		ThreadCheck.assertNotMainThread();
		String gaid = "";
		try {
			gaid = GaidClient.fetch(context, 5000L).getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gaid;
	}

	public static String getImei(Context context) {
		String imei = "";
		if (PrivacyPolicy.isRestricted(context)) {
			return imei;
		}
		try {
			// For a target below 23 the permission is granted at install, so IMEI is read without
			// checking it.
			if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M || context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
				imei = PhoneIdentifiers.getImei(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}

	public static String getOaid(Context context) {
		ThreadCheck.assertNotMainThread();
		String oaid = "";
		try {
			OaidClient.Info adInfo = new OaidClient(context, 5000, TimeUnit.MILLISECONDS).fetch();
			if (adInfo != null) {
				oaid = adInfo.getId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oaid;
	}

	/**
	 * requesting is set before the thread starts, so a message 7 that arrives during the lookup
	 * becomes a pending restart.
	 */
	private void fetchIds() {
		requesting = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				idsInfo.oaid = getOaid(context);
				idsInfo.gaid = getGaid(context);
				handler.sendEmptyMessage(2);
			}
		}).start();
	}

	/**
	 * Android ID and IMEI are read on the main thread here, after the blocking OAID and GAID
	 * lookups have finished.
	 */
	private void handleCollectIds() {
		if (requestPending) {
			restart();
		} else {
			idsInfo.androidId = getAndroidId(context);
			idsInfo.imei = getImei(context);
			handler.sendEmptyMessage(3);
		}
	}

	private void onIdsRetryRequested() {
		if (requesting) {
			requestPending = true;
		} else {
			fetchIds();
		}
	}

	/**
	 * Clears the flag set by registerConnectivityReceiver so that requestAttribution goes ahead.
	 */
	private void handleConnectivityChanged() {
		receiverRegistered = false;
		requestAttribution();
	}

	private void handleRequestFailed() {
		if (requestPending) {
			restart();
		} else if (++retryCount >= 5) {
			requesting = false;
			resetRetry();
			callback.onAttributionFailure();
		} else {
			retryDelay = 1000 * (long) Math.pow(2, retryCount);
			handler.sendEmptyMessageDelayed(3, retryDelay);
		}
	}

	private void requestAttribution() {
		if (requestPending) {
			restart();
		} else if (!receiverRegistered) {
			if (isNetworkConnected(context)) {
				// The request thread works on a copy, so later writes to idsInfo by fetchIds do
				// not change the ids it sends.
				final IdsInfo ids = new IdsInfo(idsInfo);
				Thread requestThread = new Thread(new Runnable() {
					@Override
					public void run() {
						AttributeProto.AttributeRequest request = buildRequest(context, ids);
						try {
							RpcClient.Result result = RpcClient.post(context, AttributionManager.selfAttributionUrl, request, AttributeProto.AttributeResponse.class);
							if (result.isSuccess()) {
								AttributeProto.AttributeResponse response = (AttributeProto.AttributeResponse) result.getBody();
								AttributionInfo info = new AttributionInfo();
								info.mediaSource = response.mediaSource;
								info.clickTime = response.clickTime;
								info.installTime = response.installTime;
								info.adSiteId = response.adSiteId;
								info.adPlanId = response.adPlanId;
								info.adCampaignId = response.adCampaignId;
								info.adCreativeId = response.adCreativeId;
								info.mtParams = response.mtParams;
								info.extraInfo = new JSONObject();
								if (response.extra != null) {
									for (AttributeProto.AttributeResponse.ExtraEntry entry : response.extra) {
										info.extraInfo.put(entry.key, entry.value);
									}
								}
								handler.obtainMessage(5, info).sendToTarget();
							} else if (result.isEmpty()) {
								// An empty result posts null, which ends the cycle without
								// notifying the callback.
								handler.obtainMessage(5, null).sendToTarget();
							} else {
								// Thrown into the catch below, so server failures and network
								// errors share the same retry path through message 6.
								throw new Exception("Server Return Failure");
							}
						} catch (Throwable throwable) {
							handler.sendEmptyMessage(6);
						}
					}
				});
				requestThread.start();
			} else {
				// While offline the cycle waits for the receiver rather than retrying on a timer.
				registerConnectivityReceiver();
			}
		}
	}

	private void handleAttributionResult(AttributionInfo info) {
		boolean notify = false;
		requesting = false;
		resetRetry();
		// A result is stored and reported only if it has a media source and differs from the
		// current one in any field.
		if (info != null && info.hasMediaSource() && !info.equals(attribution)) {
			notify = true;
			// One editor and one apply write all the fields. extraInfo is stored as JSON text,
			// which loadCachedAttribution parses back.
			prefs.edit().putString("media_source", info.mediaSource).putString("click_time", info.clickTime).putString("install_time", info.installTime).putString("ad_site_id", info.adSiteId).putString("ad_plan_id", info.adPlanId).putString("ad_campaign_id", info.adCampaignId).putString("ad_creative_id", info.adCreativeId).putString("extra_info", info.extraInfo.toString()).putString("mt_Params", info.mtParams).apply();
			attribution = info;
		}
		if (notify) {
			callback.onAttribution(attribution);
		}
		if (requestPending) {
			restart();
		}
	}

	synchronized static public void init(Context context, AttributionCallback callback) {
		if (instance == null) {
			instance = new SelfAttribution(context.getApplicationContext(), callback);
		}
	}

	/**
	 * Ids sent with a request. oaid and gaid are filled on a worker thread, androidId and imei on
	 * the main thread.
	 */
	private static class IdsInfo {
		String gaid;
		String androidId;
		String imei;
		String oaid;

		public IdsInfo() {
		}

		@Override
		public String toString() {
			return "IdsInfo{" + "gaid='" + gaid + '\'' + ", androidId='" + androidId + '\'' + ", imei='" + imei + '\'' + ", oaid='" + oaid + '\'' + '}';
		}

		public IdsInfo(IdsInfo idsInfo) {
			this.gaid = idsInfo.gaid;
			this.androidId = idsInfo.androidId;
			this.imei = idsInfo.imei;
			this.oaid = idsInfo.oaid;
		}
	}

	public static class AttributionInfo {
		public String mediaSource;
		public String clickTime;
		public String installTime;
		public String adSiteId;
		public String adPlanId;
		public String adCampaignId;
		public String adCreativeId;
		public String mtParams;
		public JSONObject extraInfo = new JSONObject();

		public boolean hasMediaSource() {
			return !TextUtils.isEmpty(mediaSource);
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof AttributionInfo)) {
				return false;
			}
			AttributionInfo info = (AttributionInfo) obj;
			if (!TextUtils.equals(mediaSource, info.mediaSource)) {
				return false;
			}
			if (!TextUtils.equals(clickTime, info.clickTime)) {
				return false;
			}
			if (!TextUtils.equals(installTime, info.installTime)) {
				return false;
			}
			if (!TextUtils.equals(adSiteId, info.adSiteId)) {
				return false;
			}
			if (!TextUtils.equals(adPlanId, info.adPlanId)) {
				return false;
			}
			if (!TextUtils.equals(adCampaignId, info.adCampaignId)) {
				return false;
			}
			if (!TextUtils.equals(adCreativeId, info.adCreativeId)) {
				return false;
			}
			if (!TextUtils.equals(mtParams, info.mtParams)) {
				return false;
			}
			if (TextUtils.equals(extraInfo.toString(), info.extraInfo.toString())) {
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			return "Attribute{" + "mediaSource='" + mediaSource + '\'' + ", clickTime='" + clickTime + '\'' + ", installTime='" + installTime + '\'' + ", adSiteId='" + adSiteId + '\'' + ", adPlanId='" + adPlanId + '\'' + ", adCampaignId='" + adCampaignId + '\'' + ", adCreativeId='" + adCreativeId + '\'' + ", extraInfo='" + extraInfo.toString() + '\'' + ", mtParams='" + mtParams + '\'';
		}
	}

	private class ConnectivityReceiver extends BroadcastReceiver {
		/**
		 * Ignores broadcasts while offline. On the first connected one it unregisters itself and
		 * posts message 4.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isNetworkConnected(context)) {
				context.unregisterReceiver(this);
				handler.sendEmptyMessage(4);
			}
		}
	}
}
