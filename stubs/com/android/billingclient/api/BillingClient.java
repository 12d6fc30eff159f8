/*
 * Stand-in for Google Play Billing's BillingClient: the store is a service that can't be had here.
 * It connects at once, lists every product asked for with a price, and answers every purchase
 * unpaid. Only the tests may set "paid"; then a purchase is delivered and can be consumed once.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static final class SkuType {
		public static final String INAPP = "inapp";
	}

	static final long PRICE_MICROS = 1990000;
	static boolean paid = false;

	private final PurchasesUpdatedListener listener;
	private final Set<String> tokens = new HashSet<String>();

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * Builds even without a listener or enablePendingPurchases, where the real builder throws
		 * an IllegalArgumentException.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public void startConnection(BillingClientStateListener stateListener) {
		// Reports OK on the caller's thread before startConnection returns, while the real client
		// answers later, once its service connects.
		stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		List<SkuDetails> list = new ArrayList<SkuDetails>();
		for (String sku : params.skus) {
			list.add(new SkuDetails(sku, PRICE_MICROS));
		}
		responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!paid) {
			BillingResult canceled = new BillingResult(BillingResponseCode.USER_CANCELED);
			listener.onPurchasesUpdated(canceled, null);
			return canceled;
		}
		String token = params.skuDetails.getSku() + "." + System.nanoTime();
		tokens.add(token);
		BillingResult ok = new BillingResult(BillingResponseCode.OK);
		listener.onPurchasesUpdated(ok, Collections.singletonList(
				new Purchase(params.skuDetails.getSku(), Purchase.PurchaseState.PURCHASED, token)));
		return ok;
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
		int code = tokens.remove(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
	}
}
