/*
 * Connects the AppLovin MAX SDK to the plugin's interstitial and rewarded ad interfaces. init
 * applies consent-based privacy flags and starts the SDK. The inited flag, set in the SDK's
 * callback, gates the cache calls and the mediation debugger. A cache call creates an ad for the
 * zone id, keeps it in a per-type map and starts loading. A show call takes the ad out of the map
 * and shows it only if ready. Two listener classes turn SDK load, display, click and hide events
 * into notifications on the two wrappers created in addWrappers.
 */
package plugin.tpnapplovinfactory;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.HashMap;

import plugin.tpnads.IncentivizedWrapper;
import plugin.tpnads.InterstitialWrapper;
import plugin.tpnads.TPNAdNetwork;
import plugin.tpnads.TPNIncentivizedNetwork;
import plugin.tpnads.TPNInterstitialNetwork;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class AdNetwork extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork {

	private static final String TAG = "TPNAppLovin";
	/**
	 * Set in init; showMediationDebugger uses it only once inited is true.
	 */
	private AppLovinSdk sdk;
	/**
	 * An entry exists from the moment a cache call starts loading until its load fails or the show
	 * call removes it. Each cached ad is shown at most once, and every show needs a new cache call
	 * first.
	 */
	private HashMap<String, MaxInterstitialAd> interstitialAds = new HashMap<String, MaxInterstitialAd>();
	/**
	 * Keyed by zone id, which is also the ad unit id passed to the SDK; entries follow the same
	 * lifetime as interstitialAds.
	 */
	private HashMap<String, MaxRewardedAd> rewardedAds = new HashMap<>();
	/**
	 * Stays false until the SDK's initialization callback fires; until then cache calls report the
	 * zone unavailable and the debugger call is ignored.
	 */
	private boolean inited = false;

	@Override
	protected void init(final Bundle params) {
		final Activity app = TPNEnvironmentBase.getActivity().get();
		// A missing key reads as false, so without it the user counts as not consenting and
		// do-not-sell is set to true.
		final boolean hasUserConsent = params.getBoolean("hasUserConsent");

		sdk = AppLovinSdk.getInstance(app);
		sdk.setMediationProvider("max");

		// Privacy flags are applied before init, so the SDK starts with the user's choices.
		// Do-not-sell is always the inverse of consent, and the age-restricted flag is always false.
		AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, app);
		AppLovinPrivacySettings.setDoNotSell(!hasUserConsent, app);
		AppLovinPrivacySettings.setIsAgeRestrictedUser(false, app);

		AppLovinSdk.initializeSdk(app, new AppLovinSdk.SdkInitializationListener() {
			@Override
			public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
				// No ad can start loading before this is set.
				inited = true;
			}
		});
	}

	@Override
	public void showMediationDebugger() {
		Log.d(TAG, "going to show mediation debugger");
		if (!inited) {
			Log.d(TAG, "ignoring showMediationDebugger call, sdk not initialized");
			return;
		}
		Log.d(TAG, "calling sdk.showMediationDebugger()");
		sdk.showMediationDebugger();
	}

	@Override
	public void cacheIncentivized(@NonNull String zoneId) {
		Log.d(TAG, "cacheIncentivized for zoneId " + zoneId);
		if (!inited) {
			Log.d(TAG, "ignoring cacheIncentivized call, sdk did not finish initializing " + zoneId);
			// No entry is stored here, so a call made after initialization finishes starts a real
			// load for the same zone.
			rewardedWrapper.notifyAvailabilityChanged(zoneId, false);
			return;
		}
		// The entry stays until its load fails or showIncentivized removes it. Repeat calls for the
		// same zone are dropped meanwhile.
		if (rewardedAds.containsKey(zoneId)) {
			Log.d(TAG, "ignoring cacheIncentivized call, already caching for zoneId " + zoneId);
			return;
		}
		final MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(zoneId, TPNEnvironmentBase.getActivity().get());
		rewardedAd.setListener(new MaxRewardedListener());
		// The entry goes in before loadAd, so a failure callback that removes by zone id finds it
		// and frees the zone for a retry.
		rewardedAds.put(zoneId, rewardedAd);
		rewardedAd.loadAd();
	}

	@Override
	public void showIncentivized(@NonNull String zoneId) {
		Log.d(TAG, "showIncentivized for zoneId " + zoneId);
		// Removing first means a show call consumes the cache entry whether or not it is ready:
		// cache "A", show "A" before its load ends, and the zone needs another cacheIncentivized
		// before it can show.
		final MaxRewardedAd ad = rewardedAds.remove(zoneId);
		if (ad != null) {
			if (ad.isReady()) {
				ad.showAd();
			} else {
				// An ad that is cached but not yet loaded is reported closed with no reward.
				rewardedWrapper.notifyClosed(zoneId, false);
			}
		} else {
			// No entry means the zone was never cached, its load failed, or it was already shown.
			rewardedWrapper.notifyClosed(zoneId, false);
		}
	}

	@Override
	public void cacheInterstitial(String zoneId) {
		Log.d(TAG, "cacheInterstitial for zoneId " + zoneId);
		if (!inited) {
			Log.d(TAG, "ignoring cacheInterstitial call, sdk did not finish initializing " + zoneId);
			interstitialWrapper.notifyAvailabilityChanged(zoneId, false);
			return;
		}
		if (interstitialAds.containsKey(zoneId)) {
			Log.d(TAG, "ignoring cacheInterstitial call, already caching for zoneId " + zoneId);
			return;
		}

		// Unlike the rewarded path, a new MaxInterstitialAd is constructed on every cache call.
		final MaxInterstitialAd interstitialAd = new MaxInterstitialAd(zoneId, TPNEnvironmentBase.getActivity().get());
		interstitialAd.setListener(new MaxInterstitialListener());
		interstitialAds.put(zoneId, interstitialAd);
		interstitialAd.loadAd();
	}

	@Override
	public void showInterstitial(String zoneId) {
		Log.d(TAG, "showInterstitial for zoneId " + zoneId);
		final MaxInterstitialAd interstitialAd = interstitialAds.remove(zoneId);
		// As with rewarded ads, a not-ready interstitial is reported closed.
		if (interstitialAd != null && interstitialAd.isReady()) {
			interstitialAd.showAd();
		} else {
			interstitialWrapper.notifyClosed(zoneId);
		}
	}

	@Override
	public boolean hasInterstitialReady(String zoneId) {
		// Uses get rather than remove, so asking about readiness never consumes the entry that
		// showInterstitial needs.
		final MaxInterstitialAd interstitialAd = interstitialAds.get(zoneId);
		return interstitialAd != null && interstitialAd.isReady();
	}

	/**
	 * Both wrappers are assigned only in addWrappers, and every notify call in this class goes
	 * through them.
	 */
	private IncentivizedWrapper rewardedWrapper;
	private InterstitialWrapper interstitialWrapper;

	@Override
	protected void addWrappers() {
		// Each assignment sits inside the add call, so the field and the inherited wrappers list
		// hold the same object.
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
		wrappers.add(rewardedWrapper = new IncentivizedWrapper(this));
	}

	/**
	 * Zone ids here come from ad.getAdUnitId() or the failed unit id, which match the map keys
	 * because each ad is built with its zone id as unit id.
	 */
	private class MaxInterstitialListener implements MaxAdListener {
		@Override
		public void onAdLoaded(final MaxAd ad) {
			Log.d(TAG, "InterstitialAdLoadListener.adReceived for zoneId " + ad.getAdUnitId() + " and ad " + ad);
			interstitialWrapper.notifyAvailabilityChanged(ad.getAdUnitId(), true);
		}

		@Override
		public void onAdLoadFailed(final String zoneId, final MaxError error) {
			Log.d(TAG, "InterstitialAdLoadListener.failedToReceiveAd for zoneId " + zoneId + " with errorCode " + error);
			// Dropping the entry lifts the duplicate guard in cacheInterstitial, so the zone can
			// be cached again.
			interstitialAds.remove(zoneId);
			interstitialWrapper.notifyAvailabilityChanged(zoneId, false);
		}

		@Override
		public void onAdDisplayed(final MaxAd ad) {
			Log.d(TAG, "InterstitialDisplayListener.adDisplayed for zoneId " + ad.getAdUnitId() + " and ad " + ad);
		}

		@Override
		public void onAdHidden(final MaxAd ad) {
			Log.d(TAG, "InterstitialDisplayListener.adHidden for zoneId " + ad + " and ad " + ad);
			// Hide and display failure both end in notifyClosed; showInterstitial already removed
			// the entry, so no map cleanup is needed here.
			interstitialWrapper.notifyClosed(ad.getAdUnitId());
		}

		@Override
		public void onAdClicked(final MaxAd ad) {
			Log.d(TAG, "InterstitialDisplayListener.adClicked for zoneId " + ad.getAdUnitId() + " and ad " + ad);
			// Interstitial clicks are reported without a zone id, unlike rewarded clicks.
			interstitialWrapper.notifyClicked();
		}

		@Override
		public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
			Log.d(TAG, "InterstitialAdLoadListener.onAdDisplayFailed for zoneId " + ad.getAdUnitId() + " with errorCode " + error);
			interstitialWrapper.notifyClosed(ad.getAdUnitId());
		}
	}

	private class MaxRewardedListener implements MaxRewardedAdListener {
		/**
		 * Belongs to one listener instance, and every cacheIncentivized call that gets past its
		 * guards creates a new listener.
		 */
		private boolean shouldGiveReward = false;
		@Override
		public void onAdLoaded(final MaxAd ad) {
			Log.i(TAG, "MaxRewardedListener.onAdLoaded for zoneId " + ad.getAdUnitId());
			rewardedWrapper.notifyAvailabilityChanged(ad.getAdUnitId(), true);
			// Cleared on each load, so only an onUserRewarded that arrives after this load can
			// make the close report a reward.
			shouldGiveReward = false;
		}

		@Override
		public void onAdLoadFailed(final String zoneId, final MaxError error) {
			Log.i(TAG, "MaxRewardedListener.onAdLoadFailed for zoneId " + zoneId + " with code " + error);
			rewardedAds.remove(zoneId);
			rewardedWrapper.notifyAvailabilityChanged(zoneId, false);
		}

		@Override
		public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
			Log.i(TAG, "MaxRewardedListener.onAdDisplayFailed for zoneId " + ad.getAdUnitId() + " with code " + error);
			// A failed display closes without reward, whatever the flag holds.
			rewardedWrapper.notifyClosed(ad.getAdUnitId(), false);
		}

		@Override
		public void onAdDisplayed(MaxAd ad) {
			Log.d(TAG, "MaxRewardedListener.onAdDisplayed for zoneId " + ad.getAdUnitId() + " and ad " + ad);
		}

		@Override
		public void onAdClicked(final MaxAd ad) {
			Log.d(TAG, "MaxRewardedListener.onAdClicked for zoneId " + ad.getAdUnitId() + " and ad " + ad);
			rewardedWrapper.notifyClicked(ad.getAdUnitId());
		}

		@Override
		public void onAdHidden(final MaxAd ad) {
			Log.d(TAG, "MaxRewardedListener.onAdHidden for zoneId " + ad.getAdUnitId() + " and ad " + ad);
			// Reports the flag as it stands when the ad is hidden: load, then onUserRewarded, then
			// hide gives notifyClosed(zone, true); a hide with no onUserRewarded gives false.
			rewardedWrapper.notifyClosed(ad.getAdUnitId(), shouldGiveReward);
		}

		@Override
		public void onRewardedVideoStarted(final MaxAd ad) {
			Log.d(TAG, "MaxRewardedListener.onRewardedVideoStarted for zoneId " + ad.getAdUnitId() + " and ad " + ad);
		}

		@Override
		public void onRewardedVideoCompleted(final MaxAd ad) {
			Log.d(TAG, "MaxRewardedListener.onRewardedVideoCompleted for zoneId " + ad.getAdUnitId() + " and ad " + ad);
		}

		@Override
		public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
			Log.d(TAG, "MaxRewardedListener.onUserRewarded for zoneId " + ad.getAdUnitId() + " and ad " + ad);
			shouldGiveReward = true;
		}
	}
}
