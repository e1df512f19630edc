// Stand-in for Google Play's billing service, answering unpaid: it offers no purchase flow.
// owned maps purchase data JSON to its signature; only tests put purchases there.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingStandIn extends IInAppBillingService.Stub {

	public final Map<String, String> owned = new LinkedHashMap<>();

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 1);
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// No RESPONSE_CODE is put, so Bundle.getInt reads it as 0; Google Play's service puts the
		// code in the bundle itself.
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.keySet()));
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(owned.values()));
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Iterator<String> it = owned.keySet().iterator(); it.hasNext();) {
			try {
				if (new JSONObject(it.next()).optString("purchaseToken").equals(purchaseToken)) {
					it.remove();
					return 0;
				}
			} catch (JSONException e) {
			}
		}
		return 8;
	}
}
