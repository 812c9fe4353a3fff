/*
 * Runs a multi-page setup wizard held in a ViewFlipper. onCreate reads the stored settings and
 * fills each page's inputs from them. It also wires each page's confirm and back buttons. Each
 * confirm handler writes its own page's values to the default SharedPreferences with commit()
 * before moving on, so answers from finished pages stay saved even if the wizard is left part way.
 * Navigation is by child position through showNext/showPrevious, except that declining SMS jumps
 * straight to the child wizard_config_5. The last page marks the setup as done and opens
 * MainActivity.
 */
package com.jalremex.callthrough;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

public class WizardConfigActivity extends Activity
{
	/**
	 * Keeps a reference to this activity so the anonymous click listeners below can pass it to
	 * hideKeyboard.
	 */
	Activity myActivity;
	ViewFlipper vf;
	SharedPreferences settings;

	String callthrough_number;
	String sms_from_number;
	String sms_pw;
	boolean use_sms;
	boolean already_configured;

	/**
	 * Each flag mirrors the checkbox stored beside it: it is loaded from preferences in onCreate
	 * and overwritten from the boxes when page six is confirmed.
	 */
	boolean german_dial_plan_roaming;
	CheckBox german_dialplan_roaming_Button;
	boolean german_dial_plan_landline;
	CheckBox german_dialplan_landline_Button;
	boolean german_dial_plan_mobile;
	CheckBox german_dialplan_mobile_Button;
	boolean german_dial_plan_international;
	CheckBox german_dialplan_international_Button;
	boolean german_dial_plan_service_numbers;
	CheckBox german_dialplan_service_numbers_Button;

	EditText callthrough_EditText;
	EditText sms_from_number_EditText;
	EditText sms_pw_EditText;

