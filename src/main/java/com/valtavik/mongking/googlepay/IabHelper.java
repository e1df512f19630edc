/*
 * Wraps the bound billing service. startSetup binds it, and before the connection arrives mService
 * is null, so any other call fails inside its try and reports its error code. Each operation first
 * claims mAsyncOperation through flagStartAsync, so a second one started before the first is
 * released throws IabAsyncInProgressException. Inventory queries and consumption run later on the
 * main looper through mHandler. A purchase launches Google Play's buy activity and ends only when
 * the caller passes the activity's result on to handleActivityResult.
 */
package com.valtavik.mongking.googlepay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;

/**
 * Google Play in-app billing, API version 3, one async operation at a time. An operation is
 * released just before its listener is called, so the listener may start the next.
 */
public class IabHelper {
	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog;
	/**
	 * Null until the service connects, and again after it disconnects.
	 */
	IInAppBillingService mService;
	/**
	 * Bound to the main looper, so queued operations run after the calling method returns and
	 * their listeners are called on the main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Name of the operation in progress, or null when none is; every path that finishes an
	 * operation must set it back to null.
	 */
	String mAsyncOperation;
	/**
	 * Kept from launchPurchaseFlow so that handleActivityResult can match the returning request
	 * code; the listener is null when no purchase is pending.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }

	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }

	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }

	public static class IabAsyncInProgressException extends Exception { }

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept, so the helper does not hold on to the activity that
		// created it.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Completion is reported either later from onServiceConnected on the main thread, or at once
	 * below with response 3 when binding fails.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		boolean bound = mContext.bindService(intent, new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				// Asks whether API version 3 supports in-app items for this package; any
				// exception, including a null service, is reported as -1001.
				try {
					response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
				} catch (Exception e) {
					response = -1001;
				}
				listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
			}
		}, Context.BIND_AUTO_CREATE);
		// A false return means nothing was bound, so onServiceConnected never comes and the
		// listener must be called here instead.
		if (!bound) {
			listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable"));
		}
	}

	/**
	 * Only claims the slot; the caller must release it on every path, or all later operations
	 * throw.
	 */
	void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncOperation != null) {
			throw new IabAsyncInProgressException();
		}
		if (mDebugLog) Log.d("IabHelper", "Starting async operation: " + operation);
		mAsyncOperation = operation;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		flagStartAsync("refresh inventory");
		mHandler.post(() -> {
			Inventory inv = new Inventory();
			int response;
			try {
				Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
				response = owned.getInt("RESPONSE_CODE");
				List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The loop adds nothing unless the response is 0, and it pairs data and signatures
				// by index; for example, data [A, B] with signatures [sa, sb] gives Purchase(A,
				// sa) then Purchase(B, sb).
				for (int i = 0; response == 0 && i < data.size(); i++) {
					inv.mPurchases.add(new Purchase(data.get(i), signatures.get(i)));
				}
			} catch (Exception e) {
				response = -1002;
			}
			mAsyncOperation = null;
			listener.onQueryInventoryFinished(new IabResult(response, "Inventory query"), inv);
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		flagStartAsync("consume");
		mHandler.post(() -> {
			int response;
			try {
				// Consumes by the token taken from the purchase JSON; the token is an empty string
				// when that JSON has none.
				response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
			} catch (Exception e) {
				response = -1001;
			}
			mAsyncOperation = null;
			listener.onConsumeFinished(purchase, new IabResult(response, "Consume"));
		});
	}

	/**
	 * Runs at once on the calling thread, not through mHandler. On a launch it returns still
	 * holding the claim, which only handleActivityResult releases. Any nonzero response or
	 * exception releases the claim at once and calls the listener with a null purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) throws IabAsyncInProgressException {
		flagStartAsync("launchPurchaseFlow");
		int response;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", payload);
			response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == 0) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Google Play's activity returns to act's onActivityResult with requestCode, and
				// the result must then be passed to handleActivityResult.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				// Set only after the launch succeeded; if it throws, the catch reports -1004 and
				// no listener is left pending.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				return;
			}
		} catch (Exception e) {
			response = -1004;
		}
		mAsyncOperation = null;
		listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Returns false and changes nothing when no purchase is pending or the code differs, so
		// every activity result can be passed through here.
		if (listener == null || requestCode != mRequestCode) return false;
		mPurchaseListener = null;
		mAsyncOperation = null;
		// Not RESULT_OK gives -1005, and no data gives -1002; otherwise the code is the intent's
		// RESPONSE_CODE, taken as 0 when absent, so an OK result carrying only parseable purchase
		// data counts as success.
		int response = resultCode != Activity.RESULT_OK ? -1005 : data == null ? -1002 : data.getIntExtra("RESPONSE_CODE", 0);
		Purchase purchase = null;
		try {
			// Purchase data that does not parse as JSON makes this throw, turning success into
			// -1002 with a null purchase.
			if (response == 0) purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		} catch (Exception e) {
			response = -1002;
		}
		listener.onIabPurchaseFinished(new IabResult(response, "Purchase"), purchase);
		return true;
	}
}
