/*
 * Plain stand-in for a RevMob banner: a solid strip with the word "Ad".
 */
package com.revmob.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class RevMobBanner extends TextView {

	public RevMobBanner(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(0x90, 0xCA, 0xF9));
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}
}
