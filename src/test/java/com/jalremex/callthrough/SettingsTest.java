/*
 * Robolectric tests of SettingsActivity, of AboutDialog, of SMS tabs following the use_sms
 * setting, and of the contacts screen. settings stores two numbers and starts the activity. click
 * runs a preference's click listener directly and returns the newest AlertDialog. The contacts
 * test finds its activity through the launcher entry labelled Contacts, not by class name.
 */
package com.jalremex.callthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalremex.callthrough.data.CallLogData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** Job 9 (settings), job 10 (About) and job 11 (the contacts screen). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static SettingsActivity settings() {
		MainActivityTest.prefs().putString("callthrough_number", "0301234").putString("sms_from_number", "4915112345").commit();
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	static CharSequence summary(SettingsActivity s, String key) {
		return s.findPreference(key).getSummary();
	}

	static AlertDialog click(SettingsActivity s, String key) {
		Preference pref = s.findPreference(key);
		// Calls the listener directly, so a preference without one makes this throw.
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void settingsShowTheStoredValuesAndFollowEdits() {
		ShadowBuild.setManufacturer("abc");
		ShadowBuild.setModel("abc 5");
		SettingsActivity s = settings();
		assertEquals("0301234", summary(s, "callthrough_number"));
		assertEquals("0301234", summary(s, "sip_username"));
		assertEquals("4915112345", summary(s, "sms_from_number"));
		// With manufacturer "abc" and model "abc 5" the phone type summary reads "Abc 5"; the SIP
		// user name summary shows the call-through number.
		assertEquals("Abc 5", summary(s, "app_phone_type"));
		((EditTextPreference) s.findPreference("callthrough_number")).setText("0309999");
		// Summaries follow later edits, not only the value at start.
		assertEquals("0309999", summary(s, "callthrough_number"));
	}

	@Test
	public void deleteCallLogAsksFirst() {
		SettingsActivity s = settings();
		new CallLogData(s).addCall("0891234", "phone");
		// Cancel leaves the log; the looper is run so any posted work is done before counting.
		click(s, "delete_calllog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, new CallLogData(s).getCalls().getCount());
		AlertDialog ask = click(s, "delete_calllog");
		assertEquals(s.getString(R.string.delete_callog_dialog_msg), shadowOf(ask).getMessage().toString());
		// Confirm empties the log.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, new CallLogData(s).getCalls().getCount());
	}

	@Test
	public void privacyEulaAndAboutShowTheirTexts() {
		SettingsActivity s = settings();
		assertEquals(s.getString(R.string.prefs_privacy_summary), shadowOf(click(s, "prefs_privacy")).getMessage().toString());
		assertEquals(s.getString(R.string.prefs_eula_summary), shadowOf(click(s, "prefs_eula")).getMessage().toString());

		click(s, "prefs_developer");
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog);
		TextView title = (TextView) about.findViewById(android.R.id.title);
		// The About dialog shows a title, and its text starts with the about_text formatted with
		// the version.
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("About", title.getText().toString());
		TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(text.getText().toString().startsWith("Call-through dialer, version 1.0."));
	}

	@Test
	public void useSmsAddsAndRemovesTheSmsTabOfTheMainScreen() {
		// The main screen exists before the setting changes, so its tabs must follow the checkbox
		// while it runs.
		MainActivity main = MainActivityTest.launchConfigured(false);
		SettingsActivity s = settings();
		CheckBoxPreference useSms = (CheckBoxPreference) s.findPreference("use_sms");
		useSms.setChecked(true);
		MainActivityTest.assertPages(main, 3);
		useSms.setChecked(false);
		MainActivityTest.assertPages(main, 2);
	}

	@Test
	public void contactsScreenListsFiltersAndDials() throws Exception {
		DeviceProviders.Contacts contacts = Robolectric.setupContentProvider(
				DeviceProviders.Contacts.class, ContactsContract.AUTHORITY);
		contacts.addPhone("2", "Bob", "0892222", Phone.TYPE_HOME);
		contacts.addPhone("1", "Ann", "0171111", Phone.TYPE_MOBILE);
		contacts.addPhone("1", "Ann", "0301111", Phone.TYPE_WORK);
		MainActivityTest.prefs().putString("callthrough_number", "0301234").commit();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.jalremex.callthrough");
		ActivityInfo entry = null;
		// Picks the launcher entry whose label is Contacts; if none matches, entry stays null and
		// the lines below throw.
		for (ResolveInfo r : pm.queryIntentActivities(launcher, 0)) {
			if ("Contacts".equals(r.loadLabel(pm).toString())) {
				entry = r.activityInfo;
			}
		}
		ContactActivity a = (ContactActivity) Robolectric.buildActivity(Class.forName(entry.name).asSubclass(Activity.class),
				launcher.setClassName(entry.packageName, entry.name)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.contactList);
		// Ordered unlike insertion (Bob was added first), and each number is its own row.
		assertEquals("0171111 0301111 0892222 ", numbers(list));
		EditText search = (EditText) a.findViewById(R.id.search);
		// "bo" matches Bob regardless of letter case.
		search.setText("bo");
		assertEquals("0892222 ", numbers(list));
		search.setText("");
		// Once the search is emptied, the cursor the provider served last must be closed.
		assertTrue(contacts.served.isClosed());
		// Typed digits filter by number.
		search.setText("0301");
		assertEquals("0301111 ", numbers(list));
		list.performItemClick(null, 0, 0);
		// A tap dials the contact's number through the call-through number with the prefix.
		assertEquals("tel:009990301234,0301111", shadowOf(a).getNextStartedActivity().getDataString());
	}

	static String numbers(ListView list) {
		StringBuilder numbers = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items must be Contact objects, or this cast fails.
			numbers.append(((Contact) list.getAdapter().getItem(i)).getNumber()).append(' ');
		}
		return numbers.toString();
	}
}
