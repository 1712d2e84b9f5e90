/*
 * Exercises SexTipsActivity opened the way the menu's btnForCouples opens it, using the
 * CATEGORY_SEX_FOR_HIM facts read straight from DbHelper as the expected tips. The tests cover
 * paging, the home intent, the upgrade dialog and purchase outcomes against the billing store
 * state cleared after each test. They also cover how the banner and the interstitial depend on the
 * saved premium flag.
 */
package com.evdavo.sextips.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.evdavo.sextips.MainActivity;
import com.evdavo.sextips.R;
import com.evdavo.sextips.Start;
import com.evdavo.sextips.db.DbHelper;
import com.evdavo.sextips.db.Fact;
import com.revmob.ads.banner.RevMobBanner;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SexTipsActivityTest {

	/**
	 * Read once per test instance; the paging test relies on exactly three tips, which the first
	 * test asserts.
	 */
	private final List<Fact> tips = new DbHelper(RuntimeEnvironment.getApplication())
			.getFactsList(SexTipsActivity.CATEGORY_SEX_FOR_HIM);

	@After
	public void resetStore() {
		InAppBillingService.reset();
	}

	/** Opens the free category from the menu, as btnForCouples does. */
	private static SexTipsActivity openFromMenu() throws Exception {
		// The intent comes from the menu's own click, so the activity gets the same category extra
		// the menu sends.
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(R.id.btnForCouples).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		SexTipsActivity activity = Robolectric.buildActivity(SexTipsActivity.class, intent)
				.setup().get();
		Start.settle();
		return activity;
	}

	private static String tip(SexTipsActivity activity) {
		return ((TextView) activity.findViewById(R.id.txtTruthOrDareText)).getText().toString();
	}

	private static void click(SexTipsActivity activity, int id, int times) {
		for (int i = 0; i < times; i++) {
			activity.findViewById(id).performClick();
		}
	}

	@Test
	public void menuOpensTheFreeCategoryAtItsFirstTip() throws Exception {
		assertEquals(3, tips.size());
		assertEquals(tips.get(0).fact, tip(openFromMenu()));
	}

	@Test
	public void truthAndDarePageAndWrapAtBothEnds() throws Exception {
		SexTipsActivity activity = openFromMenu();
		// With three tips and a start at index 0, dare steps back and wraps to index 2, and truth
		// steps forward: from 2 it wraps to 0, then goes from 0 to 1.
		click(activity, R.id.btnDare, 1);
		assertEquals(tips.get(2).fact, tip(activity));
		click(activity, R.id.btnTruth, 1);
		assertEquals(tips.get(0).fact, tip(activity));
		click(activity, R.id.btnTruth, 1);
		assertEquals(tips.get(1).fact, tip(activity));
	}

	@Test
	public void homeGoesBackToTheMenuWithClearTop() throws Exception {
		SexTipsActivity activity = openFromMenu();
		click(activity, R.id.btnHome, 1);
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The flags must be exactly CLEAR_TOP, which Start.start uses to drop the tips screen and
		// rebuild the menu.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
	}

	@Test
	public void plusAndTheTipTextShowTheUpgradeWhoseYesEndsUnpaid() throws Exception {
		SexTipsActivity activity = openFromMenu();
		// Both the plus button and a tap on the tip text must open the upgrade dialog; each error
		// alert is dismissed so the next round reads a fresh dialog.
		for (int id : new int[] { R.id.btnPlus, R.id.txtTruthOrDareText }) {
			click(activity, id, 1);
			Start.settle();
			AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(activity.getString(R.string.dialog_title), shadowOf(upgrade).getTitle());
			upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Start.settle();
			// With no store state prepared, the buy request is refused and the error alert shows
			// response 6.
			assertEquals("Error: Error purchasing: IabResult: Unable to buy item (response: 6)",
					shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	@Test
	public void acceptedPurchaseSavesPremiumAndRemovesPlusAndBanner() throws Exception {
		InAppBillingService.acceptPurchases();
		SexTipsActivity activity = openFromMenu();
		click(activity, R.id.btnPlus, 1);
		Start.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();
		Start.settle();
		// Sending the intent sender records the buy activity's intent, which is then passed back
		// as the result for RC_REQUEST.
		shadowOf(activity).getLastIntentSenderRequest().send();
		activity.onActivityResult(MainActivity.RC_REQUEST, Activity.RESULT_OK,
				shadowOf(activity).getNextStartedActivity());
		assertEquals("Thank you for upgrading to premium!",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertTrue(activity.getSharedPreferences(MainActivity.FILE_PREMIUM, 0)
				.getBoolean(MainActivity.PREMIUM_UNLOCKED, false));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnPlus).getVisibility());
		// The banner stays the first child of adStub but is set to GONE.
		assertEquals(View.GONE,
				((ViewGroup) activity.findViewById(R.id.adStub)).getChildAt(0).getVisibility());
	}

	@Test
	public void withoutPremiumABannerAndAnInterstitialOnTheSixthClick() throws Exception {
		SexTipsActivity activity = openFromMenu();
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.adStub);
		assertTrue(banner.getChildAt(0) instanceof RevMobBanner);
		// Five clicks must show no interstitial and the sixth must show one: 3 truth and 2 dare,
		// then one more truth.
		click(activity, R.id.btnTruth, 3);
		click(activity, R.id.btnDare, 2);
		assertNull(Start.dialog());
		click(activity, R.id.btnTruth, 1);
		assertNotNull(Start.dialog());
	}

	@Test
	public void withPremiumNoBannerNoPlusAndNoInterstitial() throws Exception {
		// commit writes synchronously, so the activity built next already reads premium as set.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.FILE_PREMIUM, 0)
				.edit().putBoolean(MainActivity.PREMIUM_UNLOCKED, true).commit();
		SexTipsActivity activity = Robolectric.buildActivity(SexTipsActivity.class).setup().get();
		Start.settle();
		// With premium the stub is left uninflated, so the view found by adStub is still the
		// ViewStub.
		assertTrue(activity.findViewById(R.id.adStub) instanceof ViewStub);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnPlus).getVisibility());
		// Six truth clicks show an interstitial without premium; with premium, no dialog may
		// appear at all.
		click(activity, R.id.btnTruth, 6);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
