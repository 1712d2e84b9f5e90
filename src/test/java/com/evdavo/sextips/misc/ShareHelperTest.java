/*
 * Opens SexTipsActivity after installing the two share targets from Start and clearing the
 * recorded Facebook feed, then taps btnShare and one row of the "Share with..." dialog. Row 0 must
 * send an ACTION_SEND intent carrying the shown tip to the mail activity. Row 1 must post the tip
 * to the feed and show the success toast.
 */
package com.evdavo.sextips.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evdavo.sextips.R;
import com.evdavo.sextips.Start;
import com.evdavo.sextips.ui.SexTipsActivity;
import com.facebook.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

	private SexTipsActivity activity;
	private String tip;

	@Before
	public void openTips() throws Exception {
		Start.installShareTargets();
		// Request.feed is static, so it is cleared before each test; the counts of 1 and 2 depend
		// on it starting empty.
		Request.feed.clear();
		activity = Robolectric.buildActivity(SexTipsActivity.class).setup().get();
		Start.settle();
		// The tip on screen is read once, before any share, to compare with what gets sent or
		// posted.
		tip = ((TextView) activity.findViewById(R.id.txtTruthOrDareText)).getText().toString();
	}

	/** Taps btnShare, then the target in the given row of "Share with...". */
	private AlertDialog share(int row) throws Exception {
		activity.findViewById(R.id.btnShare).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicking the row starts the share, and settle then waits for any worker thread that the
		// post starts.
		shadowOf(dialog).clickOnItem(row);
		Start.settle();
		return dialog;
	}

	@Test
	public void listsTheTextTargetsAndSendsTheTipToMail() throws Exception {
		AlertDialog dialog = share(0);
		assertEquals("Share with...", shadowOf(dialog).getTitle());
		ListAdapter rows = dialog.getListView().getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("Facebook", ((TextView) rows.getView(1, null, dialog.getListView())
				.findViewById(R.id.text1)).getText().toString());
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The intent must be addressed to the activity in row 0.
		assertEquals(((ResolveInfo) rows.getItem(0)).activityInfo.name, sent.getComponent().getClassName());
		assertEquals("Truth Or Dare", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		// The text must begin with the tip and a blank line and must mention the store further on.
		assertTrue(text.startsWith(tip + "\n\n") && text.contains("Google Play Store"));
	}

	@Test
	public void facebookPostsTheTipThenReusesTheSavedToken() throws Exception {
		share(1);
		assertEquals(1, Request.feed.size());
		Bundle post = Request.feed.get(0);
		assertEquals("\"" + tip + "\"", post.getString("description"));
		assertEquals(activity.getString(R.string.share_successfull), ShadowToast.getTextOfLatestToast());
		share(1);
		assertEquals(2, Request.feed.size());
		// The second post must carry the same access_token as the first.
		assertEquals(post.getString("access_token"), Request.feed.get(1).getString("access_token"));
	}
}