	/**
	 * Hides the soft keyboard by way of the focused view's window token; with no focused view
	 * there is no token, so the call does nothing.
	 */
	public static void hideKeyboard(Activity activity)
	{
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		View focusedView = activity.getCurrentFocus();
		if (focusedView != null)
		{
			inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		myActivity = this;

		setContentView(R.layout.wizard_config);

		vf = (ViewFlipper) findViewById(R.id.vf);

		// Missing keys fall back to these defaults: the international and service-number dial
		// plans default to on, and the other three dial plans and use_sms default to off. The
		// callthrough number and SMS password default to empty.
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		callthrough_number = settings.getString("callthrough_number", "");
		german_dial_plan_roaming = settings.getBoolean("german_dial_plan_roaming", false);
		german_dial_plan_landline = settings.getBoolean("german_dial_plan_landline", false);
		german_dial_plan_mobile = settings.getBoolean("german_dial_plan_mobile", false);
		german_dial_plan_international = settings.getBoolean("german_dial_plan_international", true);
		german_dial_plan_service_numbers = settings.getBoolean("german_dial_plan_service_numbers", true);
		sms_pw = settings.getString("sms_pw", "");
		use_sms = settings.getBoolean("use_sms", false);

		TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String mPhoneNumber = tMgr .getLine1Number();
		// The device's line number is used only when no sms_from_number was stored, so a saved
		// value wins even if it is empty.
		sms_from_number = settings.getString("sms_from_number", mPhoneNumber);

		final Button okButton = (Button) findViewById(R.id.id_welcome_confirm);
		// The welcome page cannot be passed until the agreement box is ticked. The checkbox
		// listener below enables and disables the button again on every toggle.
		okButton.setEnabled(false);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				vf.showNext();
			}
		});

		final CheckBox chkBox = (CheckBox) findViewById(R.id.id_agree);
		chkBox.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				boolean enabled = chkBox.isChecked();
				okButton.setEnabled(enabled);
			}
		});

		final Button leaveButton = (Button) findViewById(R.id.id_welcome_leave);
		leaveButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		final Button backButton2 = (Button) findViewById(R.id.id_back2);
		backButton2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				vf.showPrevious();
			}
		});
		final EditText callthrough_EditText2 = (EditText) findViewById(R.id.id_callthrough_number);
		callthrough_EditText2.setText(callthrough_number);
		final Button okButton2 = (Button) findViewById(R.id.id_wizard_confirm_2);
		// The button starts disabled when nothing is stored; for example, a stored "" gives length
		// 0 and the button is disabled. Typing a digit enables it through the watcher below.
		okButton2.setEnabled(callthrough_number.length() > 0);
		callthrough_EditText2.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable s)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Rereads the field on every edit, so clearing the text disables the button again.
				String number = callthrough_EditText2.getText().toString();
				okButton2.setEnabled(number.length() > 0);
			}});
		okButton2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Saves first, then closes the keyboard so it does not cover the next page, then
				// advances.
				callthrough_number = callthrough_EditText2.getText().toString();
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("callthrough_number", callthrough_number);
				editor.commit();
				hideKeyboard(myActivity);
				vf.showNext();
			}
		});

		final Button backButton3 = (Button) findViewById(R.id.id_back3);
		backButton3.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				vf.showPrevious();
			}
		});
		final Button okButton3 = (Button) findViewById(R.id.id_wizard_confirm_3);
		final RadioGroup useSmsRadioGroup3 = (RadioGroup) findViewById(R.id.id_wizard_use_sms_radio_group_3);
		// Preselects the radio button that matches the stored use_sms value, so a user coming back
		// sees the earlier answer.
		if (use_sms)
		{
			useSmsRadioGroup3.check(R.id.radio_yes3);
		}
		else
		{
			useSmsRadioGroup3.check(R.id.radio_no3);
		}
		okButton3.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// get selected radio button from radioGroup
				int selectedId3 = useSmsRadioGroup3.getCheckedRadioButtonId();

				// Any selection other than radio_yes3 counts as "no". That includes
				// getCheckedRadioButtonId returning -1 when nothing is checked.
				use_sms = selectedId3 == R.id.radio_yes3;
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("use_sms", use_sms);
				editor.commit();

				if (use_sms)
				{
					vf.showNext();
				}
				else
				{
					// Skips the SMS page by looking up the index of wizard_config_5 instead of
					// stepping by one. backButton5 still uses showPrevious, which moves to the
					// child before that index rather than to the page the user came from.
					vf.setDisplayedChild(vf.indexOfChild(findViewById(R.id.wizard_config_5)));
				}
			}
		});

		final Button backButton4 = (Button) findViewById(R.id.id_back4);
		backButton4.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				vf.showPrevious();
			}
		});
		final Button okButton4 = (Button) findViewById(R.id.id_wizard_confirm_4);
		final EditText senderid_EditText4 = (EditText) findViewById(R.id.id_sms_from_number);
		senderid_EditText4.setText(sms_from_number);
		final EditText sms_pw_EditText = (EditText) findViewById(R.id.id_sms_pw);
		sms_pw_EditText.setText(sms_pw);
		okButton4.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Both values are stored exactly as typed, and empty text is accepted.
				sms_from_number = senderid_EditText4.getText().toString();
				sms_pw = sms_pw_EditText.getText().toString();
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("sms_from_number", sms_from_number);
				editor.putString("sms_pw", sms_pw);
				editor.commit();
				hideKeyboard(myActivity);
				vf.showNext();
			}
		});

		final Button backButton5 = (Button) findViewById(R.id.id_back5);
		backButton5.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				vf.showPrevious();
			}
		});
		final Button okButton5 = (Button) findViewById(R.id.id_wizard_confirm_5);
		final RadioGroup integrateDialerRadioGroup5 = (RadioGroup) findViewById(R.id.id_wizard_integrate_dialer_radio_group_5);
		// Always preselects "yes". The stored integrate_dialer value is never read here, so an
		// earlier "no" is not shown when the wizard is run again.
		integrateDialerRadioGroup5.check(R.id.radio_yes5);
		okButton5.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// get selected radio button from radioGroup
				int selectedId5 = integrateDialerRadioGroup5.getCheckedRadioButtonId();

				// As on page three, no selection gives false.
				boolean integrate_dialer = selectedId5 == R.id.radio_yes5;
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("integrate_dialer", integrate_dialer);
				editor.commit();

				vf.showNext();
			}
		});

		final Button backButton6 = (Button) findViewById(R.id.id_back6);
		backButton6.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				vf.showPrevious();
			}
		});
		german_dialplan_roaming_Button = (CheckBox) findViewById(R.id.id_german_dial_plan_roaming);
		german_dialplan_roaming_Button.setChecked(german_dial_plan_roaming);
		german_dialplan_landline_Button = (CheckBox) findViewById(R.id.id_german_dial_plan_landline);
		german_dialplan_landline_Button.setChecked(german_dial_plan_landline);
		german_dialplan_mobile_Button = (CheckBox) findViewById(R.id.id_german_dial_plan_mobile);
		german_dialplan_mobile_Button.setChecked(german_dial_plan_mobile);
		german_dialplan_international_Button = (CheckBox) findViewById(R.id.id_german_dial_plan_international);
		german_dialplan_international_Button.setChecked(german_dial_plan_international);
		german_dialplan_service_numbers_Button = (CheckBox) findViewById(R.id.id_german_dial_plan_service_numbers);
		german_dialplan_service_numbers_Button.setChecked(german_dial_plan_service_numbers);
		final Button okButton6 = (Button) findViewById(R.id.id_wizard_confirm_6);
		okButton6.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Reads all five boxes at confirm time and writes them in a single commit, so the
				// five dial-plan keys are saved together.
				german_dial_plan_roaming = german_dialplan_roaming_Button.isChecked();
				german_dial_plan_landline = german_dialplan_landline_Button.isChecked();
				german_dial_plan_mobile = german_dialplan_mobile_Button.isChecked();
				german_dial_plan_international = german_dialplan_international_Button.isChecked();
				german_dial_plan_service_numbers = german_dialplan_service_numbers_Button.isChecked();

				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("german_dial_plan_roaming", german_dial_plan_roaming);
				editor.putBoolean("german_dial_plan_landline", german_dial_plan_landline);
				editor.putBoolean("german_dial_plan_mobile", german_dial_plan_mobile);
				editor.putBoolean("german_dial_plan_international", german_dial_plan_international);
				editor.putBoolean("german_dial_plan_service_numbers", german_dial_plan_service_numbers);
				editor.commit();

				vf.showNext();
			}
		});

		final Button backButton7 = (Button) findViewById(R.id.id_back7);
		backButton7.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Unlike the other back buttons, this one closes the wizard. already_configured is
				// then left unset, while the earlier pages' answers remain saved.
				finish();
			}
		});
		final Button okButton7 = (Button) findViewById(R.id.id_wizard_confirm_7);
		okButton7.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Commits the completion flag before MainActivity starts. finish() then takes the
				// wizard off the back stack, so Back from MainActivity does not return to it.
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("already_configured", true);
				editor.commit();

				Intent i = new Intent(WizardConfigActivity.this, MainActivity.class);
				startActivity(i);
				finish();
			}
		});
	}
}
