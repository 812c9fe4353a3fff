/*
 * Settings dialog for the call-through number, the German dial-plan switches and the SMS options,
 * all persisted in the default SharedPreferences. The constructor loads stored values into fields,
 * and onCreate copies them into the widgets. The confirm button calls saveConfig, which reads the
 * widgets back and closes the dialog only when it returns true. saveConfig relies on onCreate
 * having bound sms_from_number_EditText, so it must not run before the dialog is created. Checking
 * the SMS flat box disables the password and sender fields, and with flat rate set saveConfig
 * skips sender validation.
 */
package com.jalremex.callthrough;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class ConfigDialog extends Dialog {

	public static final String TAG = "CallThroughConfigure";
	SharedPreferences settings;
	boolean already_configured;
	boolean german_dial_plan_landline;
	boolean german_dial_plan_mobile;
    String sms_pw;
    String sms_from_number;
    boolean sms_flat;

	CheckBox german_dialplan_landline_Button;
	CheckBox german_dialplan_mobile_Button;
	CheckBox dialplanButton;
	EditText callthrough_EditText;
	CheckBox sms_flat_Button;
	EditText sms_pw_EditText;
    EditText sms_from_number_EditText;
	String callthrough_number;

	/** default call-through number, used when none is configured.
	 */
	public static final String CALL_THROUGH_DEFAULT_NUMBER = "";

	/**
	 * Static, so it holds the context of the most recently constructed dialog, and alert builds
	 * from that context.
	 */
	private static Context mContext = null;

	public ConfigDialog(Context context) {
		super(context);
		mContext = context;
		settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The keys read here must match those written in saveConfig; already_configured stays
		// false until the first save that commits.
		callthrough_number = settings.getString("callthrough_number", CALL_THROUGH_DEFAULT_NUMBER);
		already_configured = settings.getBoolean("already_configured", false);
		german_dial_plan_landline = settings.getBoolean("german_dial_plan_landline", false);
		german_dial_plan_mobile = settings.getBoolean("german_dial_plan_mobile", false);
		sms_pw = settings.getString("sms_pw", "");
		sms_flat = settings.getBoolean("sms_flat", false);
        TelephonyManager tMgr =(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber = tMgr.getLine1Number();
        // When no sender is stored, the device's line number from TelephonyManager becomes the
        // suggestion; that call can return null or an empty string.
        sms_from_number = settings.getString("sms_from_number", mPhoneNumber);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_dialog);

		//set CheckBox with saved config
		german_dialplan_landline_Button = (CheckBox) findViewById(R.id.id_german_dial_plan_landline);
		german_dialplan_landline_Button.setChecked(german_dial_plan_landline);

		//set CheckBox with saved config
		german_dialplan_mobile_Button = (CheckBox) findViewById(R.id.id_german_dial_plan_mobile);
		german_dialplan_mobile_Button.setChecked(german_dial_plan_mobile);

		//set edit text with saved config
		callthrough_EditText = (EditText) findViewById(R.id.id_callthrough_number);
		callthrough_EditText.setText(callthrough_number);

		//set CheckBox with saved config
		sms_flat_Button = (CheckBox) findViewById(R.id.id_sms_flat);
		sms_flat_Button.setChecked(sms_flat);

		//set edit text with saved config
		sms_pw_EditText = (EditText) findViewById(R.id.id_sms_pw);
		sms_pw_EditText.setText(sms_pw);

        sms_from_number_EditText = (EditText) findViewById(R.id.id_sms_from_number);
        sms_from_number_EditText.setText(sms_from_number);

		//Confirm
		Button confirmButton = (Button) findViewById(R.id.id_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				if (saveConfig()) {
					dismiss();
				}
			}
		});

		//Disable / enable text inputs if flat rate is set/reset
		sms_flat_Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				boolean enabled = sms_flat_Button.isChecked();
				sms_pw_EditText.setEnabled(!enabled);
                sms_from_number_EditText.setEnabled(!enabled);
			}
		});
	}

	public void alert(String title_string, String yes_string) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setTitle(title_string);
		// With a null message the alert has only a title and no button, and it stays cancelable.
		if (yes_string != null) {
			alertDialogBuilder
					.setMessage(yes_string)
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					    // The "Yes" button only dismisses the alert; nothing else reacts to it.
					    public void onClick(DialogInterface dialog, int id) {
					    	dialog.cancel();
					   }
					 });
		}
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show alert
		alertDialog.show();
	}

    /** Validate number as user input for SMS-From-Number
     *
     * @param t
     * @return true if number ist valid, false otherwise
     */
    private boolean validate_sms_from_number(String t) {
        boolean ret = false;
        int len = t.length();
        /* allow strictly numeric or valid alphanumeric  */
        if (t.matches("[0-9]+")) {
            if (len >= 3 && len <= 16) ret=true;
        } else {
            if (len >= 3 && len <= 12) ret=true;
        }
        return ret;
    }

	public boolean saveConfig() {
		boolean ret = false;

		SharedPreferences.Editor editor = settings.edit();

		// Widgets are looked up again into locals that shadow the fields of the same names;
		// sms_from_number_EditText is not looked up, so it comes from the field set in onCreate.
		CheckBox german_dialplan_landline_Button = (CheckBox) findViewById(R.id.id_german_dial_plan_landline);
		CheckBox  german_dialplan_mobile_Button = (CheckBox) findViewById(R.id.id_german_dial_plan_mobile);
		TextView tv = (TextView) findViewById(R.id.id_callthrough_number);

		CheckBox sms_flat_Button = (CheckBox) findViewById(R.id.id_sms_flat);
		TextView tv_sms_pw = (TextView) findViewById(R.id.id_sms_pw);

		callthrough_number = tv.getText().toString();
		if (callthrough_number.equals("")) {
			callthrough_number = CALL_THROUGH_DEFAULT_NUMBER;
		}

		// The fields take the widget values even when validation later fails, so the in-memory
		// values can then differ from what is stored.
		german_dial_plan_landline = german_dialplan_landline_Button.isChecked();
		german_dial_plan_mobile = german_dialplan_mobile_Button.isChecked();

		sms_pw = tv_sms_pw.getText().toString();

		sms_flat = sms_flat_Button.isChecked();


		// Puts only stage changes in the editor, and nothing reaches storage until commit. An
		// invalid sender therefore discards every change made in this call, including the
		// call-through number and the dial-plan switches.
		editor.putString("callthrough_number", callthrough_number);
		editor.putBoolean("already_configured", true);
		editor.putBoolean("german_dial_plan_landline", german_dial_plan_landline);
		editor.putBoolean("german_dial_plan_mobile", german_dial_plan_mobile);
		editor.putBoolean("sms_flat", sms_flat);

        sms_from_number = sms_from_number_EditText.getText().toString();
        // With flat rate set, the sender is saved without checks; otherwise it must pass
        // validate_sms_from_number.
        if (sms_flat || validate_sms_from_number(sms_from_number))  {
		editor.putString("sms_pw", sms_pw);
		editor.putString("sms_from_number", sms_from_number);
		editor.commit();
                ret = true;
        } else {
            // On failure the dialog stays open, because the confirm handler dismisses only on
            // true.
            alert(mContext.getResources().getString(R.string.sms_invalid_sendid_title),
                    mContext.getResources().getString(R.string.sms_invaid_sendid));
        }
		return ret;
	}
}
