/*
 * Holds the event names passed to FlurryAgent.logEvent; SexTipsActivity implements this interface
 * so it can log BTN_CLICK_DARE, BTN_CLICK_TRUTH and BTN_CLICK_SHARE without qualification.
 */
package com.evdavo.sextips.misc;

/** All flurry events are in this interface */
public interface FlurryEvents {
	
	public static final String BTN_CLICK_FOR_HOT_NIGHTS = "Button Click - For Hot Nights";
	public static final String BTN_CLICK_FOR_FRIENDS = "Button Click - For Friends";
	public static final String BTN_CLICK_FOR_COUPLES = "Button Click - For Couples";
	public static final String BTN_CLICK_MORE_BUTTON = "Button Click - More";
	public static final String BTN_CLICK_FOR_PARTIES = "Button Click - For Parties";
	public static final String BTN_CLICK_RANDOM = "Button Click - Random";
	/**
	 * Logged when the dare button steps back one tip in SexTipsActivity.
	 */
	public static final String BTN_CLICK_DARE = "Button click - Dare";
	public static final String BTN_CLICK_TRUTH = "Button click - Truth";
	public static final String BTN_CLICK_SHARE = "Button click - Share";

}
