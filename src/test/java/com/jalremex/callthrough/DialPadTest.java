/*
 * Robolectric tests of the dial pad. They cover the keys and delete arrow, placing a call through
 * the call-through number with a log entry, and the contact picker with one or several numbers.
 * pickContact fills the contacts provider, clicks the picker button, returns a contact URI as the
 * picker's result and runs the main looper so the page can act on it.
 */
package com.jalremex.callthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalremex.callthrough.data.CallLogData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 3 (dial a number) and job 4 (pick a contact to dial). */
@RunWith(RobolectricTestRunner.class)
public class DialPadTest {

	static String field(Activity a) {
		return ((EditText) a.findViewById(R.id.phone_number_field)).getText().toString();
	}

	@Test
	public void keysBuildTheNumberAndTheArrowDeletes() {
		MainActivity a = MainActivityTest.launchConfigured(false);
		// Key order 1 to 9, 0, star, pound, so the field must read "1234567890*#" afterwards.
		int[] keys = { R.id.dial_button1, R.id.dial_button2, R.id.dial_button3, R.id.dial_button4,
				R.id.dial_button5, R.id.dial_button6, R.id.dial_button7, R.id.dial_button8,
				R.id.dial_button9, R.id.dial_button0, R.id.dial_button_s, R.id.dial_button_p };
		for (int key : keys) {
			a.findViewById(key).performClick();
		}
		assertEquals("1234567890*#", field(a));
		// A short press removes the last character; a long press clears the field.
		a.findViewById(R.id.button_arrow).performClick();
		assertEquals("1234567890*", field(a));
		a.findViewById(R.id.button_arrow).performLongClick();
		assertEquals("", field(a));
	}

	@Test
	public void callButtonDialsThroughTheCallThroughNumberAndLogsTheCall() {
		MainActivity a = MainActivityTest.launchConfigured(false);
		a.findViewById(R.id.button_phone).performClick();
		// An empty field places no call.
		assertNull(shadowOf(a).getNextStartedActivity());

		((EditText) a.findViewById(R.id.phone_number_field)).setText("+49 (0)89 1234");
		a.findViewById(R.id.button_phone).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:009990301234,00490891234", call.getData().toString());
		// Field is cleared after a call.
		assertEquals("", field(a));
		Cursor log = new CallLogData(a).getCalls();
		assertTrue(log.moveToFirst());
		// The log keeps the number as typed, not as dialled.
		assertEquals("+49 (0)89 1234", log.getString(0));
		assertEquals("phone", log.getString(log.getColumnIndex("cdrtype")));
	}

	/** Picks contact 7 in the contact picker and returns the dial pad's activity. */
	static MainActivity pickContact(int... types) {
		DeviceProviders.Contacts contacts = Robolectric.setupContentProvider(
				DeviceProviders.Contacts.class, ContactsContract.AUTHORITY);
		contacts.addPhone("3", "Bob", "0891111", Phone.TYPE_HOME);
		for (int i = 0; i < types.length; i++) {
			contacts.addPhone("7", "Ann", "017100" + i, types[i]);
		}
		MainActivity a = MainActivityTest.launchConfigured(false);
		a.findViewById(R.id.dialpad_contact_picker).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// The result is handled through the main looper, so it must run before the field or dialog
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void contactWithOneNumberFillsTheField() {
		// With one number, no dialog appears and the field is filled at once.
		assertEquals("0171000", field(pickContact(Phone.TYPE_MOBILE)));
	}

	@Test
	public void contactWithSeveralNumbersLetsTheUserChooseOne() {
		MainActivity a = pickContact(Phone.TYPE_MOBILE, Phone.TYPE_WORK);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Ann", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
		ListView list = (ListView) dialog.findViewById(R.id.sms_contacts_list);
		// Row 1 is the second number added, 0171001, of type Work.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("0171001", ((TextView) row.findViewById(R.id.sms_contact_number)).getText().toString());
		assertEquals("Work", ((TextView) row.findViewById(R.id.sms_contact_type)).getText().toString());
		// Choosing a row fills the field and closes the dialog.
		list.performItemClick(row, 1, 1);
		assertEquals("0171001", field(a));
		assertFalse(dialog.isShowing());
	}
}
