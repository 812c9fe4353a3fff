/*
 * Shows the app's preference screen from R.xml.settings, puts current values into the summaries,
 * and wires click handlers for deleting the call log and for the about, privacy and EULA dialogs.
 * While the screen is resumed it listens for shared-preference changes and refreshes the summary
 * of any edited text preference. The listener is registered in onResume and removed in onPause, so
 * it stays off while the screen is paused. getDeviceName builds a readable manufacturer and model
 * label for the phone type entry.
 */
package com.jalremex.callthrough;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.jalremex.callthrough.data.CallLogData;

public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	SharedPreferences settings;
	String callthrough_number;
	String sms_from_number;
	String sms_pw;
	Context settingContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous listeners and dialog callbacks can pass the activity as context to
		// AboutDialog and CallLogData.
		settingContext = this;

		settings = PreferenceManager.getDefaultSharedPreferences(this);

		addPreferencesFromResource(R.xml.settings);

		// Summaries are set only for non-empty values, so an empty value keeps the summary defined
		// in the XML.
		Preference pref_callthrough_number = findPreference("callthrough_number");
		callthrough_number = settings.getString("callthrough_number", "");
		if (callthrough_number.length() > 0) {
			pref_callthrough_number.setSummary(callthrough_number);
		}

		Preference pref_sip_username = findPreference("sip_username");
		// The sip_username entry shows the callthrough_number value, not a value of its own.
		if (callthrough_number.length() > 0) {
			pref_sip_username.setSummary(callthrough_number);
		}
		Preference pref_sms_from_number = findPreference("sms_from_number");
		sms_from_number = settings.getString("sms_from_number", "");
		if (sms_from_number.length() > 0) {
			pref_sms_from_number.setSummary(sms_from_number);
		}
		Preference pref_app_phone_type = findPreference("app_phone_type");

		pref_app_phone_type.setSummary(getDeviceName());
		Preference pref_delete_calllog = getPreferenceScreen().findPreference(
				"delete_calllog");
		pref_delete_calllog
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						deleteCallLogsDialog();
						return true;
					}
				});

		Preference pref_developer = getPreferenceScreen().findPreference(
				"prefs_developer");
		pref_developer
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						AboutDialog about = new AboutDialog(settingContext);
						about.setTitle(R.string.about);
						about.show();
						return true;
					}
				});

		Preference prefs_privacy = getPreferenceScreen().findPreference(
				"prefs_privacy");
		prefs_privacy
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						alert( getResources().getString(R.string.prefs_privacy),
								getResources().getString(
										R.string.prefs_privacy_summary));
						return true;
					}
				});

		Preference prefs_eula = getPreferenceScreen().findPreference(
				"prefs_eula");
		prefs_eula.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				alert( getResources().getString(R.string.prefs_eula),
						getResources().getString(R.string.prefs_eula_summary));
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home (up) button closes the activity.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stop listening for preference changes while paused
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The key may belong to a preference of any kind; only EditTextPreference summaries are
		// replaced with the new text, and others are left as they are.
		Preference pref = findPreference(key);

		if (pref instanceof EditTextPreference) {
			EditTextPreference etp = (EditTextPreference) pref;
			pref.setSummary(etp.getText());
		}
	}

	/**
	 * Asks for confirmation. Only Yes erases all entries through CallLogData.deleteAll; No, or
	 * backing out, only closes the dialog.
	 */
	public void deleteCallLogsDialog() {

		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);	 
		alertDialogBuilder.setTitle(getResources().getString(R.string.prefs_delete_calllog));
		 
			// set dialog message
			alertDialogBuilder
				.setMessage(getResources().getString(R.string.delete_callog_dialog_msg))
				.setCancelable(true)
				.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						CallLogData cl = new CallLogData(settingContext);
						cl.deleteAll();
						dialog.cancel();
					}
				  })
				.setNegativeButton("No",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
	 
			AlertDialog alertDialog = alertDialogBuilder.create();		 
			alertDialog.show();
	}
	
		/**
		 * When the model already starts with the manufacturer, the manufacturer is not repeated.
		 * For example, manufacturer "abc" with model "X1" gives "Abc X1", and manufacturer "abc"
		 * with model "abc 2" gives "Abc 2".
		 */
		public String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  if (model.startsWith(manufacturer)) {
		    return capitalize(model);
		  } else {
		    return capitalize(manufacturer) + " " + model;
		  }
		}

		
		/**
		 * Returns "" for a null or empty string; only the first character changes, and the rest is
		 * kept as is.
		 */
		private String capitalize(String s) {
		  if (s == null || s.length() == 0) {
		    return "";
		  }
		  char first = s.charAt(0);
		  if (Character.isUpperCase(first)) {
		    return s;
		  } else {
		    return Character.toUpperCase(first) + s.substring(1);
		  }
		}  
	/**
	 * With a message, the dialog cannot be cancelled and closes only through OK; with a null
	 * message, only the title is shown and there is no OK button.
	 */
	public void alert(String title, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		
		
		if (message != null) {
			alertDialogBuilder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});
		}
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
