/* Stand-in for the AppLovin MAX SDK (an ad service): only what AdNetwork calls. */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {

	private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

	private MaxRewardedAd(String adUnitId) {
		super(adUnitId);
	}

	/** One ad per ad unit id. */
	public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
		// The activity argument is ignored here.
		return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
	}

	public void setListener(MaxRewardedAdListener listener) {
		this.listener = listener;
	}

	@Override
	void play(boolean closedEarly) {
		MaxRewardedAdListener rewardedListener = (MaxRewardedAdListener) listener;
		rewardedListener.onRewardedVideoStarted(this);
		if (!closedEarly) {
			rewardedListener.onRewardedVideoCompleted(this);
			rewardedListener.onUserRewarded(this, new MaxReward() {});
		}
	}
}
