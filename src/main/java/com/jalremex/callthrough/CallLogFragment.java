/*
 * Shows the call log as a list and dials through the app when a row is tapped. onCreateView builds
 * a CallLogData, then showCalls binds its cursor to the rows through a SimpleCursorAdapter. The
 * adapter's custom binder turns the record type into an icon, the stored number into a contact
 * name and the stored timestamp into a relative time. A tap reads the number from the tapped
 * cursor row and hands it to DialThrough.
 */
package com.jalremex.callthrough;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jalremex.callthrough.data.CallLogData;

import java.sql.Timestamp;
import java.util.Date;

public class CallLogFragment extends ListFragment {
	private final static String TAG = "CallLogActivity";
	private CallLogData callLog;
	/**
	 * Row view ids, matched by position to the columns in CallLogData.FROM, so both arrays must
	 * keep the same order.
	 */
	private final static int TO[] = { R.id.call_entry_name, R.id.call_entry_phone, R.id.call_entry_time, R.id.call_entry_cdrtype };

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.call_log, container, false);

		// callLog must exist before showCalls runs, because both the query and the name lookup
		// inside the binder use it.
		callLog = new CallLogData(this.getActivity());

		showCalls();
		return rootView;
	}

	private void showCalls() {
		Cursor cursor = callLog.getCalls();
		// Hands the cursor's lifecycle to the activity, which deactivates and requeries it as the
		// activity stops and restarts.
		getActivity().startManagingCursor(cursor);

		// The try covers only building and attaching the adapter; the binder below runs later,
		// while rows are drawn, so its exceptions are not caught here.
		try {
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this.getActivity(), R.layout.call_entry, cursor, CallLogData.FROM, TO);

			adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				// Returning true marks the view as bound here; any other view, such as the phone
				// field, falls back to the adapter's default text binding.
				public boolean setViewValue(View view, Cursor c, int columnIndex) {
					boolean ret = false;
					if (view.getId() == R.id.call_entry_cdrtype) {
						String sms_str = c.getString(columnIndex);
						int drawable_id = R.drawable.ic_ab_dialer_holo_dark; // use phone by default
						// Any value other than exactly "sms" keeps the dialer icon.
						if (sms_str.equals("sms")) drawable_id = R.drawable.ic_ab_text_holo_dark;

						Drawable d = getActivity().getApplicationContext().getResources().getDrawable(drawable_id);
						((ImageView) view).setImageDrawable(d);
						ret = true;
					} else if (view.getId() == R.id.call_entry_name) {
						String phone_number = c.getString(columnIndex);
						String display_name = callLog.getContactName(phone_number);
						((TextView) view).setText(display_name);
						ret = true;
					} else if (view.getId() == R.id.call_entry_time) {
						Date now = new Date();
						String called_time_string = c.getString(columnIndex);
						// Timestamp.valueOf expects the yyyy-mm-dd hh:mm:ss[.f] form and throws
						// IllegalArgumentException for anything else.
						Timestamp called_time = Timestamp.valueOf(called_time_string);
						// Minimum resolution 0 with abbreviated format yields a short phrase
						// relative to now, so a call five minutes earlier reads as a brief
						// "minutes ago" text.
						String ago_time_string = (String) DateUtils.getRelativeTimeSpanString(
								called_time.getTime(),
								now.getTime(),
								0,
								DateUtils.FORMAT_ABBREV_ALL);
						((TextView) view).setText(ago_time_string);
						ret = true;
					}
					return ret;
				}
			});
			setListAdapter(adapter);
		} catch (Exception e) {
			Log.d(TAG, "showCalls exception: " + e);
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// For a cursor adapter, getItem returns the shared cursor moved to that row, and column 0
		// is taken as the number to dial.
		Cursor c = (Cursor) getListAdapter().getItem(position);
		String phone = c.getString(0);
		callNumber(phone);
	}

	public void callNumber(String number) {
		DialThrough dial = new DialThrough(this.getActivity());
		dial.makeCall(number);
	}
}
