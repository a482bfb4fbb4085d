/* Stand-in for Google Play Billing (a billing service): only what GoogleIAP calls. */
package com.android.billingclient.api;

/** Its own builder here. */
public class AcknowledgePurchaseParams {

	String purchaseToken;

	public static AcknowledgePurchaseParams newBuilder() {
		return new AcknowledgePurchaseParams();
	}

	public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
		return this;
	}

	/**
	 * Checks nothing here; the library's build rejects a missing purchase token.
	 */
	public AcknowledgePurchaseParams build() {
		return this;
	}
}
