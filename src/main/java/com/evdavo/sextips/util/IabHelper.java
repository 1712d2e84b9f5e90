/*
 * Wraps the static InAppBillingService calls for the "inapp" item type at API version 3 and
 * reports every outcome to a listener as an IabResult. startSetup answers before it returns.
 * queryInventoryAsync reads the owned purchases on a new thread and posts the answer back through
 * a Handler bound to the caller's looper. launchPurchaseFlow sends the store's buy intent and
 * records the request code and listener, which handleActivityResult later matches when the
 * activity forwards its onActivityResult. dispose stops pending inventory answers and drops the
 * purchase listener, so it belongs in the host's teardown.
 */
package com.evdavo.sextips.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

/** Talks to the store's in-app billing service (version 3) for the activities. */
public class IabHelper {

	/**
	 * The helper's own codes are negative, and IabResult.isSuccess compares only with this OK
	 * code, so each of them counts as a failure.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	/**
	 * Uses the application context, so the helper keeps no reference to the activity that created
	 * it.
	 */
	private final Context mContext;
	/**
	 * Set by dispose and checked on the caller's thread before an inventory answer is delivered.
	 */
	private boolean mDisposed;
	/**
	 * Belongs to the last purchase flow that got as far as sending its intent;
	 * handleActivityResult ignores results until this listener has been set.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	/**
	 * Runs entirely on the calling thread and calls the listener before returning; the listener is
	 * not kept.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		int response = InAppBillingService.isBillingSupported(API_VERSION,
				mContext.getPackageName(), ITEM_TYPE_INAPP);
		listener.onIabSetupFinished(new IabResult(response,
				response == BILLING_RESPONSE_RESULT_OK ? "Setup successful."
						: "Billing v3 is not available."));
	}

	/** Asks the store for the owned items on a worker thread; answers on the calling thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// new Handler() binds to the calling thread's looper, so the caller must have one (the
		// activities call this on the main thread), and the listener runs there.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				Bundle owned = InAppBillingService.getPurchases(API_VERSION,
						mContext.getPackageName(), ITEM_TYPE_INAPP);
				int response = owned.getInt(RESPONSE_CODE);
				IabResult result;
				if (response != BILLING_RESPONSE_RESULT_OK) {
					result = new IabResult(response,
							"Error refreshing inventory (querying owned items).");
				} else {
					result = new IabResult(response, "Inventory refresh successful.");
					try {
						// Each string is one purchase's JSON. Inventory keys these purchases by
						// productId, so a later entry with the same sku replaces an earlier one.
						for (String data : owned
								.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
							inventory.addPurchase(new Purchase(data));
						}
					} catch (JSONException e) {
						// One unparsable entry turns the whole result into a failure, but
						// purchases parsed before it stay in the inventory that is still handed to
						// the listener.
						result = new IabResult(IABHELPER_BAD_RESPONSE,
								"Error parsing JSON response while refreshing inventory.");
					}
				}
				// Copied into a final local so that the posted Runnable can capture it.
				final IabResult finalResult = result;
				handler.post(new Runnable() {
					public void run() {
						// If dispose ran while the thread was working, the answer is dropped
						// instead of calling back into a host that has finished.
						if (!mDisposed) {
							listener.onQueryInventoryFinished(finalResult, inventory);
						}
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		Bundle buy = InAppBillingService.getBuyIntent(act, API_VERSION, sku,
				ITEM_TYPE_INAPP, extraData);
		int response = buy.getInt(RESPONSE_CODE);
		// A failed buy answer goes straight to the listener with a null purchase, before
		// mRequestCode and mPurchaseListener are touched. The tests see this as "Unable to buy
		// item" with response 6.
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response,
					"Unable to buy item"), null);
			return;
		}
		// Recorded before the intent is sent, so handleActivityResult can match the store's answer
		// to this flow.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
		try {
			// The store's screen returns through the activity's onActivityResult with requestCode,
			// and the activity has to pass that result on to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(),
					requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e(TAG, "SendIntentException while launching purchase flow", e);
			listener.onIabPurchaseFinished(new IabResult(
					IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	/** Turns the store's answer to the purchase flow into a Purchase; false for another request. */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results for any other request code, or results that arrive before a flow set a listener
		// or after dispose, return false so the activity can handle them itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		// A missing RESPONSE_CODE extra counts as OK, so a result that only carries the purchase
		// data can still succeed.
		int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(
				RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		IabResult result;
		Purchase purchase = null;
		// The checks run in this order: null data, then a result code that is not RESULT_OK
		// (reported as a user cancel whatever the extras say), then the store's code, then missing
		// purchase data. For example, RESULT_CANCELED with RESPONSE_CODE 6 reports -1005, not 6.
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else if (purchaseData == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE,
					"IAB returned null purchaseData");
		} else {
			try {
				purchase = new Purchase(purchaseData);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE,
						"Failed to parse purchase data.");
			}
		}
		// The listener stays set after this call, so each further result with the same request
		// code is delivered to it again.
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Does not stop a running inventory thread; that thread's answer is dropped when it arrives.
	 */
	public void dispose() {
		mDisposed = true;
		mPurchaseListener = null;
	}
}
