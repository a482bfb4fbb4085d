/* Stand-in for Google Play Billing (a billing service): only what GoogleIAP calls. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
