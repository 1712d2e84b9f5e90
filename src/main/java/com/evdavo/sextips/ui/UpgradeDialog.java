/*
 * Builds a yes/no alert whose yes button calls startPurchaseFlow on the hosting activity, while no
 * has a null listener and only closes it. The host must be MainActivity or SexTipsActivity,
 * because any host that is not MainActivity is cast to SexTipsActivity.
 */
package com.evdavo.sextips.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evdavo.sextips.MainActivity;
import com.evdavo.sextips.R;

/** Offers the premium upgrade; yes starts the purchase flow of the activity that shows it. */
public class UpgradeDialog extends DialogFragment {

	public static UpgradeDialog newInstance(int category) {
		return new UpgradeDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_title)
				.setMessage(R.string.dialog_upgrade_text)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// getActivity() is read when the button is pressed, so the
								// purchase runs on whichever activity is attached at that moment.
								if (getActivity() instanceof MainActivity) {
									((MainActivity) getActivity()).startPurchaseFlow();
								} else {
									((SexTipsActivity) getActivity()).startPurchaseFlow();
								}
							}
						}).setNegativeButton(R.string.no, null).create();
	}
}
