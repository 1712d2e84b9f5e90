/*
 * Plain stand-in for AppLovin's interstitial ad: it fetches no ad and shows a
 * placeholder over the activity, a dialog with the word "Ad", closed by a tap.
 */
package com.applovin.adview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public final class AppLovinInterstitialAd {

	private AppLovinInterstitialAd() {
	}

	public static void show(Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView placeholder = new TextView(activity);
		placeholder.setText("Ad");
		placeholder.setTextSize(48);
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextColor(Color.BLACK);
		placeholder.setBackgroundColor(Color.rgb(0x90, 0xCA, 0xF9));
		placeholder.setMinimumHeight(400);
		placeholder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(placeholder);
		dialog.show();
	}
}
