/*
 * Drives MainActivity under Robolectric against the billing service's static store state. Each
 * test prepares that state with own or acceptPurchases before start(), and resetStore clears it
 * afterwards. The helpers settle worker threads after each step, find the upgrade dialog by its
 * fragment tag and read the latest alert's message. With them the tests check what the menu shows,
 * what it saves in the premium preferences file and how each purchase outcome is reported.
 */
package com.evdavo.sextips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.evdavo.sextips.ui.SexTipsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Listed in an order where index i must start category i + 1 once premium is unlocked.
	 */
	private static final int[] LOCKED = { R.id.btnForFriends, R.id.btnForParties,
			R.id.btnForHotNights, R.id.btnRandom, R.id.btnMoreTips };

	/**
	 * The store state is static and would leak into the next test without this reset.
	 */
	@After
	public void resetStore() {
		InAppBillingService.reset();
	}

	/**
	 * setup brings the activity to resumed, and settle lets the inventory thread post its answer,
	 * so the premium flag is already saved when the test reads it.
	 */
	private static MainActivity start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Start.settle();
		return activity;
	}

	private static SharedPreferences prefs(Activity activity) {
		return activity.getSharedPreferences(MainActivity.FILE_PREMIUM, 0);
	}

	/** Taps btnMore and yes in the upgrade dialog. */
	private static void buy(MainActivity activity) throws Exception {
		activity.findViewById(R.id.btnMore).performClick();
		Start.settle();
		upgradeDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.settle();
	}

	/**
	 * Returns null once the fragment has been removed; the test for the no button relies on that
	 * to see the dialog closed.
	 */
	private static AlertDialog upgradeDialog(MainActivity activity) {
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("upgrade_dialog");
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	/**
	 * The message of the most recent dialog, which after a purchase attempt is the app's result
	 * alert.
	 */
	private static String alert() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void startsWithTheMenuAndSavesTheUnpaidAnswer() throws Exception {
		MainActivity activity = start();
		for (int id : new int[] { R.id.btnForCouples, R.id.btnForFriends, R.id.btnForParties,
				R.id.btnForHotNights, R.id.btnRandom, R.id.btnMoreTips, R.id.btnMore }) {
			assertTrue(activity.findViewById(id).isShown());
		}
		// Even without purchases the inventory answer writes PREMIUM_UNLOCKED as false; the
		// default of true would make the check fail if the key were missing.
		assertTrue(prefs(activity).contains(MainActivity.PREMIUM_UNLOCKED));
		assertFalse(prefs(activity).getBoolean(MainActivity.PREMIUM_UNLOCKED, true));
	}

	@Test
	public void lockedCategoriesAndMoreShowTheUpgradeDialogThatNoCloses() throws Exception {
		MainActivity activity = start();
		for (int id : new int[] { R.id.btnForFriends, R.id.btnForParties, R.id.btnForHotNights,
				R.id.btnRandom, R.id.btnMoreTips, R.id.btnMore }) {
			// Each locked button must open the upgrade dialog and start no activity, and no must
			// remove the fragment before the next button is tried.
			activity.findViewById(id).performClick();
			Start.settle();
			assertTrue(upgradeDialog(activity).isShowing());
			assertNull(shadowOf(activity).getNextStartedActivity());
			upgradeDialog(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			Start.settle();
			assertNull(upgradeDialog(activity));
		}
	}

	@Test
	public void yesEndsUnpaidInTheErrorAlert() throws Exception {
		MainActivity activity = start();
		// With no store state prepared, the buy request fails before any intent is sent, so the
		// alert shows response 6 and nothing is saved as paid.
		buy(activity);
		assertEquals("Error: Error purchasing: IabResult: Unable to buy item (response: 6)", alert());
		assertFalse(prefs(activity).getBoolean(MainActivity.PREMIUM_UNLOCKED, true));
	}

	@Test
	public void ownedUpgradeWithTheRightPayloadUnlocksPremium() throws Exception {
		// The owned purchase carries DEV_PAYLOAD, so the menu accepts it: premium is saved,
		// btnMore hides and every locked button opens SexTipsActivity.
		InAppBillingService.own(MainActivity.SKU_PREMIUM, MainActivity.DEV_PAYLOAD);
		MainActivity activity = start();
		assertTrue(prefs(activity).getBoolean(MainActivity.PREMIUM_UNLOCKED, false));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnMore).getVisibility());
		for (int i = 0; i < LOCKED.length; i++) {
			activity.findViewById(LOCKED[i]).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(SexTipsActivity.class.getName(), next.getComponent().getClassName());
			// For example, btnForFriends must send category 1 and btnMoreTips category 5.
			assertEquals(i + 1, next.getIntExtra(SexTipsActivity.EXTRA_CATEGORY, -1));
		}
	}

	@Test
	public void ownedUpgradeWithAWrongPayloadStaysUnpaid() throws Exception {
		// An owned item with a different payload does not unlock anything, so the flag stays false
		// and btnMore stays visible.
		InAppBillingService.own(MainActivity.SKU_PREMIUM, "another payload");
		MainActivity activity = start();
		assertFalse(prefs(activity).getBoolean(MainActivity.PREMIUM_UNLOCKED, true));
		assertTrue(activity.findViewById(R.id.btnMore).isShown());
	}

	@Test
	public void acceptedPurchaseThanksAndSavesPremium() throws Exception {
		InAppBillingService.acceptPurchases();
		MainActivity activity = start();
		buy(activity);
		// Sending the recorded intent sender makes Robolectric record the started buy activity.
		// That intent, which must carry the purchase data extra, goes back through
		// onActivityResult with RC_REQUEST.
		shadowOf(activity).getLastIntentSenderRequest().send();
		Intent answer = shadowOf(activity).getNextStartedActivity();
		activity.onActivityResult(MainActivity.RC_REQUEST, Activity.RESULT_OK, answer);
		assertEquals("Thank you for upgrading to premium!", alert());
		assertTrue(prefs(activity).getBoolean(MainActivity.PREMIUM_UNLOCKED, false));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnMore).getVisibility());
	}

	@Test
	public void failedStoreAnswersEndInTheErrorAlert() throws Exception {
		InAppBillingService.acceptPurchases();
		MainActivity activity = start();
		buy(activity);
		Dialog upgrade = ShadowDialog.getLatestDialog();
		// Request code 1 is expected to differ from RC_REQUEST, so no alert may appear and the
		// latest dialog stays the upgrade dialog.
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		assertSame(upgrade, ShadowDialog.getLatestDialog());
		// The same listener takes each repeated answer, and the order of checks in
		// handleActivityResult picks each message: a cancel gives -1005, store code 6 is passed
		// through and null data gives -1002.
		activity.onActivityResult(MainActivity.RC_REQUEST, Activity.RESULT_CANCELED, new Intent());
		assertEquals("Error: Error purchasing: IabResult: User canceled. (response: -1005)", alert());
		activity.onActivityResult(MainActivity.RC_REQUEST, Activity.RESULT_OK,
				new Intent().putExtra("RESPONSE_CODE", 6));
		assertEquals("Error: Error purchasing: IabResult: Problem purchasing item. (response: 6)", alert());
		activity.onActivityResult(MainActivity.RC_REQUEST, Activity.RESULT_OK, null);
		assertEquals("Error: Error purchasing: IabResult: Null data in IAB result (response: -1002)", alert());
		// No failed answer may hide btnMore.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMore).getVisibility());
	}
}
