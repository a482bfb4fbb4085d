/*
 * Bridges Google Play Billing to the module's store interface, reporting purchase results as
 * "storeTransaction" maps through the callback given to init. init must run first: it builds the
 * billing client, whose purchase listener reports updated purchases, acknowledges purchased ones
 * not yet acknowledged, and turns any non-OK result into a failed transaction. Product queries,
 * purchases, consumption, restore and the pending check run asynchronously on that client and
 * answer through nested listeners. Buying takes two steps: SKU details are queried, then the
 * billing flow is launched and its outcome reaches the purchase listener. onDestroy closes the
 * connection and clears the shared fields.
 */
package plugin.tpngoogleiap;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.tapps.tpnlibrary.TPNEnvironment;
import br.com.tapps.tpnlibrary.TappsIAP;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plugin.tpnlibrarybase.Callback;
import plugin.tpnlibrarybase.TPNActivityListener;

public class GoogleIAP implements TPNActivityListener, TappsIAP {

	private static final String TAG = "GoogleIAP";
	/**
	 * Receives the storeTransaction maps, success or failure, and the loadProducts results go to
	 * their own callback; set in init and cleared in onDestroy.
	 */
	private Callback moduleListener;
	private PurchasesUpdatedListener purchasesListener;
	/**
	 * Shared by all calls; only loadProducts checks it for null, so the rest need init to have run
	 * and onDestroy not to have.
	 */
	private BillingClient billingClient;

	public GoogleIAP() {
		// Registers for the TPNActivityListener callbacks; of these, only onDestroy does any work
		// here.
		TPNEnvironment.registerActivityListeners(this);
	}

