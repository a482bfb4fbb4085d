/*
 * Runs the whole path once and prints what comes back. It builds TPNActivity so that the
 * environment has an activity, starts the ad network with consent, and caches and shows one
 * rewarded ad and one interstitial. It then fills the billing store, starts GoogleIAP, loads, buys
 * and restores, and finally destroys the activity. Answers are posted to the main looper, so idle
 * runs after each step to deliver them before the next one.
 */
package game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import br.com.tapps.tpnlibrary.TPNActivity;
import br.com.tapps.tpnlibrary.TappsIAP;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.applovin.sdk.AppLovinPrivacySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

import plugin.tpnapplovinfactory.AdNetwork;
import plugin.tpngoogleiap.GoogleIAP;
import plugin.tpnlibrarybase.Callback;

/**
 * The game's part, for the README's run command (not part of the test suite): it starts the
 * library's activity and both plug-ins over the stand-ins, and prints what they send back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// Built first, so TPNEnvironmentBase already holds an activity when either plug-in starts.
		ActivityController<TPNActivity> game = Robolectric.buildActivity(TPNActivity.class).setup();
		Callback print = event -> System.out.println("event: " + event);

		Bundle params = new Bundle();
		params.putBoolean("hasUserConsent", true);
		AdNetwork ads = new AdNetwork();
		ads.start(print, params);
		// Runs the network's posted init, so the debugger call and the caching below happen after
		// setup; AdNetworkTest shows that the debugger does nothing before this point.
		idle();
		System.out.println("privacy: consent " + AppLovinPrivacySettings.hasUserConsent() + ", do-not-sell " + AppLovinPrivacySettings.isDoNotSell() + ", age-restricted " + AppLovinPrivacySettings.isAgeRestrictedUser());
		ads.showMediationDebugger();
		ads.cacheIncentivized("rewarded-zone");
		ads.cacheInterstitial("interstitial-zone");
		idle();
		ads.showIncentivized("rewarded-zone");
		ads.showInterstitial("interstitial-zone");
		idle();

		// Products must be in the static store before loadProducts is answered; each SkuDetails is
		// read from its JSON text.
		BillingClient.addProduct(new SkuDetails("{\"productId\":\"coins\",\"type\":\"inapp\",\"price\":\"$1.99\",\"original_price_micros\":1990000}"));
		BillingClient.addProduct(new SkuDetails("{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$4.99\",\"original_price_micros\":4990000}"));
		TappsIAP iap = new GoogleIAP();
		iap.init(print, game.get().getPackageName());
		// init opens one billing connection, the +1 that GoogleIAPTest checks.
		System.out.println("billing connections open: " + BillingClient.getOpenConnections());
		iap.loadProducts(new ArrayList<>(Arrays.asList("coins", "vip")), products -> System.out.println("loaded: " + products));
		idle();
		// No payNextFlow call comes before this, so the flow ends unpaid with USER_CANCELED and
		// the printed transaction is a failed one.
		iap.purchase("coins");
		idle();
		// The failed purchase added nothing to the store, so restore finds no owned purchase.
		iap.restore();
		idle();
		game.pause().stop().destroy();
		// Destroying the activity ends the billing connection, so this count is lower than the
		// earlier one.
		System.out.println("billing connections open: " + BillingClient.getOpenConnections());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
