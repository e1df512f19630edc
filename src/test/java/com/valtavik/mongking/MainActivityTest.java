/*
 * Robolectric tests of the calls the game makes on MainActivity. Every message sent back to the
 * game is read in order from the log that UnityPlayer writes. Billing tests register
 * InAppBillingStandIn, or PaidGooglePlay where a purchase flow is needed, as the service bound for
 * Google Play's package. They then idle the main looper so that the operations IabHelper queues
 * finish before the assertions run.
 */
package com.valtavik.mongking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String FIRST = "{\"purchaseToken\":\"t1\"}", SECOND = "{\"purchaseToken\":\"t2\"}";
	static final String BACK = "GameManager.AndroidPayRequestBack: ";

	/**
	 * A fresh activity for each test, already created, started and resumed by setup().
	 */
	ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	MainActivity activity = controller.get();
	/**
	 * Tests that need a purchase flow replace this with PaidGooglePlay, and must do so before
	 * initGooglePay registers it.
	 */
	InAppBillingStandIn googlePlay = new InAppBillingStandIn();

	/** Google Play offering the purchase flow, as a paid purchase needs. */
	class PaidGooglePlay extends InAppBillingStandIn {
		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle bundle = new Bundle();
			// No RESPONSE_CODE is put, so IabHelper reads it as 0 and launches this pending
			// intent.
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}
	}

	/** What the game received, as the UnityPlayer stand-in logged it. */
	static List<String> received() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Binds whatever googlePlay holds, then idles the main looper so the connection callback and
	 * the operations queued from it run to the end.
	 */
	void initGooglePay() {
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "x"), googlePlay);
		activity.InitGooglePay("abc");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void foregroundFlagFollowsResumeAndPause() {
		assertTrue(MainActivity.isForeground);
		// setup() left the activity resumed; pausing it must clear the static flag.
		controller.pause();
		assertFalse(MainActivity.isForeground);
	}

	@Test
	public void clipboard() {
		assertEquals("", activity.getText());
		activity.setText("hello");
		assertEquals("hello", activity.getText());
		// The clip holds an intent and no text; getText is expected to give the intent's URI form.
		activity.getSystemService(android.content.ClipboardManager.class).setPrimaryClip(android.content.ClipData.newIntent("", new Intent()));
		assertEquals("intent:", activity.getText());
	}

	@Test
	public void emulatorCheckFindsNoEmulator() {
		// The test host is expected to have no goldfish tty driver, so the result sent is 0.
		activity.CheckIsSimulator("x");
		assertEquals(Arrays.asList("GameManager.AndroidSimulatorCheckResult: 0"), received());
	}

	@Test
	public void joinQQGroup() {
		activity.joinQQGroup("KEY");
		assertEquals(Arrays.asList("GameManager.AlipayBegin: Begin"), received());
		// The key is expected at the end of the started intent's data, after a percent-encoded
		// &k=.
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("%26k%3DKEY"));

		// With activity checking on, Robolectric throws when no activity resolves an intent, so
		// the second join takes the not-installed path.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.joinQQGroup("KEY");
		assertEquals("GameManager.AndroidWindowTips: 未安装手Q或安装的版本不支持", received().get(2));
	}

	@Test
	public void joinQQ() {
		activity.joinQQ("12345");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", intent.getDataString());
	}

	@Test
	public void setupConsumesTheFirstOwnedPurchaseAndRefusesTheSecond() {
		googlePlay.owned.put(FIRST, "s1");
		googlePlay.owned.put(SECOND, "s2");
		initGooglePay();
		assertEquals(Arrays.asList(BACK + "消耗异常"), received());
		assertEquals("[" + SECOND + "]", googlePlay.owned.keySet().toString());
	}

	@Test
	public void deviceWithoutBillingService() {
		// Makes bindService return false for the billing action, so startSetup reports response 3
		// at once.
		shadowOf(activity.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		initGooglePay();
		assertTrue(received().get(0).startsWith(BACK + "设备不支持billing支付功能"));
	}

	@Test
	public void unpaidGooglePlaySellsNothing() {
		// The default service answers getBuyIntent with response 1 and no BUY_INTENT, so
		// launchPurchaseFlow reports failure at once and releases the operation.
		initGooglePay();
		activity.GooglePay("12");
		assertTrue(received().get(0).startsWith(BACK + "购买失败"));
		assertEquals(BACK + "suc", received().get(1));
	}

	@Test
	public void paidPurchaseIsReportedAndConsumedAndBlocksAnotherPay() {
		googlePlay = new PaidGooglePlay();
		initGooglePay();
		activity.GooglePay("12");
		// The first purchase still holds the operation, so this second GooglePay is expected to
		// fail with the Pay error message.
		activity.GooglePay("12");
		// Owned before the result arrives, so the consume that follows can find FIRST by its token
		// t1 and remove it.
		googlePlay.owned.put(FIRST, "s1");
		// -1 is RESULT_OK and 12 is the request code the test expects the launch to use; no
		// RESPONSE_CODE extra is read as 0.
		activity.onActivityResult(12, -1, new Intent().putExtra("INAPP_PURCHASE_DATA", FIRST));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(BACK + "suc", BACK + "Pay异常", "GameManager.AndroidResult: " + FIRST), received());
		assertTrue(googlePlay.owned.isEmpty());
	}

	@Test
	public void cancelledOrUnreadablePurchaseFails() {
		googlePlay = new PaidGooglePlay();
		initGooglePay();
		activity.GooglePay("12");
		// The wrong request code makes handleActivityResult return false, so the purchase stays
		// pending.
		activity.onActivityResult(13, -1, null);
		// Result code 0 is not RESULT_OK, so it gives -1005 and releases the operation for the
		// next GooglePay.
		activity.onActivityResult(12, 0, null);
		activity.GooglePay("12");
		// Data that is not JSON makes Purchase throw, so the result is -1002 and the operation is
		// released.
		activity.onActivityResult(12, -1, new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));
		// No purchase is pending any more, so this result is ignored and adds no message.
		activity.onActivityResult(12, -1, null);
		assertEquals(4, received().size());
		assertTrue(received().get(1).startsWith(BACK + "购买失败") && received().get(3).startsWith(BACK + "购买失败"));
	}
}