	/**
	 * Must be called before the other methods, since they use the client and callback built here.
	 */
	public void init(Callback moduleListener, String packageName) {
		this.moduleListener = moduleListener;

		// Create Purchases Listener
		purchasesListener = new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
				// Any other code, such as the user cancelling, goes to handleFailure and is
				// reported as a failed transaction.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					// Handle Purchases
					if(list != null) {
						for (final Purchase purchase : list) {
							// Reported before acknowledging, so the module sees the transaction
							// whatever the acknowledgement returns; pending purchases are reported
							// with state "pending" but not acknowledged.
							handlePurchase(purchase);

							// Acknowledge the purchase if necessary
							if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
								AcknowledgePurchaseParams acknowledgePurchaseParams =
										AcknowledgePurchaseParams.newBuilder()
												.setPurchaseToken(purchase.getPurchaseToken())
												.build();
								billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
									@Override
									public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
										// The acknowledgement result is only logged, and only the
										// first SKU of the purchase is named.
										Log.d(TAG, String.format("Purchase acknowledged: %s %s", purchase.getOrderId(), purchase.getSkus().get(0)));
									}
								});
							}
						}
					} else {
						Log.i(TAG, "Empty Purchase? No Processing Necessary");
					}
				} else {
					handleFailure(billingResult);
				}
			}
		};

		// Create Billing Client
		billingClient = BillingClient.newBuilder(TPNEnvironment.getActivity())
				.setListener(purchasesListener)
				.enablePendingPurchases()
				.build();

		// Connect to the Google Play billing service
		billingClient.startConnection(new BillingClientStateListener() {

			@Override
			public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
			}

			@Override
			public void onBillingServiceDisconnected() {
			}

		});
	}

	@Override
	public void onDestroy() {
		// The guard lets onDestroy run before init without failing; the fields are nulled either
		// way.
		if(billingClient != null) {
			billingClient.endConnection();
		}
		billingClient = null;
		purchasesListener = null;
		moduleListener = null;
	}

	/**
	 * Queries both product types with one listener; failed queries are only logged and never reach
	 * the callback.
	 */
	@Override
	public void loadProducts(@NonNull final ArrayList<String> productList, @NonNull final Callback callback) {
		if (billingClient == null) {
			Log.e(TAG, "Error retrieving product list: Billing Client is not initialized!");
		} else {
			/*
				Both IN_APP and SUBSCRIPTION products are queried,
				so productList may mix IN_APP and SUBSCRIPTION products.
			*/

			final SkuDetailsResponseListener skuDetailsListener = new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						// Handle Response
						ArrayList<Object> products = new ArrayList<>();
						for (SkuDetails details : list) {
							Map<String, Object> detailsMap = skuDetailsToMap(details);
							products.add(detailsMap);
						}
						HashMap<String, Object> table = new HashMap<>();
						table.put("products", products);
						// Runs once per successful query, each time with only that type's
						// products: for ["coins", "vip"], with coins in-app and vip a
						// subscription, the callback gets one call with coins and one with vip, in
						// whatever order the responses arrive.
						callback.invokeWithLove(table);
					} else {
						// Error Handle
						Log.e(TAG, "Error retrieving product list! Error Code " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
					}
				}
			};

			// Query for numerous Products - IN_APP
			SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
			// The same id list goes to both queries; an id of the other type does not come back
			// from this one.
			params.setSkusList(productList).setType(BillingClient.SkuType.INAPP);

			// Perform Async and Callback
			billingClient.querySkuDetailsAsync(params.build(), skuDetailsListener);

			// Query for numerous Products - SUBS (as discussed above)
			params = SkuDetailsParams.newBuilder();
			params.setSkusList(productList).setType(BillingClient.SkuType.SUBS);

			// Perform Async and Callback
			billingClient.querySkuDetailsAsync(params.build(), skuDetailsListener);
		}
	}

	/**
	 * itemType is the SkuType passed by purchase or purchaseSubscription; only the first returned
	 * detail is used, and an empty or failed query is logged with no transaction reported.
	 */
	private void purchase(@NonNull final String productIdentifier, String itemType){
		// First query the product, then launch the billing flow
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(Arrays.asList(productIdentifier)).setType(itemType);

		// Perform Async and Callback
		billingClient.querySkuDetailsAsync(params.build(),
			new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {

						SkuDetails skuDetails = list.get(0);

						// Launch the Purchase flow
						BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
								.setSkuDetails(skuDetails)
								.build();

						// Execute and wait for result on PurchasesListener
						billingClient.launchBillingFlow(TPNEnvironment.getActivity(), purchaseParams);

					} else {
						// Error Handle
						Log.e(TAG, "Error retrieving product '" + productIdentifier + "'! Error Code " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
					}
				}
			}
		);
	}

	@Override
	public void purchase(@NonNull final String productIdentifier) {
		purchase(productIdentifier, BillingClient.SkuType.INAPP);
	}

	@Override
	public void purchaseSubscription(@NonNull final String productIdentifier) {
		purchase(productIdentifier, BillingClient.SkuType.SUBS);
	}

	/**
	 * Consumes one owned in-app purchase whose SKUs include the id; if none matches, nothing is
	 * logged or reported.
	 */
	@Override
	public void consumePurchase(@NonNull final String productIdentifier) {
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
		new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasesList) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					// Search for the correct purchase
					for (Purchase purchase : purchasesList) {
						// Matches any purchase that lists the id among its SKUs, not just its
						// first SKU.
						if (purchase.getSkus().contains(productIdentifier)) {
							// Build consume params.
							ConsumeParams consumeParams = ConsumeParams.newBuilder()
									.setPurchaseToken(purchase.getPurchaseToken())
									.build();

							// Consume the purchase.
							billingClient.consumeAsync(consumeParams,
									new ConsumeResponseListener() {
										@Override
										public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
											if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
												// Only the generic ERROR code retries, and each
												// retry re-runs the whole query and search; other
												// codes are logged once.
												if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
													// Generic error: try to consume it again
													consumePurchase(productIdentifier);
												} else {
													// Error Handle
													Log.e(TAG, "Error consuming product '" + productIdentifier + "'! Error Code " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
												}
											}
										}
									}
							);
							// Stops after the first match, so one call consumes at most one
							// purchase.
							break;
						}
					}
				} else {
					// Error Handle
					Log.e(TAG, "Error retrieving latest purchase of product '" + productIdentifier + "'! Error Code " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
				}
			}
		});
	}

	/**
	 * Every in-app purchase the query returns, pending ones included, is reported with state
	 * "restored"; subscriptions are not queried, and nothing is acknowledged or consumed here.
	 */
	@Override
	public void restore() {
		// Process purchases of type INAPP, reporting them as restored
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasesList) {
						for (Purchase purchase : purchasesList) {
							handlePurchase(purchase, "restored");
						}
					}
				}
		);
	}

	/**
	 * Only purchases that are PURCHASED and not yet acknowledged are reported and then
	 * acknowledged; pending and already acknowledged purchases are skipped, and subscriptions are
	 * not queried.
	 */
	@Override
	public void checkPendingTransactions() {
		// Query for in-app purchases
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasesList) {
						for (Purchase purchase : purchasesList) {
							if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
								if (!purchase.isAcknowledged()) {
									// Using the same handlePurchase callback
									handlePurchase(purchase);

									// Acknowledge the purchase
									AcknowledgePurchaseParams acknowledgePurchaseParams =
											AcknowledgePurchaseParams.newBuilder()
													.setPurchaseToken(purchase.getPurchaseToken())
													.build();
									billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
										@Override
										public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
											Log.d(TAG, String.format("Purchase acknowledged: %s %s", purchase.getOrderId(), purchase.getSkus().get(0)));
										}
									});
								}
							}
						}
					}
				}
		);
	}

	@Override
	public void finishTransaction(Map transaction) {

	}

	@NonNull
	private Map<String, Object> skuDetailsToMap(SkuDetails details) {
		Map<String, Object> detailsMap = new HashMap<>();
		detailsMap.put("title", details.getTitle());
		detailsMap.put("description", details.getDescription());
		// Price as a double in currency units: 1990000 micros becomes 1.99. Both price fields use
		// the original price, while localizedPrice is the formatted string from getPrice.
		detailsMap.put("price", details.getOriginalPriceAmountMicros() / 1e6);
		detailsMap.put("productIdentifier", details.getSku());
		detailsMap.put("priceAmountMicros", details.getOriginalPriceAmountMicros());
		detailsMap.put("priceCurrencyCode", details.getPriceCurrencyCode());
		detailsMap.put("localizedPrice", details.getPrice());
		return detailsMap;
	}

	/**
	 * A non-null forceState replaces the mapped purchase state, which is how restore reports
	 * "restored". The same original JSON goes under both "originalJson" and "receipt", and only
	 * the first SKU is sent as productIdentifier.
	 */
	@NonNull
	private Map<String, Object> purchaseDetailsToMap(Purchase purchase, String forceState) {
		Map<String, Object> purchaseMap = new HashMap<String, Object>();
		purchaseMap.put("identifier", purchase.getOrderId());
		purchaseMap.put("packageName", purchase.getPackageName());
		purchaseMap.put("productIdentifier", purchase.getSkus().get(0));
		// Purchase time in milliseconds since the epoch, as the billing library reports it.
		purchaseMap.put("date", purchase.getPurchaseTime());
		if(forceState != null) {
			purchaseMap.put("state", forceState);
		} else {
			purchaseMap.put("state", purchaseStateToString(purchase.getPurchaseState()));
		}
		purchaseMap.put("token", purchase.getPurchaseToken());
		purchaseMap.put("originalJson", purchase.getOriginalJson());
		purchaseMap.put("receipt", purchase.getOriginalJson());
		purchaseMap.put("signature", purchase.getSignature());
		return purchaseMap;
	}

	private void handlePurchase(Purchase purchase){
		handlePurchase(purchase, null);
	}

	/**
	 * Wraps the purchase map under the event name "storeTransaction"; moduleListener must be set,
	 * so this works only after init.
	 */
	private void handlePurchase(Purchase purchase, String forceState){
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("name", "storeTransaction");
		result.put("transaction", purchaseDetailsToMap(purchase, forceState));
		moduleListener.invokeWithLove(result);
	}

	/**
	 * Uses the same "storeTransaction" name as successes, so the module tells the two apart by
	 * state "failed"; the payload carries the response code but no product id or token.
	 */
	private void handleFailure(BillingResult billingResult){
			Map<String, Object> payload = new HashMap<>();
			payload.put("state", "failed");
			payload.put("errorType", billingResult.getResponseCode());
			payload.put("errorString",  "An error has occurred during your purchase. Code: " + billingResult.getResponseCode() + "\n" + billingResult.getDebugMessage());
			Map<String, Object> finalResult = new HashMap<String, Object>();
			finalResult.put("name", "storeTransaction");
			finalResult.put("transaction", payload);
			moduleListener.invokeWithLove(finalResult);
	}

	/**
	 * PURCHASED and PENDING map to their names; any other state, such as unspecified, becomes
	 * "unknown".
	 */
	@NonNull
	private String purchaseStateToString(int purchaseState) {
		if(purchaseState == Purchase.PurchaseState.PURCHASED) {
			return "purchased";
		} else if(purchaseState == Purchase.PurchaseState.PENDING) {
			return "pending";
		}

		return "unknown";
	}

	// Implementation of TPNActivityListener
	@Override public void onResume() {}
	/**
	 * The remaining lifecycle hooks do nothing; the billing connection stays open across pause and
	 * stop.
	 */
	@Override public void onPause() {}
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	@Override public void onCreate() {}
	@Override public void onStart() {}
	@Override public void onStop() {}
}
