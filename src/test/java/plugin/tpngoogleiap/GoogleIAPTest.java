/*
 * Tests GoogleIAP against BillingClient, whose store is static. The before step clears the store
 * and adds an in-app product coins and a subscription vip. It then builds TPNActivity, starts
 * GoogleIAP and idles so the connection is set up. Transaction events from the init Callback land
 * in events and are read through transaction(i). Tests steer the store with payNextFlow,
 * addPurchase or failNextConsume, idle to deliver the posted answers, and then check the events
 * and the store.
 */
package plugin.tpngoogleiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.tapps.tpnlibrary.TPNActivity;
import br.com.tapps.tpnlibrary.TappsIAP;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GoogleIAPTest {

	private final List<Map<String, Object>> events = new ArrayList<>();
	private ActivityController<TPNActivity> game;
	private int connectionsBeforeInit;
	private TappsIAP iap;

	@Before
	public void initIAP() throws Exception {
		// clearStore empties products, purchases and the one-shot flags, but it leaves the
		// open-connection count as it was.
		BillingClient.clearStore();
		BillingClient.addProduct(new SkuDetails("{\"productId\":\"coins\",\"type\":\"inapp\",\"title\":\"Coins\",\"description\":\"100 coins\",\"price\":\"$1.99\",\"original_price_micros\":1990000,\"price_currency_code\":\"USD\"}"));
		BillingClient.addProduct(new SkuDetails("{\"productId\":\"vip\",\"type\":\"subs\"}"));
		game = Robolectric.buildActivity(TPNActivity.class).setup();
		// Read before init because the count is static and can already include earlier clients;
		// the first test expects this value plus one.
		connectionsBeforeInit = BillingClient.getOpenConnections();
		iap = new GoogleIAP();
		iap.init(events::add, "game");
		idle();
	}

	@Test
	public void initConnectsAndDestroyEndsTheConnection() {
		assertEquals(connectionsBeforeInit + 1, BillingClient.getOpenConnections());
		game.pause().stop().destroy();
		assertEquals(0, BillingClient.getOpenConnections());
		// Once the connection has ended, no product answer may come back.
		assertLoadNeverAnswers(iap);
	}

	@Test
	public void loadProductsAnswersOncePerType() {
		List<Map<String, Object>> loaded = new ArrayList<>();
		// unknown has no product and simply does not appear. vip and coins are queried by type,
		// which gives two answers, and the in-app answer comes first because loaded.get(0) holds
		// coins.
		iap.loadProducts(new ArrayList<>(Arrays.asList("vip", "coins", "unknown")), loaded::add);
		idle();
		assertEquals(2, loaded.size());
		Map<String, Object> coins = ((List<Map<String, Object>>) loaded.get(0).get("products")).get(0);
		// A product map is built from the SkuDetails JSON: original_price_micros 1990000 becomes
		// priceAmountMicros 1990000 and price 1.99 (divided by 1,000,000), and the price text
		// becomes localizedPrice.
		assertEquals("{localizedPrice=$1.99, productIdentifier=coins, priceAmountMicros=1990000, price=1.99, description=100 coins, title=Coins, priceCurrencyCode=USD}", coins.toString());
		assertEquals("vip", ((List<Map<String, Object>>) loaded.get(1).get("products")).get(0).get("productIdentifier"));
	}

	@Test
	public void paidPurchaseIsReportedThenAcknowledgedAndUnpaidFails() {
		// payNextFlow lasts for one flow only, so the second purchase below is unpaid and ends as
		// failed with USER_CANCELED.
		BillingClient.payNextFlow(Purchase.PurchaseState.PURCHASED);
		iap.purchase("coins");
		idle();
		assertEquals("purchased", transaction(0).get("state"));
		assertEquals("coins", transaction(0).get("productIdentifier"));
		// The flow adds the purchase unacknowledged, so true here means GoogleIAP acknowledged it
		// after reporting it.
		assertTrue(BillingClient.getPurchases().get(0).isAcknowledged());
		iap.purchase("coins");
		idle();
		assertEquals("failed", transaction(1).get("state"));
		assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, transaction(1).get("errorType"));
	}

	@Test
	public void paidSubscriptionIsReportedThenAcknowledged() {
		BillingClient.payNextFlow(Purchase.PurchaseState.PURCHASED);
		iap.purchaseSubscription("vip");
		idle();
		assertEquals("vip", transaction(0).get("productIdentifier"));
		assertEquals("purchased", transaction(0).get("state"));
		assertTrue(BillingClient.getPurchases().get(0).isAcknowledged());
	}

	@Test
	public void consumeRemovesTheOwnedPurchase() {
		// Both are owned; only the token for coins is consumed, which leaves vip as the single
		// purchase.
		BillingClient.addPurchase(game.get(), "vip", Purchase.PurchaseState.PURCHASED, true);
		BillingClient.addPurchase(game.get(), "coins", Purchase.PurchaseState.PURCHASED, true);
		iap.consumePurchase("coins");
		idle();
		assertEquals(1, BillingClient.getPurchases().size());
		assertEquals("vip", BillingClient.getPurchases().get(0).getSkus().get(0));
	}

	@Test
	public void restoreReportsEachOwnedInAppPurchase() {
		BillingClient.addPurchase(game.get(), "coins", Purchase.PurchaseState.PURCHASED, true);
		BillingClient.addPurchase(game.get(), "vip", Purchase.PurchaseState.PURCHASED, true);
		iap.restore();
		idle();
		// Only coins is reported, because vip is a subscription and restore does not report it.
		assertEquals(1, events.size());
		assertEquals("restored", transaction(0).get("state"));
		assertEquals("coins", transaction(0).get("productIdentifier"));
	}

	@Test
	public void pendingTransactionIsReportedAndAcknowledged() {
		// Added unacknowledged, so checkPendingTransactions must report it as purchased and
		// acknowledge it.
		BillingClient.addPurchase(game.get(), "coins", Purchase.PurchaseState.PURCHASED, false);
		iap.checkPendingTransactions();
		idle();
		assertEquals("purchased", transaction(0).get("state"));
		assertTrue(BillingClient.getPurchases().get(0).isAcknowledged());
	}

	@Test
	public void loadProductsBeforeInitNeverAnswers() {
		// A GoogleIAP that was never initialized has no connection, so loadProducts must not call
		// back.
		assertLoadNeverAnswers(new GoogleIAP());
	}

	@Test
	public void purchaseOfAnUnknownIdIsOnlyLogged() {
		// The flow is set to pay, but no purchase appears, so no billing flow runs for an id that
		// has no product; nothing is sent to the game either.
		BillingClient.payNextFlow(Purchase.PurchaseState.PURCHASED);
		iap.purchase("unknown");
		idle();
		assertTrue(events.isEmpty());
		assertTrue(BillingClient.getPurchases().isEmpty());
	}

	@Test
	public void pendingAndAcknowledgedPurchasesAreSkippedByCheckPendingTransactions() {
		// Index 0 is the acknowledged coins added first, and index 1 is the pending purchase from
		// the flow. checkPendingTransactions reports neither, so events keeps only the pending
		// event and index 1 stays unacknowledged.
		BillingClient.addPurchase(game.get(), "coins", Purchase.PurchaseState.PURCHASED, true);
		BillingClient.payNextFlow(Purchase.PurchaseState.PENDING);
		iap.purchase("coins");
		idle();
		assertEquals("pending", transaction(0).get("state"));
		assertFalse(BillingClient.getPurchases().get(1).isAcknowledged());
		iap.checkPendingTransactions();
		idle();
		assertEquals(1, events.size());
		assertFalse(BillingClient.getPurchases().get(1).isAcknowledged());
	}

	@Test
	public void consumeRetriesAfterErrorAndIgnoresAnIdNotOwned() {
		// Consuming vip, which is not owned, leaves the store unchanged. The next consume gets
		// ERROR once, yet the purchase is gone after idle, so GoogleIAP must have tried again. No
		// event reaches the game for either call.
		BillingClient.addPurchase(game.get(), "coins", Purchase.PurchaseState.PURCHASED, true);
		iap.consumePurchase("vip");
		idle();
		assertEquals(1, BillingClient.getPurchases().size());
		BillingClient.failNextConsume();
		iap.consumePurchase("coins");
		idle();
		assertTrue(BillingClient.getPurchases().isEmpty());
		assertTrue(events.isEmpty());
	}

	/**
	 * Asks for a single in-app id, so a working connection would answer exactly once.
	 */
	private void assertLoadNeverAnswers(TappsIAP iap) {
		List<Map<String, Object>> loaded = new ArrayList<>();
		iap.loadProducts(new ArrayList<>(Arrays.asList("coins")), loaded::add);
		idle();
		assertTrue(loaded.isEmpty());
	}

	private Map<String, Object> transaction(int index) {
		// Transaction events carry their data under the "transaction" key.
		return (Map<String, Object>) events.get(index).get("transaction");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
