/*
 * Runs as a test but serves as a driver. It binds InAppBillingStandIn for Google Play's package,
 * builds MainActivity and replays a semicolon-separated list of calls taken from the unity.calls
 * system property, or a default list. Each call is made by reflection and the main looper is then
 * idled. Return values, started activities and every logged message are printed to standard
 * output.
 */
package com.valtavik.mongking;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Does Unity's part: makes the calls in unity.calls on MainActivity. See README. */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "x"), new InAppBillingStandIn());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String calls = System.getProperty("unity.calls", "setText hello;getText;CheckIsSimulator x;joinQQGroup abc;joinQQ 12345;"
				+ "InitGooglePay abc;GooglePay 12;UnityLogger.Log hi;UnityLogger.Err oops;UnityLogger.WindowTips tip;UnityLogger.SimulatorCheckResult 0");
		for (String call : calls.split(";")) {
			System.out.println("> " + call);
			// Splits only at the first space, so the rest, spaces included, is one String
			// argument; a call with no argument uses the method that takes no parameters.
			String[] parts = call.trim().split(" ", 2);
			boolean logger = parts[0].startsWith("UnityLogger.");
			Class<?> type = logger ? UnityLogger.class : MainActivity.class;
			// 12 is the length of the UnityLogger. prefix, and those methods are invoked with a
			// null target, as static methods.
			String name = parts[0].substring(logger ? 12 : 0);
			Object target = logger ? null : activity;
			Object returned = parts.length == 1 ? type.getMethod(name).invoke(target) : type.getMethod(name, String.class).invoke(target, parts[1]);
			shadowOf(Looper.getMainLooper()).idle();
			if (returned != null) System.out.println("returned: " + returned);
			for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;) {
				System.out.println("started: " + started.getAction() + " " + started.getDataString());
			}
		}
	}
}
