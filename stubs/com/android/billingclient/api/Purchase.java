/* Stand-in for Google Play Billing's Purchase: one bought product and its token. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {
	/**
	 * Only PURCHASED is defined here; the real class also has PENDING and UNSPECIFIED_STATE.
	 */
	public static final class PurchaseState {
		public static final int PURCHASED = 1;
	}

	private final String sku;
	private final int purchaseState;
	private final String purchaseToken;

	Purchase(String sku, int purchaseState, String purchaseToken) {
		this.sku = sku;
		this.purchaseState = purchaseState;
		this.purchaseToken = purchaseToken;
	}

	public ArrayList<String> getSkus() {
		return new ArrayList<String>(Collections.singletonList(sku));
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
