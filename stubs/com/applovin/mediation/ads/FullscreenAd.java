/* Stand-in for the AppLovin MAX SDK (an ad service): only what AdNetwork calls. */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * What both full-screen formats share here; every answer comes later, on the main looper. A caller
 * steers the next load or show with the static flags, each used up by the call it steers.
 */
public abstract class FullscreenAd implements MaxAd {

	public static boolean nextLoadFails, nextShowFails, nextShowClosedEarly, nextShowClicked;

	private final String adUnitId;
	protected MaxAdListener listener;
	private boolean ready;

	FullscreenAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	@Override
	public String getAdUnitId() {
		return adUnitId;
	}

	public void loadAd() {
		final boolean fails = nextLoadFails;
		nextLoadFails = false;
		post(() -> {
			if (fails) {
				listener.onAdLoadFailed(adUnitId, new MaxError("no fill for " + adUnitId));
			} else {
				ready = true;
				listener.onAdLoaded(this);
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void showAd() {
		final boolean fails = nextShowFails, closedEarly = nextShowClosedEarly, clicked = nextShowClicked;
		nextShowFails = nextShowClosedEarly = nextShowClicked = false;
		ready = false;
		post(() -> {
			if (fails) {
				listener.onAdDisplayFailed(this, new MaxError("cannot display " + adUnitId));
				return;
			}
			listener.onAdDisplayed(this);
			play(closedEarly);
			if (clicked) listener.onAdClicked(this);
			listener.onAdHidden(this);
		});
	}

	void play(boolean closedEarly) {
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
