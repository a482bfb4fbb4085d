/* Stand-in for the AppLovin MAX SDK (an ad service): only what AdNetwork calls. */
package com.applovin.sdk;

import android.content.Context;

/** Keeps the flags it is given so they can be read back; null until set. */
public class AppLovinPrivacySettings {

	private static Boolean hasUserConsent, doNotSell, isAgeRestrictedUser;

	public static void setHasUserConsent(boolean value, Context context) {
		// The context argument is ignored here.
		hasUserConsent = value;
	}

	public static void setDoNotSell(boolean value, Context context) {
		doNotSell = value;
	}

	public static void setIsAgeRestrictedUser(boolean value, Context context) {
		isAgeRestrictedUser = value;
	}

	public static Boolean hasUserConsent() {
		return hasUserConsent;
	}

	public static Boolean isDoNotSell() {
		return doNotSell;
	}

	public static Boolean isAgeRestrictedUser() {
		return isAgeRestrictedUser;
	}
}
