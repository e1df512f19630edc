/*
 * Wraps IabHelper billing for MainActivity. The constructor creates the helper on the activity and
 * starts setup; on success it queries the inventory and consumes each purchase found. Pay launches
 * a purchase flow, and when that finishes the purchase is sent to Unity and then consumed, so the
 * same product can be bought again. Each listener returns early if the activity's helper is null.
 * Status strings go to GameManager's AndroidPayRequestBack.
 */
package com.valtavik.mongking.googlepay;

import android.util.Log;

import com.valtavik.mongking.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.List;

public class GooglePayImplement
{

	private MainActivity mActivity;
	//完成购买的监听器
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result,
				Purchase purchase) {
			if (mActivity.mHelper == null)
				return;
		
			if (result.isFailure()) {
				Log.e("Unity", "Error purchasing: " + result);
				UnityPlayer.UnitySendMessage("GameManager", "AndroidPayRequestBack",
						"购买失败"+ result);
				return;
			}
		
			try {
				// The purchase is reported to Unity before consumption starts, so Unity hears of
				// it even if consuming fails afterwards.
				UnityPlayer.UnitySendMessage("GameManager", "AndroidResult", purchase.toString());
				mActivity.mHelper.consumeAsync(purchase,
						mConsumeFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
				UnityPlayer.UnitySendMessage("GameManager", "AndroidPayRequestBack",
						"消耗异常");
				Log.e("Unity", "消耗异常 Callback for when a purchase is finished");
				return;
			}
		}

	};
	//消耗物品的监听器
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase,
		IabResult result) {
			if (mActivity.mHelper == null)
				return;
			// A failed consume is only logged, and Unity receives no message about it.
			if (!result.isSuccess()) {
				//消耗失败
			    Log.e("Unity", "Error while consuming: " + result);
			}
		}
	};
	//查询物品的监听器
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory)
		{
			if (mActivity.mHelper == null)
				return;
			if (result.isFailure())
			{
				Log.e("Unity", "Failed to query inventory: " + result);
				UnityPlayer.UnitySendMessage("GameManager", "AndroidPayRequestBack",
						"查询未完成失败" + result);
			} else
			{
				// 消耗掉所有已支付但未处理的商品
		        List<Purchase> purchases = inventory.getAllPurchases();

		        Iterator<Purchase> iter = purchases.iterator();
		        
		        while(iter.hasNext())
		        {
		        	Purchase purchase = iter.next();
		        	try {
						// Consumes are started one after another in this loop. If the helper
						// rejects a call because another operation is still running, that purchase
						// is skipped and Unity is told.
						mActivity.mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						//消耗异常
						UnityPlayer.UnitySendMessage("GameManager", "AndroidPayRequestBack",
								"消耗异常");
						Log.e("Unity", "购买完成的回调 Callback for when a purchase is finished");
					}
		        }
			}
		}
	};
	
	/**
	 * 初始化
	 */
	public GooglePayImplement(MainActivity activity, String base64EncodedPublicKey)
	{
		this.mActivity = activity;
		
		//设置公钥
		mActivity.mHelper = new IabHelper(mActivity, "+" + base64EncodedPublicKey);
		
		// Makes the helper write its debug output to logcat.
		mActivity.mHelper.enableDebugLogging(true);//在控制台打印日志
		
		//与GooglePlay进行绑定
		mActivity.mHelper.startSetup(new
				IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					// A setup failure stops here, so no inventory query or startup consumption
					// happens.
					if (!result.isSuccess()) {
						UnityPlayer.UnitySendMessage("GameManager", "AndroidPayRequestBack",
								"设备不支持billing支付功能" + result);					
						Log.e("Unity", "Problem setting up in-app billing: " + result);
						return;
					}
					// 初始化成功，查询未消耗的商品
					if (mActivity.mHelper == null)
						return;
					try
					{
						mActivity.mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e)
					{
						UnityPlayer.UnitySendMessage("GameManager", "AndroidPayRequestBack",
								"查询异常");
						Log.e("Unity", "Error querying inventory. Another async operation in progress.");
						return;
					}
				}
				});

		
	}
	
	public void Pay(final String productID)
	{
		String payload = "";
		try
		{
			
			// The product id doubles as the request code, so it must be a decimal integer string;
			// for example "1001" launches with request code 1001. The developer payload is empty.
			mActivity.mHelper.launchPurchaseFlow(mActivity, productID,Integer.parseInt(productID),
					mPurchaseFinishedListener, payload);
			// "suc" is sent as soon as the flow launches, before the user finishes. The real
			// outcome arrives later through mPurchaseFinishedListener.
			UnityPlayer.UnitySendMessage("GameManager", "AndroidPayRequestBack",
					"suc");
		} catch (IabHelper.IabAsyncInProgressException e)
		{
			UnityPlayer.UnitySendMessage("GameManager", "AndroidPayRequestBack",
			"Pay异常");
			Log.e("Unity",
					"Error launching purchase flow. Another async operation in progress.");
		}

	}

}
