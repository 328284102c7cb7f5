// Stand-in for the Play store's billing service: it answers unpaid. Nothing is owned and every buy request is
// refused, except for products a test made it own with ownProduct(sku). Nothing leaves the machine.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StandInBillingService extends IInAppBillingService.Stub {

	private static final int RESULT_OK = 0;
	// A refused purchase is answered as the user backing out of the payment screen: the store itself is up (the other
	// requests answer OK), there is simply no way to pay here.
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	// Owned sku -> its purchase token.
	private final Map<String, String> owned = new LinkedHashMap<String, String>();

	// Test hook: the only way to make the store own a product.
	public synchronized void ownProduct(String sku) {
		if (!owned.containsKey(sku)) {
			owned.put(sku, UUID.randomUUID().toString());
		}
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return RESULT_OK;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", owned.containsKey(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, String> purchase : owned.entrySet()) {
			skus.add(purchase.getKey());
			data.add(purchaseData(packageName, purchase.getKey(), purchase.getValue()));
			signatures.add("");
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String> purchase : owned.entrySet()) {
			if (purchase.getValue().equals(purchaseToken)) {
				owned.remove(purchase.getKey());
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}

	private static String purchaseData(String packageName, String sku, String token) {
		try {
			JSONObject purchase = new JSONObject();
			purchase.put("packageName", packageName);
			purchase.put("productId", sku);
			purchase.put("purchaseToken", token);
			return purchase.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
