/*
 * Keeps the purchase JSON exactly as given, together with its signature, and extracts the token
 * that consumption sends back.
 */
package com.valtavik.mongking.googlepay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, made from the purchase data JSON that Google Play sends and its signature.
 */
public class Purchase {
	String mOriginalJson;
	String mToken;
	String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		// JSON without purchaseToken gives an empty token; text that is not JSON makes the
		// constructor throw JSONException.
		mToken = new JSONObject(jsonPurchaseInfo).optString("purchaseToken");
		mSignature = signature;
	}

	@Override
	public String toString() {
		return mOriginalJson;
	}
}
