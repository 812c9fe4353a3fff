/*
 * Lists every phone entry from the device contacts, filters it live from a search box and dials
 * the tapped entry through DialThrough. populateContactList loads and sorts contactslist, and
 * filterText derives sortedlist from it. Both attach a fresh ContactListAdapter over sortedlist,
 * so a tapped position indexes straight into sortedlist. The two methods call each other: populate
 * defers to filter when the box has text, and filter repopulates when it is empty, which cannot
 * loop because the two conditions exclude each other.
 */
package com.jalremex.callthrough;

import android.app.Activity;
import android.content.ContentUris;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

public class ContactActivity extends Activity {
	private ListView mContactList;
	ArrayList<Contact> contactslist;
	ArrayList<Contact> sortedlist;
	static final int PICK_CONTACT = 1;
	private EditText mNarrowDown;
	/**
	 * Static, so sortAlt reports the "reverse" preference read by the most recently created
	 * activity.
	 */
	private static boolean mSortAlts;
	private ContactActivity instance;
	
	SharedPreferences settings;
	String callthrough_number;

	/** default call-through number, used when none is configured.
	 */
	public static final String CALL_THROUGH_DEFAULT_NUMBER = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		
		instance = this;
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		callthrough_number = settings.getString("callthrough_number", CALL_THROUGH_DEFAULT_NUMBER);

		mSortAlts = settings.getBoolean("reverse", false);
		
		mContactList = (ListView) findViewById(R.id.contactList);
		mNarrowDown  = (EditText)findViewById(R.id.search);
		mContactList.setFastScrollEnabled(true);
		mNarrowDown.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		// Every edit reruns filterText over the whole contactslist.
		mNarrowDown.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				filterText();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				//nothing to do here
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				//nothing to do here
			}
		});

		mContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				callNumber(position);
			}
		});


		populateContactList();

	}

	/**
	 * Looks up contacts that match the number through PhoneLookup; with several matches the loop
	 * keeps the last row's id, and with none it returns an empty string.
	 */
	public String fetchContactIdFromPhoneNumber(String phoneNumber) {
		Uri uri= Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

		Cursor cursor=getContentResolver().query(uri, new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID},null, null, null);
		String contactId = "";
		if( cursor != null && cursor.moveToFirst() ) {
			do {
				contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			} while (cursor.moveToNext());
		}
		if (cursor != null) cursor.close();

		return contactId;
	}
	
	private Uri getPhotoUriFromID(String id) {
        boolean hasPhoto;
        try {   
            // Looks for any Data row of this contact with the photo MIME type; only whether such a
            // row exists matters.
            Cursor cur = this.getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI,
                            null, 
                            ContactsContract.Data.CONTACT_ID 
                            + "=? AND " 
                            + ContactsContract.Data.MIMETYPE 
                            + "=?",
                            new String[] { id, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE },
                            null);
            if (cur == null) {
                return null;
            }
            hasPhoto = cur.moveToFirst();
            cur.close();
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (!hasPhoto) {
            return null;
        }
        // Long.parseLong sits outside the try, so a non-numeric id throws NumberFormatException
        // instead of returning null; otherwise the id is appended to Contacts.CONTENT_URI,
        // followed by the photo directory.
        Uri contactPhotoUri = Uri.withAppendedPath(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)),
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        return contactPhotoUri;
    }

	public void filterText(){
		sortedlist = new ArrayList<Contact>();
		String searchQuery = mNarrowDown.getText().toString();
		
		// A query of only blanks is non-empty but trims to nothing, so no contact is added and an
		// empty list is shown.
		if(!searchQuery.equals("")) {
			String t = searchQuery.trim();
			if (t.length() > 0) {
				for(Contact c:contactslist) {
					String name = c.getName();
					String number = c.getNumber();
					// Case-insensitive substring match on name or number, with no normalising of
					// digits, so the query "0301" does not match the number "030 1234".
					if(name.toLowerCase().contains(t.toLowerCase()) || 
							number.toLowerCase().contains(t.toLowerCase())) {
						
						sortedlist.add(c);
						
					}
				}
			}
			
			ContactListAdapter arrayAdapter = new ContactListAdapter(this, R.layout.contact_entry, sortedlist);
			mContactList.setAdapter(arrayAdapter);

		}
		else
			populateContactList();
		
	}
	
	private void populateContactList() {

		contactslist = new ArrayList<Contact>();
		// Each row of Phone.CONTENT_URI is one number, so a contact with two numbers becomes two
		// Contact entries.
		Cursor phones = getContentResolver().query(Phone.CONTENT_URI,null,null,null, null); 

		while (phones.moveToNext())
		{
			Contact c = new Contact();
			
			c.setName(phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME)));
			c.setId(phones.getString(phones.getColumnIndex(Phone.CONTACT_ID)));
			
			// alternative name is only read on SDK 11 and later
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				c.setAltName(phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME_ALTERNATIVE)));
			
			c.setNumber(phones.getString(phones.getColumnIndex(Phone.NUMBER)));
			contactslist.add(c);
		}
		phones.close();
		
		// Sorted by Contact.compareTo: name, then number, ignoring case.
		Collections.sort(contactslist);
		// sortedlist aliases contactslist here; filterText replaces it with a new list rather than
		// editing it, so contactslist stays complete.
		sortedlist = contactslist;
		
		ContactListAdapter arrayAdapter = new ContactListAdapter(this, R.layout.contact_entry, sortedlist);

		// Reapplies any search text already in the box, so a repopulate keeps the current filter.
		if (!mNarrowDown.getText().toString().equals("")) 	filterText();
		else 							   					mContactList.setAdapter(arrayAdapter);
	}
	
	public void callNumber(int num) {
		// num is a position in the shown adapter and is valid only while sortedlist is the list
		// that adapter wraps.
		Contact contact = sortedlist.get(num);
		String t = contact.getNumber();
        DialThrough dial = new DialThrough(this);
        dial.makeCall(t);
    }
	
	public static boolean sortAlt() {
		return mSortAlts;
	}
}
