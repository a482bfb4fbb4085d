/*
 * Declares what the game calls on a purchase plug-in: init once with the Callback for transaction
 * events, then load, buy, consume, restore and finish.
 */
package br.com.tapps.tpnlibrary;

import java.util.ArrayList;
import java.util.Map;

import plugin.tpnlibrarybase.Callback;

/**
 * An in-app purchase plug-in, as the game calls it. Transactions are sent to the Callback given
 * to init.
 */
public interface TappsIAP {
	void init(Callback moduleListener, String packageName);
	/**
	 * Products come back on this callback, not on the one given to init; GoogleIAPTest expects one
	 * answer for each product type found.
	 */
	void loadProducts(ArrayList<String> productList, Callback callback);
	void purchase(String productIdentifier);
	void purchaseSubscription(String productIdentifier);
	void consumePurchase(String productIdentifier);
	void restore();
	void checkPendingTransactions();
	void finishTransaction(Map transaction);
}
