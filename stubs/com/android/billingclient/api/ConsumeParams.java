/* Stand-in for Google Play Billing (a billing service): only what GoogleIAP calls. */
package com.android.billingclient.api;

/** Its own builder here. */
public class ConsumeParams {

	String purchaseToken;

	public static ConsumeParams newBuilder() {
		return new ConsumeParams();
	}

	public ConsumeParams setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
		return this;
	}

	public ConsumeParams build() {
		return this;
	}
}
