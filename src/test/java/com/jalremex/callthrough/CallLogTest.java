/*
 * Robolectric tests of the app's call log page and of MyCallLog's reading of the device call log.
 * The first test logs two calls and an SMS, relaunches the main screen and checks the rows' names,
 * times, icon colours and tap-to-dial. The second inserts device calls out of date order and
 * expects them back by date. Both install providers from DeviceProviders under the real
 * authorities.
 */
package com.jalremex.callthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalremex.callthrough.data.CallLogData;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7 (the app's call log) and job 14 (the phone's call log). */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
	/**
	 * Captured when the test instance is made, before any test changes the default zone.
	 */
	final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// Restores the zone so later tests in the same JVM are not run in the zone set here.
		TimeZone.setDefault(zone);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int iconColour(View row) {
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) row.findViewById(R.id.call_entry_cdrtype)).getDrawable();
		// Samples one pixel of the type icon, so the icon must be a BitmapDrawable at least 25
		// pixels on each side.
		return icon.getBitmap().getPixel(24, 24);
	}

	@Test
	public void callsAndSmsShowNewestFirstAndATapDialsAgain() {
		// A non-default zone checks that the stored time text and the "ago" computation agree; a
		// mismatch would show hours, not seconds.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		DeviceProviders.Contacts contacts = Robolectric.setupContentProvider(
				DeviceProviders.Contacts.class, ContactsContract.AUTHORITY);
		contacts.addPhone("1", "Ann", "0891234", Phone.TYPE_HOME);
		// The call-through number 0301234 comes from this launcher, which shows in the expected
		// dial string.
		MainActivity dialer = MainActivityTest.launchConfigured(false);
		new DialThrough(dialer).makeCall("0891234");
		new DialThrough(dialer).makeCall("0457777");
		// Written straight to the log, and last, so it must be the first row.
		new CallLogData(dialer).addCall("01711234", "sms");
		// Robolectric keeps managed cursors to itself and never requeries them: the log shows on
		// the next start of the main screen.
		MainActivity a = MainActivityTest.launchConfigured(false);
		// Page 1 is the call log, following the pager order.
		Fragment page = a.getSupportFragmentManager().getFragments().get(1);
		ListView list = ((CallLogFragment) page).getListView();
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount());
		View sms = adapter.getView(0, null, list);
		View unknown = adapter.getView(1, null, list);
		View ann = adapter.getView(2, null, list);
		assertEquals("01711234", text(sms, R.id.call_entry_name));
		// No contact has this number, so the name falls back to the number.
		assertEquals("0457777", text(unknown, R.id.call_entry_name));
		assertEquals("Ann", text(ann, R.id.call_entry_name));
		assertEquals("0891234", text(ann, R.id.call_entry_phone));
		assertTrue(text(ann, R.id.call_entry_time).matches("[0-9]+ sec\\. ago"));
		assertEquals(0xFFFFA726, iconColour(sms));
		assertEquals(0xFF42A5F5, iconColour(ann));

		// Tapping a logged entry dials its number through the call-through number with the dialer
		// prefix added.
		list.performItemClick(ann, 2, 0);
		assertEquals("tel:009990301234,0891234", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void phoneCallLogReturnsTheDevicesCallsNewestFirst() {
		Robolectric.setupContentProvider(DeviceProviders.CallLog.class, CallLog.AUTHORITY);
		// Inserted with dates 1000, 3000, 2000, so insertion order cannot pass the ordering check
		// below.
		for (String[] call : new String[][] { { "111", "1000" }, { "333", "3000" }, { "222", "2000" } }) {
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.NUMBER, call[0]);
			values.put(CallLog.Calls.DATE, Long.parseLong(call[1]));
			values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
			RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		}
		Cursor cursor = new MyCallLog(RuntimeEnvironment.getApplication()).getCalls(0, 10);
		StringBuilder numbers = new StringBuilder();
		while (cursor.moveToNext()) {
			numbers.append(cursor.getString(0)).append(' ');
		}
		assertEquals("333 222 111 ", numbers.toString());
		// getCalls must project exactly four columns.
		assertEquals(4, cursor.getColumnCount());
	}
}
