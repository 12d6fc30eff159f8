/* Stand-in for Google Play Billing's SkuDetails: a listed product and its price. */
package com.android.billingclient.api;

public class SkuDetails {
	private final String sku;
	private final long priceAmountMicros;

	SkuDetails(String sku, long priceAmountMicros) {
		this.sku = sku;
		this.priceAmountMicros = priceAmountMicros;
	}

	public String getSku() {
		return sku;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}
}
