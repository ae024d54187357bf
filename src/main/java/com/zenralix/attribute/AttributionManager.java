/*
 * Chooses either AppsFlyer or the self-hosted attribution service, and reads back the attribution
 * that these paths store in the "attribute_helper" preferences. setKeys must run before init,
 * because init throws when the chosen path's key or URL is empty. Once an init has succeeded,
 * later init calls do nothing.
 */
package com.zenralix.attribute;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributionManager {
	public static String appsFlyerDevKey = "";
	public static String selfAttributionUrl = "";
	/**
	 * loadAttribution returns the ad-specific fields only when this equals "selfAttribution" and
	 * init has succeeded.
	 */
	private static String attributionType = "selfAttribution";
	private static volatile boolean initialized = false;

	public static void setKeys(String afKey, String selfUrl) {
		appsFlyerDevKey = afKey;
		selfAttributionUrl = selfUrl;
	}

	public static SelfAttribution.AttributionInfo loadAttribution(Context context) {
		SelfAttribution.AttributionInfo info = new SelfAttribution.AttributionInfo();
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("attribute_helper", Context.MODE_MULTI_PROCESS);
		info.mediaSource = prefs.getString("media_source", null);
		// Returns null while no media source is stored, for example before any attribution result.
		if (TextUtils.isEmpty(info.mediaSource)) {
			return null;
		}
		info.installTime = prefs.getString("install_time", null);
		info.clickTime = prefs.getString("click_time", null);
		if(initialized && TextUtils.equals(attributionType, "selfAttribution")){
			info.adSiteId = prefs.getString("ad_site_id", null);
			info.adPlanId = prefs.getString("ad_plan_id", null);
			info.adCampaignId = prefs.getString("ad_campaign_id", null);
			info.adCreativeId = prefs.getString("ad_creative_id", null);
			info.mtParams = prefs.getString("mt_Params", null);
			try {
				info.extraInfo = new JSONObject(prefs.getString("extra_info", new JSONObject().toString()));
			} catch (JSONException e) {
				info.extraInfo = new JSONObject();
			}
		}
		return info;
	}

	/**
	 * Any type other than "appsFlyerAttribution" selects self attribution. An empty type returns
	 * without setting initialized, and so does a throw, which means a later call can try again.
	 */
	public static void init(Context context, String type,AttributionCallback callback) throws Exception {
		if (initialized) {
			return;
		}
		if (TextUtils.isEmpty(type)) {
			return;
		}
		if (TextUtils.equals(type,"appsFlyerAttribution")) {
			attributionType = "appsFlyerAttribution";
			if (TextUtils.isEmpty(appsFlyerDevKey)) {
				throw new Exception("no appsflyer dev key");
			}
			AppsFlyerAttribution.init(context,callback);
		} else {
			attributionType = "selfAttribution";
			if (TextUtils.isEmpty(selfAttributionUrl)) {
				throw new Exception("no selfAttribution url");
			}
			SelfAttribution.init(context,callback);
		}
		initialized = true;
	}
}
