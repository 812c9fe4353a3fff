/*
 * Implements the dial-pad screen. Digit and symbol buttons append characters to one number field,
 * and an arrow button deletes the last character or clears the field. A contact-picker image fills
 * the field from the contacts provider. The phone button hands the field's text to
 * DialThrough.makeCall and then empties it. onCreateView wires every listener through rootView,
 * and when a picked contact has several numbers, onActivityResult shows a list dialog whose chosen
 * entry is written into the field.
 */
package com.jalremex.callthrough;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class DialPadFragment extends Fragment
{
	/**
	 * Cached handle to the number field; putNumber looks it up again through getView() if it is
	 * still null.
	 */
	private EditText numberField = null;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int CONTACT_PICKER_RESULT = 1001;
	ImageView img_contact_picker;
    View rootView;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.activity_dialpad, container, false);
		
		// Must come after the inflate above, because the arrow setup finds its button through
		// rootView.
		initializeButtonArrowClickListeners();
		numberField = (EditText)rootView.findViewById(R.id.phone_number_field);
		
		img_contact_picker = (ImageView) rootView.findViewById(R.id.dialpad_contact_picker);
		img_contact_picker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				String number = numberField.getText().toString();
				// The picker opens only while the field is empty; once any text is typed, tapping
				// the image does nothing.
				if (number.length() <= 0)
		    	{
			    // Using the contact provider to load the Contact list
				Intent contactPickerIntent =
						new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
				}	
			}
		});
		
		// One listener serves all twelve pad buttons; putNumberToEditText tells them apart by view
		// id.
		View.OnClickListener dial_button_Listener = new View.OnClickListener()
		{
			public void onClick(View v) 	
			{
				dialButtonClick(v);
			}
		};
		
		ImageButton dial_button0 = (ImageButton) rootView.findViewById(R.id.dial_button0);
		dial_button0.setOnClickListener(dial_button_Listener);
		
		ImageButton dial_button1 = (ImageButton) rootView.findViewById(R.id.dial_button1);
		dial_button1.setOnClickListener(dial_button_Listener);
		
		ImageButton dial_button2 = (ImageButton) rootView.findViewById(R.id.dial_button2);
		dial_button2.setOnClickListener(dial_button_Listener);
		
		ImageButton dial_button3 = (ImageButton) rootView.findViewById(R.id.dial_button3);
		dial_button3.setOnClickListener(dial_button_Listener);
		
		ImageButton dial_button4 = (ImageButton) rootView.findViewById(R.id.dial_button4);
		dial_button4.setOnClickListener(dial_button_Listener);
		
		ImageButton dial_button5 = (ImageButton) rootView.findViewById(R.id.dial_button5);
		dial_button5.setOnClickListener(dial_button_Listener);
		
		ImageButton dial_button6 = (ImageButton) rootView.findViewById(R.id.dial_button6);
		dial_button6.setOnClickListener(dial_button_Listener);
		
		ImageButton dial_button7 = (ImageButton) rootView.findViewById(R.id.dial_button7);
		dial_button7.setOnClickListener(dial_button_Listener);
		
		ImageButton dial_button8 = (ImageButton) rootView.findViewById(R.id.dial_button8);
		dial_button8.setOnClickListener(dial_button_Listener);
		
		ImageButton dial_button9 = (ImageButton) rootView.findViewById(R.id.dial_button9);
		dial_button9.setOnClickListener(dial_button_Listener);

		ImageButton dial_button_s = (ImageButton) rootView.findViewById(R.id.dial_button_s);
		dial_button_s.setOnClickListener(dial_button_Listener);
		
		ImageButton dial_button_p = (ImageButton) rootView.findViewById(R.id.dial_button_p);
		dial_button_p.setOnClickListener(dial_button_Listener);

		ImageButton button_phone = (ImageButton) rootView.findViewById(R.id.button_phone);
		button_phone.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 	
			{
				buttonPhone_click(v);
			}
		});

		return rootView ;
	}
	
	public void dialButtonClick(View v)	{
		int buttonId = v.getId();
		putNumberToEditText(buttonId);
	}
	
	/**
	 * Does nothing when the field is empty. Each call builds a fresh DialThrough, so preference
	 * changes made since the last call are read again before dialing.
	 */
	public void buttonPhone_click(View v) 	
	{

	if (numberField != null)
	{
		String phone = numberField.getText().toString();
		if (phone.length() > 0)	// Start call
		{
			DialThrough dial = new DialThrough(getActivity());
			dial.makeCall(phone);
			// The field is cleared after the call intent has been started, so the pad is ready for
			// the next number.
			numberField.setText("");
		}
	}
	}
	
	/**
	 * Maps a pad button id to the character it adds: the _s button gives * and the _p button gives
	 * #. An id not listed falls through the switch and changes nothing.
	 */
	public void putNumberToEditText(int buttonId)
	{
		switch (buttonId)
		{
		case R.id.dial_button1:
			putNumber("1");
			break;
		case R.id.dial_button2:
			putNumber("2");
			break;
		case R.id.dial_button3:
			putNumber("3");
			break;
		case R.id.dial_button4:
			putNumber("4");
			break;
		case R.id.dial_button5:
			putNumber("5");
			break;
		case R.id.dial_button6:
			putNumber("6");
			break;
		case R.id.dial_button7:
			putNumber("7");
			break;
		case R.id.dial_button8:
			putNumber("8");
			break;
		case R.id.dial_button9:
			putNumber("9");
			break;
		case R.id.dial_button_s:
			putNumber("*");
			break;
		case R.id.dial_button0:
			putNumber("0");
			break;
		case R.id.dial_button_p:
			putNumber("#");
			break;
		}
	}
	
	public void putNumber(String number)
	{
			if (numberField == null)
			{
				numberField = (EditText)getView().findViewById(R.id.phone_number_field);
			}
			// append adds to the end of the current text, e.g. a field holding 12 plus 3 gives
			// 123.
			numberField.append(number);
	}
	
	  private void initializeButtonArrowClickListeners() {
		    FrameLayout buttonArrow =
		        (FrameLayout) rootView.findViewById(R.id.button_arrow);
		    buttonArrow.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		        // The length check keeps substring from being called on empty text, where length()
		        // - 1 would be -1.
		        if (numberField != null && numberField.length() > 0) {
		          // Get the string in the number field.
		          String previousNumbers = numberField.getText().toString();
		          // Get the string in the number field minus the last digit.
		          String numbersMinusTheLast =
		              previousNumbers.substring(0, numberField.length() - 1);
		          // Set the text to the new value.
		          numberField.setText(numbersMinusTheLast);
		        }
		      }
		    });
		    buttonArrow.setOnLongClickListener(new View.OnLongClickListener() {
		      @Override
		      public boolean onLongClick(View v) {
		        // Clear the text in the number field.
		        if (numberField != null) {
		          // A long press empties the whole field in one step.
		          numberField.setText("");
		        }
		        return false;
		      }
		    });
		  }
    	@Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // A cancelled or failed pick (any result other than RESULT_OK) leaves the field
	        // unchanged.
	        if (resultCode == Activity.RESULT_OK) {
	        switch (requestCode) {
	            case CONTACT_PICKER_RESULT:
		        {
		        String phone =  "";
		        String name = "";
		        
		        List<Contact> contactslist = new ArrayList<Contact>();
		        
		        Uri result = data.getData();
		        
		        // The picked contact URI ends in the contact id, which becomes the CONTACT_ID
		        // filter on the phone data table.
		        String id = result.getLastPathSegment();

				Cursor cursor = getActivity().getContentResolver().query(
						Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?",
						new String[] { id }, null);
	
				// Builds one Contact per phone row of the picked contact; phone and name keep the
				// values from the last row read.
				if (cursor.moveToFirst()) {
		           while (!cursor.isAfterLast()) {
		                // Get the phone number.
		                int phoneIdx = cursor.getColumnIndex(Phone.NUMBER);
		                phone = cursor.getString(phoneIdx);
		                int nameIdx = cursor.getColumnIndex(Phone.DISPLAY_NAME);
		                name = cursor.getString(nameIdx);
		                int typeIdx = cursor.getColumnIndex(Phone.TYPE);
		                int phone_type = cursor.getInt(typeIdx);
		                                
		                Contact c = new Contact();
		                c.setName(name);
		                c.setNumber(phone);
		                c.setType(phone_type);
		                contactslist.add(c);
		                
		                cursor.moveToNext();
		            }
		        }
		        if (cursor != null) {
		            cursor.close();
		        }
		        // The dialog is built for every pick but shown only when there is more than one
		        // number.
		        final Dialog dialog = new Dialog(getActivity());
		        dialog.setContentView(R.layout.sms_contacts);
		        if (name != null) {
		        	dialog.setTitle(name);
		        }

		        ListView mContactList = (ListView) dialog
		        		.findViewById(R.id.sms_contacts_list);

		    		SMSContactAdapter arrayAdapter = new SMSContactAdapter(getActivity(),
		    				R.layout.sms_contact_item, contactslist);
		    		
		    		mContactList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		    		{
		    			@Override
		    			public void onItemClick(AdapterView<?> parent, View view,
		    					int position, long id) {
		    				// position indexes contactslist directly, which holds because the same
		    				// list backs the adapter set below.
		    				Contact contact = contactslist.get(position);
		    				String t = contact.getNumber();
		    				numberField.setText(t);
		    				dialog.dismiss();

		    			}
		    		});
		    		mContactList.setAdapter(arrayAdapter);
		    		
		        // Several numbers: let the user choose one
		        if (contactslist.size() > 1) {
		        	dialog.show();
		        }
		        else if (contactslist.size() == 1) {
			    	// With exactly one row, phone already holds that row's number from the loop.
			    	// With zero rows neither branch runs and the field keeps its text.
			    	numberField.setText(phone);
		        }

	            break;
		        }
            }
        }
		}


}
