/* Stand-in for Google Play Billing (a billing service): only what GoogleIAP calls. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Read from its JSON: productId, type, title, description, price, original_price_micros, price_currency_code. */
public class SkuDetails {

	private final JSONObject json;

	public SkuDetails(String json) throws JSONException {
		this.json = new JSONObject(json);
	}

	public String getSku() {
		return json.optString("productId");
	}

	public String getType() {
		return json.optString("type");
	}

	public String getTitle() {
		return json.optString("title");
	}

	public String getDescription() {
		return json.optString("description");
	}

	public String getPrice() {
		return json.optString("price");
	}

	public long getOriginalPriceAmountMicros() {
		// A missing original_price_micros gives 0 here, whereas Play Billing falls back to
		// price_amount_micros.
		return json.optLong("original_price_micros");
	}

	public String getPriceCurrencyCode() {
		return json.optString("price_currency_code");
	}
}
