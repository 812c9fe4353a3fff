/*
 * Binds each Contact of the list to a row inflated from the layout id passed in, writing its
 * number and type text into two TextViews.
 */
package com.jalremex.callthrough;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the dialog that lets the user choose one of a contact's numbers: the number and its
 * type.
 */
public class SMSContactAdapter extends ArrayAdapter<Contact> {

	/**
	 * Kept so that getView can inflate rows from the same layout the adapter was built with.
	 */
	private int resource;

	public SMSContactAdapter(Context ctx, int resourceId, List<Contact> objects) {
		super(ctx, resourceId, objects);
		resource = resourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only its two texts are overwritten, so any layout
		// passed in must contain both ids.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		Contact c = getItem(position);
		((TextView) convertView.findViewById(R.id.sms_contact_number)).setText(c.getNumber());
		((TextView) convertView.findViewById(R.id.sms_contact_type)).setText(c.getTypeAsText());
		return convertView;
	}
}
