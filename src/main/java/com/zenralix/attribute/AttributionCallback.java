/*
 * Receives attribution results, failures, collected device ids and raw AppsFlyer conversion data
 * from the two attribution paths.
 */
package com.zenralix.attribute;

import java.util.Map;

public interface AttributionCallback {
	void onAttribution(SelfAttribution.AttributionInfo info);
	void reportIds(Map<String,String> ids);
	void onAttributionFailure();
	void onConversionData(Map<String, Object> conversionData);
}
