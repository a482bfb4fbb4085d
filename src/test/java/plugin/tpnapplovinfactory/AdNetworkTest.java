/*
 * Tests the ad network's start, caching and showing. Every wrapper event is collected in a list,
 * and the list's toString is compared. Each test starts a new network in the before step with
 * consent off. Work posted by the SDK runs only when idle drains the main looper, so where idle is
 * called decides whether init has finished. Static flags on FullscreenAd make the next load or
 * show fail, click or close early.
 */
package plugin.tpnapplovinfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import br.com.tapps.tpnlibrary.TPNActivity;

import com.applovin.mediation.ads.FullscreenAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkTest {

	/**
	 * Expected strings follow HashMap's iteration order for these keys, not the order in which
	 * send put them.
	 */
	private final List<Map<String, Object>> events = new ArrayList<>();
	private Activity game;
	private AdNetwork network;

	@Before
	public void startNetwork() {
		// Built before start, so the environment holds an activity when the network starts.
		game = Robolectric.buildActivity(TPNActivity.class).setup().get();
		Bundle params = new Bundle();
		params.putBoolean("hasUserConsent", false);
		network = new AdNetwork();
		// Nothing is idled here, so each test decides whether the SDK's init has run.
		network.start(events::add, params);
	}

	@Test
	public void startAppliesPrivacyFlagsBeforeSdkInit() {
		idle();
		// The flags are first set opposite to what start should write. The second start gets no
		// idle, so start itself must write consent false from the params, with do-not-sell true
		// and age-restricted false.
		AppLovinPrivacySettings.setHasUserConsent(true, game);
		AppLovinPrivacySettings.setDoNotSell(false, game);
		AppLovinPrivacySettings.setIsAgeRestrictedUser(true, game);
		startNetwork();
		assertEquals(Boolean.FALSE, AppLovinPrivacySettings.hasUserConsent());
		assertEquals(Boolean.TRUE, AppLovinPrivacySettings.isDoNotSell());
		assertEquals(Boolean.FALSE, AppLovinPrivacySettings.isAgeRestrictedUser());
	}

	@Test
	public void mediationDebuggerIsShownOnlyAfterSdkInit() {
		// This call runs while init is still queued and must not show the debugger.
		network.showMediationDebugger();
		assertFalse(AppLovinSdk.getInstance(game).isMediationDebuggerShown());
		idle();
		network.showMediationDebugger();
		assertTrue(AppLovinSdk.getInstance(game).isMediationDebuggerShown());
	}

	@Test
	public void cachedRewardedAdBecomesAvailable() {
		idle();
		network.cacheIncentivized("r");
		idle();
		// Exactly one event, because availability is reported only when the load ends, and that
		// happens after idle.
		assertEquals("[{name=incentivizedAvailabilityChanged, available=true, zoneId=r}]", events.toString());
	}

	@Test
	public void shownRewardedAdReportsClickThenCloseWithReward() {
		cacheBoth();
		// Makes the next show click before it closes, giving incentivizedClicked and then
		// incentivizedClosed with rewarded=true.
		FullscreenAd.nextShowClicked = true;
		network.showIncentivized("r");
		idle();
		assertEquals("[{name=incentivizedClicked, zoneId=r}, {rewarded=true, name=incentivizedClosed, zoneId=r}]", events.toString());
	}

	@Test
	public void cachedInterstitialBecomesAvailable() {
		idle();
		network.cacheInterstitial("i");
		idle();
		assertEquals("[{name=interstitialAvailabilityChanged, available=true, zoneId=i}]", events.toString());
	}

	@Test
	public void shownInterstitialReportsClickThenClose() {
		cacheBoth();
		FullscreenAd.nextShowClicked = true;
		network.showInterstitial("i");
		idle();
		// interstitialClicked has no zoneId because InterstitialWrapper.notifyClicked sends none.
		assertEquals("[{name=interstitialClicked}, {name=interstitialClosed, zoneId=i}]", events.toString());
	}

	@Test
	public void interstitialIsReadyOnceLoadedAndAskingDoesNotUseItUp() {
		idle();
		network.cacheInterstitial("i");
		// The interstitial is not ready while its load is still queued. Both checks after idle
		// give true, so asking reads the state without using the ad up.
		assertFalse(network.hasInterstitialReady("i"));
		idle();
		assertTrue(network.hasInterstitialReady("i"));
		assertTrue(network.hasInterstitialReady("i"));
	}

	@Test
	public void cacheBeforeSdkInitIsUnavailableAtOnce() {
		// There is no idle at all, so the SDK is not initialized and each cache reports
		// unavailable at once, within the call.
		network.cacheIncentivized("r");
		network.cacheInterstitial("i");
		assertEquals("[{name=incentivizedAvailabilityChanged, available=false, zoneId=r}, {name=interstitialAvailabilityChanged, available=false, zoneId=i}]", events.toString());
	}

	@Test
	public void failedLoadIsUnavailableAndCanBeCachedAgainButRepeatCacheWhileLoadingIsIgnored() {
		idle();
		// Both first loads fail, giving two false events. Then r is cached once and i twice. The
		// second call for i comes while the first is still loading and adds nothing, so only two
		// true events follow.
		FullscreenAd.nextLoadFails = true;
		network.cacheIncentivized("r");
		FullscreenAd.nextLoadFails = true;
		network.cacheInterstitial("i");
		idle();
		network.cacheIncentivized("r");
		network.cacheInterstitial("i");
		network.cacheInterstitial("i");
		idle();
		assertEquals("[{name=incentivizedAvailabilityChanged, available=false, zoneId=r}, {name=interstitialAvailabilityChanged, available=false, zoneId=i}, "
				+ "{name=incentivizedAvailabilityChanged, available=true, zoneId=r}, {name=interstitialAvailabilityChanged, available=true, zoneId=i}]", events.toString());
	}

	@Test
	public void failedDisplayReportsClose() {
		cacheBoth();
		// A failed show still ends in a close event, and the rewarded one carries rewarded=false.
		FullscreenAd.nextShowFails = true;
		network.showIncentivized("r");
		FullscreenAd.nextShowFails = true;
		network.showInterstitial("i");
		idle();
		assertEquals("[{rewarded=false, name=incentivizedClosed, zoneId=r}, {name=interstitialClosed, zoneId=i}]", events.toString());
	}

	@Test
	public void rewardedAdClosedEarlyGivesNoReward() {
		cacheBoth();
		// Closing before the reward is earned gives a single close with rewarded=false.
		FullscreenAd.nextShowClosedEarly = true;
		network.showIncentivized("r");
		idle();
		assertEquals("[{rewarded=false, name=incentivizedClosed, zoneId=r}]", events.toString());
	}

	@Test
	public void showUsesTheAdUpSoTheNextShowClosesAtOnce() {
		cacheBoth();
		network.showIncentivized("r");
		network.showInterstitial("i");
		idle();
		// The first shows used up both loaded ads. The second shows run with no idle, and each
		// must close at once; the rewarded one has no reward.
		events.clear();
		network.showIncentivized("r");
		network.showInterstitial("i");
		assertEquals("[{rewarded=false, name=incentivizedClosed, zoneId=r}, {name=interstitialClosed, zoneId=i}]", events.toString());
	}

	@Test
	public void rewardedAdShownBeforeItLoadedReportsCloseWithNoReward() {
		idle();
		network.cacheIncentivized("late");
		// The show comes right after the cache with no idle, so the load has not finished and the
		// close with rewarded=false arrives within the call.
		network.showIncentivized("late");
		assertEquals("[{rewarded=false, name=incentivizedClosed, zoneId=late}]", events.toString());
	}

	/**
	 * Initializes the SDK, loads both zones, then clears their two availability events so each
	 * test sees only the events of its own shows.
	 */
	private void cacheBoth() {
		idle();
		network.cacheIncentivized("r");
		network.cacheInterstitial("i");
		idle();
		events.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
