/*
 * Plain stand-in for the store's in-app billing service, the service that the
 * app's own IabHelper talks to. It is not the store: billing is supported,
 * nothing is owned and every purchase is refused (unpaid). Only a test's own
 * call to own() or acceptPurchases() changes that; reset() restores it.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class InAppBillingService {

	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ERROR = 6;

	private static final ArrayList<String> owned = new ArrayList<String>();
	private static boolean acceptsPurchases;

	private InAppBillingService() {
	}

	public static int isBillingSupported(int apiVersion, String packageName,
			String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK
				: RESULT_BILLING_UNAVAILABLE;
	}

	/** Answers RESPONSE_CODE and INAPP_PURCHASE_DATA_LIST, the purchase data of each owned item. */
	public static synchronized Bundle getPurchases(int apiVersion,
			String packageName, String type) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", isBillingSupported(apiVersion, packageName, type));
		// The store's answer also carries the item and signature lists, which this stub leaves
		// out.
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned));
		return answer;
	}

	/**
	 * Answers RESPONSE_CODE and, when the purchase is accepted, BUY_INTENT: the
	 * store's screen, whose result carries RESPONSE_CODE and INAPP_PURCHASE_DATA.
	 */
	public static synchronized Bundle getBuyIntent(Context context,
			int apiVersion, String sku, String type, String developerPayload) {
		Bundle buy = new Bundle();
		if (!acceptsPurchases
				|| isBillingSupported(apiVersion, context.getPackageName(), type) != RESULT_OK) {
			buy.putInt("RESPONSE_CODE", RESULT_ERROR);
			return buy;
		}
		// Unlike the store, which records a purchase only once the user finishes its buy screen,
		// this stub owns the item as soon as the buy intent is made, before the intent is ever
		// sent.
		Intent result = new Intent("com.android.vending.billing.PURCHASE")
				.putExtra("RESPONSE_CODE", RESULT_OK)
				.putExtra("INAPP_PURCHASE_DATA", own(sku, developerPayload));
		buy.putInt("RESPONSE_CODE", RESULT_OK);
		buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
				result, PendingIntent.FLAG_IMMUTABLE));
		return buy;
	}

	/** For a test's own call: the store holds sku, bought with developerPayload. */
	public static synchronized String own(String sku, String developerPayload) {
		try {
			String data = new JSONObject().put("productId", sku)
					.put("developerPayload", developerPayload).toString();
			owned.add(data);
			return data;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** For a test's own call: the store takes payment for the next purchases. */
	public static synchronized void acceptPurchases() {
		acceptsPurchases = true;
	}

	public static synchronized void reset() {
		owned.clear();
		acceptsPurchases = false;
	}
}
