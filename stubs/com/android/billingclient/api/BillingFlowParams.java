/* Stand-in for Google Play Billing (a billing service): only what GoogleIAP calls. */
package com.android.billingclient.api;

/** Its own builder here. */
public class BillingFlowParams {

	SkuDetails skuDetails;

	public static BillingFlowParams newBuilder() {
		return new BillingFlowParams();
	}

	public BillingFlowParams setSkuDetails(SkuDetails skuDetails) {
		this.skuDetails = skuDetails;
		return this;
	}

	public BillingFlowParams build() {
		return this;
	}
}
