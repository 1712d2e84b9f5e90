/*
 * Plain stand-in for the RevMob ad SDK: it fetches no ads. Its banners are
 * placeholders (see RevMobBanner).
 */
package com.revmob;

import android.app.Activity;

import com.revmob.ads.banner.RevMobBanner;

public final class RevMob {

	private RevMob() {
	}

	public static RevMob start(Activity activity) {
		return new RevMob();
	}

	public RevMobBanner createBanner(Activity activity, String placementId,
			Object listener) {
		return new RevMobBanner(activity);
	}
}
