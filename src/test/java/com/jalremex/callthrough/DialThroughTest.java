/*
 * Unit tests of DialThrough's routing. dialThrough stores call-through number 0301234 and only the
 * given dial-plan flags, then builds a DialThrough on the application. process_dialplan routes
 * only enabled categories, process_dialplan2 routes all others, and both return the excluded
 * numbers unchanged. Other tests cover dialer numbers with the prefix, the log, and makeCall,
 * makeCall2 and makeCall3.
 */
package com.jalremex.callthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.jalremex.callthrough.data.CallLogData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: how DialThrough routes numbers. */
@RunWith(RobolectricTestRunner.class)
public class DialThroughTest {
	/**
	 * Each must come back unchanged from both dial plans with every flag on; national, 00 and +
	 * forms are listed for the same numbers.
	 */
	static final String[] EXCLUDED = { "110", "99", "000", "0800123", "00800123", "+49800123",
			"0049800123", "0900123", "0049900123", "+49900123" };

	/** A DialThrough with call-through number 0301234 and the given dial-plan flags on. */
	static DialThrough dialThrough(String... flags) {
		// Clearing first drops flags left by an earlier dialThrough call in the same test.
		SharedPreferences.Editor prefs = MainActivityTest.prefs().clear().putString("callthrough_number", "0301234");
		for (String flag : flags) {
			prefs.putBoolean(flag, true);
		}
		// commit writes before the DialThrough is built on the next line.
		prefs.commit();
		return new DialThrough(RuntimeEnvironment.getApplication());
	}

	@Test
	public void dialPlanRoutesOnlyTheEnabledCategories() {
		DialThrough none = dialThrough();
		// With no flags nothing is routed: routing adds "0301234," in front.
		assertEquals("0891234", none.process_dialplan("0891234"));
		assertEquals("0033123", none.process_dialplan("0033123"));

		DialThrough landline = dialThrough("german_dial_plan_landline");
		// Landline routing also covers the 0049 and + forms, but a 0171 number stays direct.
		assertEquals("0301234,0891234", landline.process_dialplan("0891234"));
		assertEquals("0301234,0049891234", landline.process_dialplan("0049891234"));
		assertEquals("0301234,+49891234", landline.process_dialplan("+49891234"));
		assertEquals("01711234", landline.process_dialplan("01711234"));

		assertEquals("0301234,01711234", dialThrough("german_dial_plan_mobile").process_dialplan("01711234"));
		assertEquals("0301234,+491711234", dialThrough("german_dial_plan_mobile").process_dialplan("+491711234"));

		DialThrough international = dialThrough("german_dial_plan_international");
		assertEquals("0301234,0033123", international.process_dialplan("0033123"));
		// The international flag routes 0033 but not a 0049 number.
		assertEquals("0049891234", international.process_dialplan("0049891234"));

		assertEquals("0301234,018012", dialThrough("german_dial_plan_service_numbers").process_dialplan("018012"));
		// The service-number flag covers both the short 018012 and the longer 01805 form.
		assertEquals("0301234,01805012345", dialThrough("german_dial_plan_service_numbers").process_dialplan("01805012345"));
	}

	@Test
	public void specialNumbersAreNeverRouted() {
		DialThrough all = dialThrough("german_dial_plan_landline", "german_dial_plan_mobile",
				"german_dial_plan_international", "german_dial_plan_service_numbers");
		for (String number : EXCLUDED) {
			assertEquals(number, all.process_dialplan(number));
			assertEquals(number, all.process_dialplan2(number));
		}
	}

	@Test
	public void dialPlan2SendsEnabledCategoriesDirectAndTheRestThrough() {
		DialThrough dial = dialThrough("german_dial_plan_landline", "german_dial_plan_mobile");
		// process_dialplan2 sends the enabled categories direct and routes the rest, e.g. 0033123
		// with only landline and mobile on.
		assertEquals("0891234", dial.process_dialplan2("0891234"));
		assertEquals("01711234", dial.process_dialplan2("01711234"));
		assertEquals("0301234,0033123", dial.process_dialplan2("0033123"));
		// No flags means every number is routed.
		assertEquals("0301234,0891234", dialThrough().process_dialplan2("0891234"));
	}

	@Test
	public void dialerNumbersKeepTheCallThroughNumberAndLoseThePrefix() {
		DialThrough dial = dialThrough("german_dial_plan_landline");
		// Input already holding the call-through number passes unchanged; a leading 00999 prefix
		// is stripped and the rest returned.
		assertEquals("0301234,089", dial.process_dialplan_for_dialer("0301234,089"));
		assertEquals("0891234", dial.process_dialplan_for_dialer("009990891234"));
		// "+49 89 1234" is normalised to 0049891234 and routed because landline is on.
		assertEquals("0301234,0049891234", dial.process_dialplan_for_dialer("+49 89 1234"));
		Cursor log = new CallLogData(RuntimeEnvironment.getApplication()).getCalls();
		// Exactly one of the three calls leaves a log entry.
		assertEquals(1, log.getCount());

		assertTrue(dial.hasPrefix("00999123"));
		assertFalse(dial.hasPrefix("0999123"));
		// check_prefix accepts input with either the call-through number or the 00999 prefix.
		assertTrue(dial.check_prefix("0301234,089"));
		assertTrue(dial.check_prefix("00999089"));
		assertFalse(dial.check_prefix("089"));
	}

	@Test
	public void makeCallWithTheIntegratedDialerAppliesTheDialPlan() {
		// With integrate_dialer on, makeCall puts the prefix in front of the dial-plan result; the
		// mobile number is not routed and gets only the prefix.
		dialThrough("integrate_dialer", "german_dial_plan_landline");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new DialThrough(activity).makeCall("0891234");
		assertEquals("tel:009990301234,0891234", shadowOf(activity).getNextStartedActivity().getDataString());
		new DialThrough(activity).makeCall("01711234");
		assertEquals("tel:0099901711234", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void makeCall2DialsTheDialPlanFromAContext() {
		// From the application context, makeCall2 uses the dial plan without the prefix and needs
		// FLAG_ACTIVITY_NEW_TASK because there is no activity.
		dialThrough("german_dial_plan_landline").makeCall2("089-1234");
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0301234,0891234", call.getDataString());
		assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void makeCall3OffersThePhoneAppInAChooser() {
		dialThrough("german_dial_plan_landline");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0301234,0891234"));
		ResolveInfo other = new ResolveInfo();
		other.activityInfo = new ActivityInfo();
		other.activityInfo.packageName = "org.example.voip";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(call, other);
		// With only another app able to handle the call, makeCall3 starts nothing.
		new DialThrough(activity).makeCall3("0891234");
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		ResolveInfo phone = new ResolveInfo();
		phone.activityInfo = new ActivityInfo();
		phone.activityInfo.packageName = "com.android.phone";
		phone.activityInfo.name = "Call";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(call, phone);
		// Once a phone app resolves, a chooser is started whose inner intent is pinned to that
		// package and carries the routed number.
		new DialThrough(activity).makeCall3("0891234");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		call = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.android.phone", call.getPackage());
		assertEquals("tel:0301234,0891234", call.getDataString());
	}
}
