/*
 * Robolectric tests of MainActivity's start-up and its handling of an intercepted call.
 * launchConfigured stores the configured flag, call-through number and SMS choice, then starts the
 * activity and runs the main looper; other test classes use it and prefs. assertPages checks that
 * tabs and pager pages agree.
 */
package com.jalremex.callthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1 (launch) and job 6 (an intercepted call). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Returns an editor; callers must commit it for the values to be stored.
	 */
	static SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	static MainActivity launchConfigured(boolean useSms) {
		// Without already_configured the activity opens the wizard instead, as the next test
		// shows.
		prefs().putBoolean("already_configured", true).putString("callthrough_number", "0301234")
				.putBoolean("use_sms", useSms).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs work posted to the main looper during start-up so the pages exist before tests
		// look.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void assertPages(MainActivity activity, int count) {
		assertEquals(count, activity.getSupportActionBar().getTabCount());
		assertEquals(count, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void unconfiguredLaunchOpensTheWizard() {
		// Nothing stored: the wizard is started and the main screen finishes itself.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WizardConfigActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void configuredLaunchShowsTabsThatMoveThePager() {
		// Two pages without SMS, three with it.
		assertPages(launchConfigured(false), 2);
		MainActivity activity = launchConfigured(true);
		assertPages(activity, 3);

		ActionBar actionBar = activity.getSupportActionBar();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Selecting a tab moves the pager and moving the pager selects the tab.
		actionBar.selectTab(actionBar.getTabAt(2));
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, actionBar.getSelectedNavigationIndex());
	}

	@Test
	public void settingsMenuOpensSettings() {
		MainActivity activity = launchConfigured(false);
		// Menu item id 1 is Settings.
		assertTrue(shadowOf(activity).clickMenuItem(1));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void interceptedCallIsRoutedThroughTheCallThroughNumber() {
		prefs().putString("callthrough_number", "0301234").commit();
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+49 89 12"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, call).setup().get();
		Intent placed = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, placed.getAction());
		// An intercepted call is dialled at once, with the prefix and the call-through number in
		// front of the normalised number.
		assertEquals("tel:009990301234,00498912", placed.getData().toString());
		// This instance has no tabs, so a later settings change must leave it alone.
		prefs().putBoolean("use_sms", true).commit();
	}
}
