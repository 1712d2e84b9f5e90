/*
 * Shows a menu of image buttons that each open SexTipsActivity with a category extra, with every
 * button except btnForCouples gated behind the premium flag mIsPremium. The flag is first read
 * from the SharedPreferences file FILE_PREMIUM in onCreate and onStart. It is then replaced once
 * in-app billing setup finishes and the inventory query reports whether a SKU_PREMIUM purchase
 * exists with a matching developer payload. A finished purchase flow sets the same flag, writes it
 * back to preferences and hides btnMore. mHelper is created in onCreate, receives activity results
 * in onActivityResult and is disposed in onDestroy.
 */
package com.evdavo.sextips;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.evdavo.sextips.misc.FlurryEvents;
import com.evdavo.sextips.ui.SexTipsActivity;
import com.evdavo.sextips.ui.UpgradeDialog;
import com.evdavo.sextips.util.IabHelper;
import com.evdavo.sextips.util.IabResult;
import com.evdavo.sextips.util.Inventory;
import com.evdavo.sextips.util.Purchase;
import com.flurry.android.FlurryAgent;

public class MainActivity extends FragmentActivity implements
		View.OnClickListener, FlurryEvents {
	private static final String TAG = "MainActivity";
	public static final String SKU_PREMIUM = "com.evdavo.sextips.iap";
	public static final String FILE_PREMIUM = "truth_or_dare";
	public static final String PREMIUM_UNLOCKED = "pref_premium_unlocked";
	protected boolean mIsPremium = false;
	/**
	 * The billing helper gets first claim on every result, because the purchase flow is launched
	 * with RC_REQUEST. Only results it reports as unhandled reach the superclass.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}
	/**
	 * The payload sent here must equal the string tested in verifyDeveloperPayload, or a finished
	 * purchase is rejected as failing authenticity verification. The result comes back through
	 * onActivityResult into mPurchaseFinishedListener.
	 */
	public void startPurchaseFlow() {
		String payload = "com.evdavo.truthordare.5CDOlj/enQEM3lNac2ceRGAb3JZT0uEXmrsWxK";
		mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST,
				mPurchaseFinishedListener, payload);
	}
	/**
	 * Logs the message at error level and also shows it to the user through alert.
	 */
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}
	/**
	 * The OK button has a null listener, so pressing it only closes the dialog.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}
	/**
	 * The flag is reread on every start, so a value stored by updatePreferencesFile while the
	 * activity was stopped is picked up. The analytics session opened here is closed in onStop.
	 */
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		mIsPremium = getPremiumStatusFromPreferences();
	}
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Field names differ from the layout ids they are bound to, for example btnLastLonger is
		// R.id.btnForFriends. onClick switches on the ids, not on the fields.
		btnSexForHim = (ImageButton) findViewById(R.id.btnForCouples);
		btnLastLonger = (ImageButton) findViewById(R.id.btnForFriends);
		btnSexForHer = (ImageButton) findViewById(R.id.btnForParties);
		btnKinkyFun = (ImageButton) findViewById(R.id.btnForHotNights);
		btnThreesomes = (ImageButton) findViewById(R.id.btnRandom);
		btnMore = (ImageButton) findViewById(R.id.btnMore);
		btnMoreFacts = (ImageButton) findViewById(R.id.btnMoreTips);
		btnSexForHim.setOnClickListener(this);
		btnLastLonger.setOnClickListener(this);
		btnSexForHer.setOnClickListener(this);
		btnKinkyFun.setOnClickListener(this);
		btnThreesomes.setOnClickListener(this);
		btnMoreFacts.setOnClickListener(this);
		// The stored flag drives the first layout. A premium user never gets a click listener on
		// btnMore, and billing setup afterwards may still change the flag.
		mIsPremium = getPremiumStatusFromPreferences();
		if (mIsPremium)
			btnMore.setVisibility(View.INVISIBLE);
		else
			btnMore.setOnClickListener(this);
		initInappBilling();
		Log.d(TAG, "onCreate " + mIsPremium);
	}
	/**
	 * Mode 0 is private mode. A missing key reads as false, so a fresh install starts as
	 * non-premium.
	 */
	private boolean getPremiumStatusFromPreferences() {
		return getSharedPreferences(FILE_PREMIUM, 0).getBoolean(
				PREMIUM_UNLOCKED, false);
	}
	/**
	 * Setup runs asynchronously. On success the callback starts the inventory query; on failure it
	 * only logs, and mIsPremium keeps its stored value.
	 */
	private void initInappBilling() {
		String base64EncodedPublicKey = getIaBillingKey();
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.d(TAG,
							(new StringBuilder(
									"Problem setting up In-app Billing: "))
									.append(result).toString());
					return;
				} else {
					Log.d(TAG, "Billing sucessfuly set!");
					mHelper.queryInventoryAsync(mGotInventoryListener);
					return;
				}
			}
		});
	}
	/**
	 * Builds the key by appending three fixed pieces in order; the helper receives the joined
	 * string.
	 */
	public static String getIaBillingKey() {
		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjulKE6rEVabZPRz6D7WCvEhdIKvFZ+qAl3HZm3OpsdLShBPmlxiZGVjU+BrDGGjbZv+uJEVZHsYpZJKrdqNnMl1cnKQMZhK8VkrKQGz6rdC4m3JY7IYHO3W";
		base64EncodedPublicKey = (new StringBuilder(
				String.valueOf(base64EncodedPublicKey)))
				.append("959fkrvH/C7PDEdMDfSjwosc5TutFtMy8mifjIgBHq+4PmpVbh7Q49vX2DB6g/J3BXZR0VZW2gzTqD1na328OlNX29Vy2NIsHvjZl0Ugo3Q/pW1UDHpxh4ODQNok0A6cBXO6vaXH7Es3DGH08YFmnx4X8q2Il5OtEef")
				.toString();
		base64EncodedPublicKey = (new StringBuilder(
				String.valueOf(base64EncodedPublicKey)))
				.append("aUv0Vr1MOpM79p0qFJN0KRr2mkLYJN2FZYUAXEiqamUOAxDKuI09ZH/iFhsQIDAQAB")
				.toString();
		return base64EncodedPublicKey;
	}
	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background, so
	 * onStart and onCreate read the new value.
	 */
	protected void updatePreferencesFile(boolean isUnlocked) {
		SharedPreferences prefs = getSharedPreferences(FILE_PREMIUM, 0);
		android.content.SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREMIUM_UNLOCKED, isUnlocked);
		editor.apply();
	}
	/**
	 * This only ever hides btnMore. A false flag does not make it visible again.
	 */
	protected void updateUi() {
		if (mIsPremium)
			btnMore.setVisibility(View.INVISIBLE);
	}
	/**
	 * compareTo returns 0 only for an identical string. The check therefore accepts exactly the
	 * text of DEV_PAYLOAD, which is also what startPurchaseFlow sends.
	 */
	protected boolean verifyDeveloperPayload(Purchase premiumPurchase) {
		String payload = premiumPurchase.getDeveloperPayload();
		return payload
				.compareTo("com.evdavo.truthordare.5CDOlj/enQEM3lNac2ceRGAb3JZT0uEXmrsWxK") == 0;
	}
	public static final String DEV_PAYLOAD = "com.evdavo.truthordare.5CDOlj/enQEM3lNac2ceRGAb3JZT0uEXmrsWxK";
	private static final String PUB_KEY_STRING = "959fkrvH/C7PDEdMDfSjwosc5TutFtMy8mifjIgBHq+4PmpVbh7Q49vX2DB6g/J3BXZR0VZW2gzTqD1na328OlNX29Vy2NIsHvjZl0Ugo3Q/pW1UDHpxh4ODQNok0A6cBXO6vaXH7Es3DGH08YFmnx4X8q2Il5OtEef";
	/**
	 * Request code the purchase flow is launched with.
	 */
	public static final int RC_REQUEST = 10901;
	private IabHelper mHelper;
	/**
	 * Runs after billing setup succeeds. Premium is granted only when the inventory holds a
	 * premium purchase whose payload verifies. Otherwise both the flag and the stored preference
	 * become false, which overwrites a previously stored true.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			if (result.isFailure()) {
				complain((new StringBuilder(
						"Failed to query inventory: "))
						.append(result).toString());
			} else {
				Log.d(TAG, "Query inventory was successful.");
				// This literal has the same text as SKU_PREMIUM.
				Purchase premiumPurchase = inventory
						.getPurchase("com.evdavo.sextips.iap");
				mIsPremium = premiumPurchase != null
						&& verifyDeveloperPayload(premiumPurchase);
				Log.d(TAG,
						(new StringBuilder("User is "))
								.append(mIsPremium ? "PREMIUM" : "NOT PREMIUM")
								.toString());
				updatePreferencesFile(mIsPremium);
				updateUi();
				Log.d(TAG,
						"Initial inventory query finished; enabling main UI.");
			}
		}
	};
	/**
	 * Checks run in order: billing failure first, then payload mismatch, then the SKU. Only the
	 * premium SKU sets the flag, stores it and hides btnMore; any other SKU is just logged as
	 * successful.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, (new StringBuilder("Purchase finished: ")).append(result)
					.append(", purchase: ").append(purchase).toString());
			if (result.isFailure()) {
				complain((new StringBuilder("Error purchasing: ")).append(result)
						.toString());
			} else if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
			} else {
				Log.d(TAG, "Purchase successful.");
				if (purchase.getSku().equals(SKU_PREMIUM)) {
					Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
					alert("Thank you for upgrading to premium!");
					mIsPremium = true;
					updatePreferencesFile(mIsPremium);
					updateUi();
				}
			}
		}
	};
	ImageButton btnSexForHim;
	ImageButton btnLastLonger;
	ImageButton btnSexForHer;
	ImageButton btnKinkyFun;
	ImageButton btnThreesomes;
	ImageButton btnMore;
	ImageButton btnMoreFacts;
	/**
	 * Each category path fills the same intent with a different EXTRA_CATEGORY and breaks out to
	 * startActivity. The upgrade-dialog paths and unknown ids return before any activity starts.
	 */
	public void onClick(View view) {
		Intent truthOrDareIntent = new Intent(this, SexTipsActivity.class);
		switch (view.getId()) {
		default:
			Log.d(TAG, "onClick " + view.getId());
			return;

		// Shows the same upgrade dialog as the locked categories and also logs an analytics event.
		case R.id.btnMore:
			UpgradeDialog dialog = UpgradeDialog.newInstance(0);
			dialog.show(getSupportFragmentManager(), "upgrade_dialog");
			FlurryAgent.logEvent(BTN_CLICK_MORE_BUTTON);
			Log.d(TAG, "onClick - for more");
			return;

		// The only category available without premium.
		case R.id.btnForCouples:
			truthOrDareIntent.putExtra(SexTipsActivity.EXTRA_CATEGORY,
					SexTipsActivity.CATEGORY_SEX_FOR_HIM);
			Log.d(TAG, "onClick - for couples");
			FlurryAgent.logEvent(BTN_CLICK_FOR_COUPLES);
			break;

		case R.id.btnForFriends:
			// Without premium, the upgrade dialog is shown and the method returns, so no activity
			// is launched.
			if (mIsPremium) {
				truthOrDareIntent.putExtra(SexTipsActivity.EXTRA_CATEGORY,
						SexTipsActivity.CATEGORY_LAST_LONGER);
				Log.d(TAG, "onClick - for friends");
				FlurryAgent.logEvent(BTN_CLICK_FOR_FRIENDS);
			} else {
				UpgradeDialog upgradeDialog = UpgradeDialog.newInstance(0);
				upgradeDialog.show(getSupportFragmentManager(), "upgrade_dialog");
				return;
			}
			break;

		case R.id.btnForParties:
			if (mIsPremium) {
				truthOrDareIntent.putExtra(SexTipsActivity.EXTRA_CATEGORY,
						SexTipsActivity.CATEGORY_SEX_FOR_HER);
				FlurryAgent.logEvent(BTN_CLICK_FOR_PARTIES);
				Log.d(TAG, "onClick - for parties");
			} else {
				UpgradeDialog upgradeDialog = UpgradeDialog.newInstance(0);
				upgradeDialog.show(getSupportFragmentManager(), "upgrade_dialog");
				return;
			}
			break;

		case R.id.btnForHotNights:
			if (mIsPremium) {
				truthOrDareIntent.putExtra(SexTipsActivity.EXTRA_CATEGORY,
						SexTipsActivity.CATEGORY_KINKY_FUN);
				Log.d(TAG, "onClick - for hot nights");
			} else {
				UpgradeDialog upgradeDialog = UpgradeDialog.newInstance(0);
				upgradeDialog.show(getSupportFragmentManager(), "upgrade_dialog");
				return;
			}
			break;

		case R.id.btnRandom:
			if (mIsPremium) {
				truthOrDareIntent.putExtra(SexTipsActivity.EXTRA_CATEGORY,
						SexTipsActivity.CATEGORY_THREESOMES);
				FlurryAgent.logEvent(BTN_CLICK_RANDOM);
				Log.d(TAG, "onClick - for random");
			} else {
				UpgradeDialog upgradeDialog = UpgradeDialog.newInstance(0);
				upgradeDialog.show(getSupportFragmentManager(), "upgrade_dialog");
				return;
			}
			break;
		case R.id.btnMoreTips:
			if (mIsPremium) {
				truthOrDareIntent.putExtra(SexTipsActivity.EXTRA_CATEGORY,
						SexTipsActivity.CATEGORY_MORE_TIPS);
				FlurryAgent.logEvent(BTN_CLICK_RANDOM);
				Log.d(TAG, "onClick - for random");
			} else {
				UpgradeDialog upgradeDialog = UpgradeDialog.newInstance(0);
				upgradeDialog.show(getSupportFragmentManager(), "upgrade_dialog");
				return;
			}
			break;
		}
		// Swaps the default transition for a fade into the launched activity.
		startActivity(truthOrDareIntent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Destroying helper.");
		// mHelper is set in onCreate, so the check only matters if creation did not reach
		// initInappBilling. The reference is dropped after disposal.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}
}
