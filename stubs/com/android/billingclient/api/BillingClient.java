/* Stand-in for Google Play Billing (a billing service): only what GoogleIAP calls. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every answer comes later, on the main looper. A flow is unpaid (USER_CANCELED) unless a test's
 * own call to payNextFlow said otherwise; after endConnection every call answers
 * SERVICE_DISCONNECTED.
 */
public class BillingClient {

	public static final class BillingResponseCode {
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ERROR = 6;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static final class SkuType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	private static final int UNPAID = -1;
	private static final List<SkuDetails> products = new ArrayList<>();
	private static final List<Purchase> purchases = new ArrayList<>();
	private static int nextFlowState = UNPAID, purchaseCount, openConnections;
	private static boolean nextConsumeFails;

	private final PurchasesUpdatedListener listener;
	private boolean connected;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	/**
	 * The context is ignored here, while the library's builder keeps it.
	 */
	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {

		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Does nothing here, and build never requires it; the library's build throws unless
		 * pending purchases were enabled and a listener was set.
		 */
		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	/**
	 * Never calls onBillingServiceDisconnected; here the connection ends only through
	 * endConnection.
	 */
	public void startConnection(BillingClientStateListener stateListener) {
		if (!connected) openConnections++;
		connected = true;
		answer(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
	}

	public void endConnection() {
		if (connected) openConnections--;
		connected = false;
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		answer(() -> {
			List<SkuDetails> found = new ArrayList<>();
			for (SkuDetails details : products) {
				if (details.getType().equals(params.type) && params.skus.contains(details.getSku())) found.add(details);
			}
			responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), connected ? found : null);
		});
	}

	/**
	 * Shows no purchase screen, unlike the library; the outcome comes from payNextFlow instead of
	 * the user.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		final int state = nextFlowState;
		nextFlowState = UNPAID;
		answer(() -> {
			if (state == UNPAID || !connected) {
				listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
			} else {
				Purchase purchase = addPurchase(activity, params.skuDetails.getSku(), state, false);
				listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
			}
		});
		return result(BillingResponseCode.OK);
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
		answer(() -> {
			Purchase purchase = find(params.purchaseToken);
			if (purchase != null) purchase.acknowledged = true;
			responseListener.onAcknowledgePurchaseResponse(result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
		});
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		answer(() -> {
			Purchase purchase = find(params.purchaseToken);
			int code = BillingResponseCode.ITEM_NOT_OWNED;
			if (nextConsumeFails) {
				nextConsumeFails = false;
				code = BillingResponseCode.ERROR;
			} else if (purchase != null) {
				purchases.remove(purchase);
				code = BillingResponseCode.OK;
			}
			responseListener.onConsumeResponse(result(code), params.purchaseToken);
		});
	}

	public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
		answer(() -> {
			List<Purchase> found = new ArrayList<>();
			for (Purchase purchase : purchases) {
				// The type is looked up among products added with addProduct, so a purchase of an
				// sku with no product is never returned. The library uses each purchase's own
				// type.
				if (skuType.equals(typeOf(purchase.getSkus().get(0)))) found.add(purchase);
			}
			responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), connected ? found : new ArrayList<>());
		});
	}

	private void answer(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	/** Gives the code asked for while connected, else SERVICE_DISCONNECTED. */
	private BillingResult result(int code) {
		if (!connected) code = BillingResponseCode.SERVICE_DISCONNECTED;
		return new BillingResult(code, "stand-in answer " + code);
	}

	/** The purchase that a token names, only while connected. */
	private Purchase find(String token) {
		for (Purchase purchase : purchases) {
			if (purchase.getPurchaseToken().equals(token)) return connected ? purchase : null;
		}
		return null;
	}

	private static String typeOf(String sku) {
		for (SkuDetails details : products) {
			if (details.getSku().equals(sku)) return details.getType();
		}
		return null;
	}

	// What a test or the example calls to fill, steer and read the store.

	public static void addProduct(SkuDetails details) {
		products.add(details);
	}

	/** Puts a purchase of sku, in the given Purchase.PurchaseState, into the store. */
	public static Purchase addPurchase(Context context, String sku, int purchaseState, boolean acknowledged) {
		purchaseCount++;
		try {
			Purchase purchase = new Purchase(new JSONObject()
					.put("orderId", "order" + purchaseCount)
					.put("packageName", context.getPackageName())
					.put("productIds", new JSONArray().put(sku))
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", purchaseState)
					.put("purchaseToken", "token" + purchaseCount)
					.put("acknowledged", acknowledged)
					.toString(), "signature" + purchaseCount);
			purchases.add(purchase);
			return purchase;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next billing flow pays, ending in the given Purchase.PurchaseState. */
	public static void payNextFlow(int purchaseState) {
		nextFlowState = purchaseState;
	}

	public static void failNextConsume() {
		nextConsumeFails = true;
	}

	public static List<Purchase> getPurchases() {
		return purchases;
	}

	public static int getOpenConnections() {
		return openConnections;
	}

	public static void clearStore() {
		products.clear();
		purchases.clear();
		nextFlowState = UNPAID;
		nextConsumeFails = false;
	}
}
