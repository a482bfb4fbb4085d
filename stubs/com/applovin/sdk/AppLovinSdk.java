/* Stand-in for the AppLovin MAX SDK (an ad service): only what AdNetwork calls. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {

	public interface SdkInitializationListener {
		void onSdkInitialized(AppLovinSdkConfiguration configuration);
	}

	private static AppLovinSdk instance;
	private final Context context;
	private boolean mediationDebuggerShown;

	private AppLovinSdk(Context context) {
		this.context = context;
	}

	/** One SDK per context, so each new activity starts with a fresh one. */
	public static AppLovinSdk getInstance(Context context) {
		if (instance == null || instance.context != context) instance = new AppLovinSdk(context);
		return instance;
	}

	/**
	 * The body is empty here, whereas AppLovin records the provider.
	 */
	public void setMediationProvider(String provider) {
	}

	/** Answers later, on the main looper, as the SDK does. */
	public static void initializeSdk(Context context, final SdkInitializationListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
	}

	public void showMediationDebugger() {
		// This only sets a flag here, whereas AppLovin opens its debugger screen.
		mediationDebuggerShown = true;
	}

	public boolean isMediationDebuggerShown() {
		return mediationDebuggerShown;
	}
}
