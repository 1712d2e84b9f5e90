/*
 * Shows tips from one category, chosen by the EXTRA_CATEGORY int, and lets the user step through
 * them cyclically, share the current one or open an upgrade dialog. onCreate wires the views and
 * starts a background load; its result lands in the volatile factList, and the first tip is then
 * shown on the UI thread. A premium flag read from the "truth_or_dare" preferences gates banner
 * and interstitial ads and billing setup, and a finished purchase writes that flag back and hides
 * the ad views. onActivityResult routes results first to the billing helper, otherwise to the
 * Facebook session that ShareHelper opens.
 */
package com.evdavo.sextips.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.evdavo.sextips.MainActivity;
import com.evdavo.sextips.R;
import com.evdavo.sextips.db.DbHelper;
import com.evdavo.sextips.db.Fact;
import com.evdavo.sextips.misc.FlurryEvents;
import com.evdavo.sextips.misc.ShareHelper;
import com.evdavo.sextips.util.IabHelper;
import com.evdavo.sextips.util.IabResult;
import com.evdavo.sextips.util.Purchase;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.revmob.RevMob;
import com.revmob.ads.banner.RevMobBanner;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;

public class SexTipsActivity extends FragmentActivity implements
		View.OnClickListener, FlurryEvents {

	// Constants //////////////////////////////////////////////////////

	public static final String EXTRA_CATEGORY = "truth.or.dare.EXTRA_CATEGORY";

	/**
	 * These numbers travel in EXTRA_CATEGORY and are matched in DbHelper.getFactsList to stored
	 * category strings; CATEGORY_MORE_TIPS selects all rows, which are then shuffled.
	 */
	public static final int CATEGORY_SEX_FOR_HER = 2;
	public static final int CATEGORY_SEX_FOR_HIM = 0;
	public static final int CATEGORY_LAST_LONGER = 1;
	public static final int CATEGORY_KINKY_FUN = 3;
	public static final int CATEGORY_THREESOMES = 4;
	public static final int CATEGORY_MORE_TIPS = 5;

	private static final String TAG = "TruthOrDareActivity";

	/**
	 * Created only for non-premium users, so it stays null when mIsPremium is true at onCreate.
	 */
	private IabHelper mHelper;

	// Fields /////////////////////////////////////////////////////////

	// Lists ///////////////////////
	private volatile ArrayList<Fact> factList;

	// DB ///////////////////////////
	private DbHelper dbHelper;

	private int selectedCategory;
	/**
	 * -1 means nothing is shown yet; the first nextFact after loading moves it to index 0.
	 */
	private int curentIndex = -1;

	// Views ///////////////////////////
	private TextView txtFactText;
	private Button btnShare;
	private ImageButton btnDare;
	private ImageButton btnTruth;
	private ImageButton btnPlus;
	private ImageButton btnHome;
	private RelativeLayout gameLayout;
	private boolean mIsPremium;

	// Counts truth/dare clicks modulo 7; an interstitial is shown when it wraps to 0
	private int clickCounter;

	RevMobBanner revmobBanner;

	// Life Cycle /////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_truth_or_dare);

		dbHelper = new DbHelper(getApplicationContext());

		// A missing extra falls back to 0, CATEGORY_SEX_FOR_HIM.
		selectedCategory = getIntent().getIntExtra(EXTRA_CATEGORY, 0);

		// Starting at 1, six truth or dare clicks (2, 3, 4, 5, 6, 0) reach 0 for the first
		// interstitial, then every seventh click after that.
		clickCounter = 1;

		// Views setup /////////////////////////////////////////////////
		gameLayout = (RelativeLayout) findViewById(R.id.gameLayout);

		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnShare = (Button) findViewById(R.id.btnShare);
		txtFactText = (TextView) findViewById(R.id.txtTruthOrDareText);
		btnTruth = (ImageButton) findViewById(R.id.btnTruth);
		btnPlus = (ImageButton) findViewById(R.id.btnPlus);
		btnDare = (ImageButton) findViewById(R.id.btnDare);

		btnHome.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnTruth.setOnClickListener(this);
		btnDare.setOnClickListener(this);

		mIsPremium = getPremiumStatusFromPreferences();

		// Premium users get no visible plus button and no click listener on it.
		if (mIsPremium) {
			btnPlus.setVisibility(View.INVISIBLE);
		} else {

			btnPlus.setOnClickListener(this);
		}

		// Loading runs off the UI thread; until it finishes, factList is null and the truth and
		// dare buttons do nothing.
		new Thread(new LoadDaresFromDatabase()).start();

		/* Initialize the app lovin sdk */
		if (!mIsPremium) {
			AppLovinSdk.initializeSdk(this);

			// setup the in app billing
			initInAppBilling();
		}

		// Logs a Base64 SHA digest of each signing certificate of the named package; a missing
		// package or algorithm is ignored and onCreate carries on.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.evdavo.truthordare.red", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
		displayBannerAds(mIsPremium);
		Log.d(TAG, "Selected category " + selectedCategory);

	}

	private void initInAppBilling() {
		String base64EncodedPublicKey = MainActivity.getIaBillingKey();

		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// The tip text becomes clickable, opening the upgrade dialog, only from this callback,
		// which runs after setup on both outcomes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
				}
				Log.d(TAG, "Billing sucessfuly set!");
				txtFactText.setOnClickListener(SexTipsActivity.this);
			}
		});

	}

	private void displayBannerAds(boolean isPremium) {

		// Create a banner
		if (!isPremium) {

			revmobBanner = RevMob.start(this).createBanner(this,
					"YOUR_REVMOB_PLACEMENT_ID", null);
			ViewStub banerStub = (ViewStub) findViewById(R.id.adStub);
			LinearLayout inflated = (LinearLayout) banerStub.inflate();
			inflated.addView(revmobBanner);
		} else if (revmobBanner != null) {
			revmobBanner.setVisibility(View.GONE);
		}
	}

	private boolean getPremiumStatusFromPreferences() {
		SharedPreferences prefs = getSharedPreferences("truth_or_dare",
				Context.MODE_PRIVATE);
		return prefs.getBoolean("pref_premium_unlocked", false);
	}

	// Event Handling /////////////////////////////////////////////////
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHome:
			Intent homeIntent = new Intent(this, MainActivity.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.txtTruthOrDareText:
			// check for premium
			if (!mIsPremium) {
				UpgradeDialog upgradeDialog = UpgradeDialog
						.newInstance(CATEGORY_LAST_LONGER);
				upgradeDialog.show(getSupportFragmentManager(),
						"upgrade_dialog");
			}
			break;
		case R.id.btnPlus:
			UpgradeDialog dialog = UpgradeDialog.newInstance(CATEGORY_LAST_LONGER);
			dialog.show(getSupportFragmentManager(), "upgrade_dialog");
			break;
		case R.id.btnDare:
			// Both buttons advance the shared counter before moving, so the interstitial check in
			// nextFact or previosFact sees the new value.
			clickCounter = (clickCounter + 1) % 7;
			previosFact();
			FlurryAgent.logEvent(BTN_CLICK_DARE);
			break;
		case R.id.btnTruth:
			clickCounter = (clickCounter + 1) % 7;
			nextFact();
			FlurryAgent.logEvent(BTN_CLICK_TRUTH);
			break;
		case R.id.btnShare:
			// Shares whatever text the view currently shows, not an entry looked up in factList.
			ShareHelper shareHelper = new ShareHelper(this, "Truth Or Dare",
					txtFactText.getText().toString());
			shareHelper.share();
			FlurryAgent.logEvent(BTN_CLICK_SHARE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// Billing results are tried first; anything mHelper does not claim goes to the Facebook
		// session so its login and permission requests complete.
		if (mHelper != null
				&& mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		} else {
			super.onActivityResult(requestCode, resultCode, data);
			Session activeSession = Session.getActiveSession();
			if (activeSession != null) {
				activeSession.onActivityResult(this, requestCode,
						resultCode, data);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Steps forward with wrap-around: with three tips, index 2 moves to 3, which resets to 0.
	 */
	private void nextFact() {
		if (factList != null) {
			curentIndex++;
			if (curentIndex >= factList.size()) {
				curentIndex = 0;
			}
			txtFactText.setText(factList.get(curentIndex).fact);
			if (clickCounter == 0 && !mIsPremium) {
				displayAppLovinAdd();
			}
		}
	}

	/**
	 * Steps back with wrap-around: index 0 moves to -1, which becomes size - 1, the last tip.
	 */
	private void previosFact() {
		if (factList != null) {
			curentIndex--;
			if (curentIndex < 0) {
				curentIndex = factList.size() - 1;
			}
			txtFactText.setText(factList.get(curentIndex).fact);
			if (clickCounter == 0 && !mIsPremium) {
				displayAppLovinAdd();
			}
		}
	}

	private void displayAppLovinAdd() {
		AppLovinInterstitialAd.show(SexTipsActivity.this);
	}

	// Other Methods //////////////////////////////////////////////////

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// Rereads the stored flag on every start, so a value written to the same preferences
		// elsewhere takes effect for the ad checks in nextFact and previosFact and the text-click
		// check.
		mIsPremium = getPremiumStatusFromPreferences();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		// Disposing releases the billing connection; the field is cleared so onActivityResult sees
		// null and skips it.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;

		super.onDestroy();
	}

	public void startPurchaseFlow() {
		String payload = "YOUR_DEVELOPER_PAYLOAD";
		// mPurchaseFinishedListener receives the outcome, and the payload sent here is the value
		// verifyDeveloperPayload later compares against.
		mHelper.launchPurchaseFlow(this, "com.evdavo.sextips.iap", 10901,
				mPurchaseFinishedListener, payload);

	}

	// Callback for when a purchase is finished
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A failed result or a payload mismatch shows an error and stops; only the premium SKU
		// sets the flag, persists it and updates the views.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}
			Log.d(TAG, "Purchase successful.");

			if (purchase.getSku().equals("com.evdavo.sextips.iap")) {
				// bought the premium upgrade!
				Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
				alert("Thank you for upgrading to premium!");
				mIsPremium = true;
				updatePreferencesFile(mIsPremium);
				updateUi();

			}
		}
	};

	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Writes to the same file and key that getPremiumStatusFromPreferences reads; apply saves to
	 * disk asynchronously.
	 */
	protected void updatePreferencesFile(boolean mIsPremium) {
		SharedPreferences prefs = getSharedPreferences("truth_or_dare",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("pref_premium_unlocked", mIsPremium);
		editor.apply();
	}

	/**
	 * Nulling the banner after hiding it makes repeat calls skip it; the plus button keeps its
	 * listener but becomes invisible.
	 */
	protected void updateUi() {
		if (mIsPremium) {
			if (revmobBanner != null) {
				revmobBanner.setVisibility(View.GONE);
				revmobBanner = null;
			}
			btnPlus.setVisibility(View.INVISIBLE);
		}
	}

	protected boolean verifyDeveloperPayload(Purchase premiumPurchase) {
		String payload = premiumPurchase.getDeveloperPayload();

		// Accepts only an exact match with the payload sent in startPurchaseFlow.
		return payload.compareTo("YOUR_DEVELOPER_PAYLOAD") == 0;

	}

	/**
	 * Runs on the background thread started in onCreate and closes the database as soon as the
	 * query returns.
	 */
	private class LoadDaresFromDatabase implements Runnable {

		@Override
		public void run() {

			ArrayList<Fact> facts = dbHelper.getFactsList(selectedCategory);
			dbHelper.closeDbConnection();

			// Only the all-tips category is shuffled; single-category lists keep query order, and
			// a null list from an unknown category stays null.
			if (selectedCategory == CATEGORY_MORE_TIPS) {
				Collections.shuffle(facts);
			}
			// factList is volatile, so this assignment is visible to the UI thread that reads it
			// in nextFact.
			factList = facts;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Typeface font = Typeface.createFromAsset(getAssets(),
							"fonts/font.ttf");

					txtFactText.setTypeface(font);
					txtFactText.setTextSize(18);

					// With curentIndex at -1, this shows the first tip at index 0.
					nextFact();
				}
			});
		}
	}

}
