/*
 * Holds the recipient and text fields and the send button of the SMS page. A tap disables the
 * button, reads the sender number from the default shared preferences, and starts a SendSMS bound
 * to this fragment. The three public methods act on the views found in onCreateView, so they work
 * only after that has run.
 */
package com.jalremex.callthrough;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

/**
 * SMS tab. The send button hands recipient and text to SendSMS, which reports back through
 * enableSendSMS, clearSMS and alert.
 */
public class SMSFragment extends Fragment {
	private EditText toField;
	private EditText textField;
	private Button sendButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sms, container, false);
		toField = (EditText) rootView.findViewById(R.id.sms_to);
		textField = (EditText) rootView.findViewById(R.id.sms_text);
		sendButton = (Button) rootView.findViewById(R.id.sms_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button is disabled before the send so repeated taps cannot start more sends;
				// nothing in this class enables it again except enableSendSMS(true).
				enableSendSMS(false);
				// Read on every tap, so a changed setting takes effect without recreating the
				// page; an unset key yields an empty string.
				String from = PreferenceManager.getDefaultSharedPreferences(getActivity())
						.getString("sms_from_number", "");
				new SendSMS(SMSFragment.this).send(from, toField.getText().toString(),
						textField.getText().toString());
			}
		});
		return rootView;
	}

	public void enableSendSMS(boolean enabled) {
		sendButton.setEnabled(enabled);
	}

	public void clearSMS() {
		toField.setText("");
		textField.setText("");
	}

	/**
	 * The null listener means OK only dismisses the dialog.
	 */
	public void alert(String title, String message) {
		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).create().show();
	}
}
