/*
 * Plain stand-in for the AppLovin ad SDK: it loads no ads. Initializing it
 * only logs; AppLovinInterstitialAd shows its placeholder without it.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {

	private AppLovinSdk() {
	}

	public static void initializeSdk(Context context) {
		Log.d("AppLovinSdk", "initialized for " + context.getPackageName());
	}
}
