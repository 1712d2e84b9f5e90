/*
 * Parses the purchase JSON once, at construction, and keeps the raw string for toString.
 */
package com.evdavo.sextips.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, as the store's purchase data JSON describes it. */
public class Purchase {

	private final String sku;
	private final String developerPayload;
	private final String originalJson;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// productId is required: getString throws a JSONException when it is missing, and
		// IabHelper reports that as a bad response.
		sku = o.getString("productId");
		// optString does not throw when developerPayload is absent; the field then holds
		// optString's default.
		developerPayload = o.optString("developerPayload");
		originalJson = jsonPurchaseInfo;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + originalJson;
	}
}
