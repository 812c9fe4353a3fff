/*
 * Turns a typed number into the string actually dialed and starts the call. Each call path first
 * normalises the number to digits: a leading + becomes 00 and every other non-digit is dropped. It
 * then records the raw input in CallLogData and either runs the dial plan or puts the configured
 * call-through number and a comma in front. The dial-plan flags and the call-through number are
 * read from default shared preferences once, in the constructor. makeCall and makeCall3 use
 * callActivity, which only the Activity constructor sets, while makeCall2 uses callContext, which
 * only the Context constructor sets.
 */
package com.jalremex.callthrough;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalremex.callthrough.data.CallLogData;

import java.util.ArrayList;
import java.util.List;

public class DialThrough {
	public static final String TAG = "CallThrough";
	public static final String CALL_THROUGH_DEFAULT_NUMBER = "";
	/**
	 * makeCall puts this in front of every dialed string, and process_dialplan_for_dialer removes
	 * it again; hasPrefix and check_prefix test for it.
	 */
	public static final String MY_PREFIX = "00999";
	/**
	 * Package that makeCall pins the call intent to and that makeCall3 uses to filter resolved
	 * activities.
	 */
	public static final String NATIVE_DIALER = "com.android.phone";

	Activity callActivity;
	Context callContext;
	private CallLogData callLog;

	SharedPreferences settings;
	String callthrough_number;
	boolean german_dial_plan_landline;
	boolean german_dial_plan_mobile;
	boolean german_dial_plan_international;
	boolean german_dial_plan_roaming;
	boolean german_dial_plan_service_numbers;
	boolean integrate_dialer;


	public DialThrough(Activity myActivity) {
		callActivity = myActivity;
		settings = PreferenceManager.getDefaultSharedPreferences(callActivity); 
		getSettings();
		callLog = new CallLogData(callActivity);

	}

	public DialThrough(Context context) {
		callContext = context;
		settings = PreferenceManager.getDefaultSharedPreferences(callContext); 
		getSettings();
		callLog = new CallLogData(callContext);

	}

	/**
	 * Every flag defaults to false, so with no saved preferences process_dialplan returns each
	 * number unchanged.
	 */
	private void getSettings() {
		callthrough_number = settings.getString("callthrough_number",
				CALL_THROUGH_DEFAULT_NUMBER);
		german_dial_plan_roaming	= settings.getBoolean("german_dial_plan_roaming", false);
		german_dial_plan_landline	= settings.getBoolean("german_dial_plan_landline", false);
		german_dial_plan_mobile		= settings.getBoolean("german_dial_plan_mobile", false);
		german_dial_plan_international	= settings.getBoolean("german_dial_plan_international", false);
		german_dial_plan_service_numbers	= settings.getBoolean("german_dial_plan_service_numbers", false);
	    integrate_dialer 			= settings.getBoolean("integrate_dialer", false);

	}
	public String getCallThroughNumber() {
		return callthrough_number;
	}

	/**
	 * Returns the number either unchanged or as callthrough_number + "," + number. String.matches
	 * must match the whole string, so ^1[0-9][0-9] excludes exactly three-digit numbers such as
	 * 110 but not 1100. Excluded special, free-call and premium patterns are never routed; any
	 * other number is routed only when its category flag is on. Example with landline on: 0301234
	 * matches ^0[2-9][0-9]+ and becomes callthrough_number,0301234.
	 */
	public String process_dialplan(String number) {
		String dial_string;
		// Dial plan for special numbers.
		if (    !(number.matches("^1[0-9][0-9]"))	// Servicerufnummern
				&& !(number.matches("^9[0-9]"))				// Sonderrufnummern
				&& !(number.matches("^000"))					// Notrufnummer
				&& !(number.matches("^0800[0-9]+"))			// Free call and premium rate numbers
				&& !(number.matches("^00800[0-9]+"))
				&& !(number.matches("^\\+49800[0-9]+"))
				&& !(number.matches("^0049800[0-9]+"))
				&& !(number.matches("^0900[0-9]+"))			
				&& !(number.matches("^0049900[0-9]+"))
				&& !(number.matches("^\\+49900[0-9]+")))

		{
			// Landline numbers
			if (german_dial_plan_landline && 
					((number.matches("^0[2-9][0-9]+"))		// 0 + area code + subscriber number
							|| (number.matches("^0049[2-9][0-9]+"))	// 00 + country code 49 + area code + subscriber number
							|| (number.matches("^\\+49[2-9][0-9]+"))))	// + country code 49 + area code + subscriber number
			{
				dial_string = callthrough_number + "," + number;
			}
			// German mobile network		 
			else if (german_dial_plan_mobile && 
					((number.matches("^01[5-7][0-9]+"))
							|| (number.matches("^00491[5-7][0-9]+"))
							|| (number.matches("^\\+491[5-7][0-9]+"))))
			{
				dial_string = callthrough_number + "," + number;
			}
			// International numbers
			else if (german_dial_plan_international  &&							
					!(number.matches("^0049[0-9]+"))
					&& (number.matches("^00[123456789][0-9]+")))
			{
				dial_string = callthrough_number + "," + number;
			}
			// Service numbers
			else if (german_dial_plan_service_numbers &&
					(number.matches("^0180[1-9][0-9]*")))
			{
				dial_string = callthrough_number + "," + number;
			}
			else
			{
				// Numbers that match no enabled category, e.g. any landline number while the
				// landline flag is off, are dialed directly.
				dial_string = number;
			}
		} else {
			dial_string = number;
		}
		return dial_string;
	}

	/**
	 * Inverse policy of process_dialplan. With the matching flag on, landline and mobile numbers
	 * are dialed directly, and every other non-excluded number goes through the call-through
	 * number; for example, 0033123 becomes callthrough_number,0033123 whatever the flags.
	 */
	public String process_dialplan2(String number) {
		String dial_string;
		// Dial plan for special numbers.
		if (    !(number.matches("^1[0-9][0-9]"))	// Servicerufnummern
				&& !(number.matches("^9[0-9]"))				// Sonderrufnummern
				&& !(number.matches("^000"))					// Notrufnummer
				&& !(number.matches("^0800[0-9]+"))			// Free call and premium rate numbers
				&& !(number.matches("^00800[0-9]+"))
				&& !(number.matches("^\\+49800[0-9]+"))
				&& !(number.matches("^0049800[0-9]+"))
				&& !(number.matches("^0900[0-9]+"))			
				&& !(number.matches("^0049900[0-9]+"))
				&& !(number.matches("^\\+49900[0-9]+")))

		{
			// Nationale Festnetznummern
			if (german_dial_plan_landline && 
					((number.matches("^0[2-9][0-9]+"))		// 0 Vorwahl + nationale Teilnehmernummer
							|| (number.matches("^0049[2-9][0-9]+"))	// 00 Kombination + LKZ 49 + Vorwahl + nationale Teilnehmernummer
							|| (number.matches("^\\+49[2-9][0-9]+"))))	// Plus Kombination + Ländervorwahl + Vorwahl + nationale Teilnehmernummer
			{
				dial_string = number;
			}
			// Handynetznummern
			else if (german_dial_plan_mobile && 
					((number.matches("^01[5-7][0-9]+"))
							|| (number.matches("^00491[5-7][0-9]+"))
							|| (number.matches("^\\+491[5-7][0-9]+"))))
			{
				dial_string = number;
			}
			// Default
			else
			{
				dial_string = callthrough_number + "," + number;
			}
		} else {
			dial_string = number;
		}
		return dial_string;
	}

	private void playprompt() {
	}

	/**
	 * Resolves every activity that handles ACTION_CALL and keeps only those from NATIVE_DIALER. It
	 * then starts a chooser wrapping the first kept intent; when none match, no call is started.
	 */
	public void makeCall3(String number) {

		// Make a clear number e.g. +49 (0) 172-222-3333 -> 00491722223333	
		String dial_string = number.replaceAll("^\\+", "00");
		dial_string = dial_string.replaceAll("[^0-9]+", "");

		callLog.addCall(number, "phone");
		dial_string = process_dialplan(dial_string);
		
		// This intent only serves the package-manager query; the intents actually started are
		// rebuilt per package below.
		Intent callIntent = new Intent(Intent.ACTION_CALL);

		callIntent.setData(Uri.parse("tel:" + dial_string));

		PackageManager packageManager = callActivity.getPackageManager();
		try{
			int flags = PackageManager.MATCH_DEFAULT_ONLY |
					PackageManager.GET_RESOLVED_FILTER;

			List<ResolveInfo> resInfo = packageManager.queryIntentActivities(callIntent,flags);

			// start app chooser for the call
			List<Intent> filteredIntents = new ArrayList<Intent>();
			if (!resInfo.isEmpty()){
				for (ResolveInfo resolveInfo : resInfo){
					String packageName = resolveInfo.activityInfo.packageName;
					Intent filteredIntent = new Intent(Intent.ACTION_CALL);
					if (!packageName.equals("com.jalremex.callthrough")) {
						if (packageName.equals(NATIVE_DIALER)) {
							filteredIntent.setPackage(packageName);
							filteredIntent.setData( Uri.parse("tel:" + dial_string));    
							filteredIntents.add(filteredIntent);
						}
					}
				}

				// create chooser for the call
				if (!filteredIntents.isEmpty()) {
					// remove(0) takes the first kept intent out of the list to wrap it.
					final Intent chooser = Intent.createChooser(filteredIntents.remove(0), "Select app to call ...");
					// Start the chooser 
					callActivity.startActivity(chooser);
				}
			}
		} catch (ActivityNotFoundException ex) {
			Log.e ("ERROR", "No call clients installed." + ex.toString());
		}
	}

	/**
	 * Same normalisation and dial plan as makeCall3, but starts the call intent directly from
	 * callContext. FLAG_ACTIVITY_NEW_TASK is set because starting an activity from a context that
	 * is not an Activity requires it.
	 */
	public void makeCall2(String number) {

		// Make a clear number e.g. +49 (0) 172-222-3333 -> 00491722223333	
		String dial_string = number.replaceAll("^\\+", "00");
		dial_string = dial_string.replaceAll("[^0-9]+", "");

		callLog.addCall(number, "phone");
		dial_string = process_dialplan(dial_string);
		
		Intent callIntent = new Intent(Intent.ACTION_CALL);

		callIntent.setData(Uri.parse("tel:" + dial_string));
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		callContext.startActivity(callIntent);


	}



/**
 * Main call path used by the dial pad and MainActivity. Example with integrate_dialer off and
 * call-through number 0301111: +44 20 7946 becomes 0044207946, then 0301111,0044207946, and the
 * intent data is tel:009990301111,0044207946.
 */
public void makeCall(String number) {

	// Make a clear number e.g. +49 (0) 172-222-3333 -> 00491722223333	
	String dial_string = number.replaceAll("^\\+", "00");
	dial_string = dial_string.replaceAll("[^0-9]+", "");

	callLog.addCall(number, "phone");
	// Shall we integrate dialer ?
	if (integrate_dialer) {
		dial_string = process_dialplan(dial_string);
	} else {
		dial_string = callthrough_number + "," + dial_string;
	}

	Intent callIntent = new Intent(Intent.ACTION_CALL);

	try {
		// If the dialer package is missing, the exception path leaves the intent unpinned and the
		// system picks the handler.
		PackageInfo pInfo = callActivity.getPackageManager().getPackageInfo(NATIVE_DIALER, 0);
		if (pInfo != null) {
			callIntent.setPackage(NATIVE_DIALER);
		}
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}

	callIntent.setData(Uri.parse("tel:" + MY_PREFIX + dial_string));
	callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	callActivity.startActivity(callIntent);


}

public boolean hasPrefix(String phoneNumber)
{
	// Checks only MY_PREFIX; check_prefix also accepts the call-through number.
	return phoneNumber.startsWith(MY_PREFIX);
}

/**
 * True for numbers already carrying the call-through number (when one is set) or MY_PREFIX, so
 * they are not routed a second time.
 */
public boolean check_prefix(String phoneNumber)
{
	return (callthrough_number.length() > 0 && phoneNumber.startsWith(callthrough_number))
			|| phoneNumber.startsWith(MY_PREFIX);
}


/**
 * Numbers that start with the call-through number (when one is set) pass untouched. Numbers that
 * start with MY_PREFIX lose that leading prefix only. Only the last branch normalises the number
 * and logs the call.
 */
public String process_dialplan_for_dialer(String number) {

	String dial_string;
	// Without the length test an unset call-through number would match every input, since
	// startsWith with an empty argument is always true.
	if (callthrough_number.length() > 0 && number.startsWith(callthrough_number))	// callthrough number
	{
		dial_string = number;
	}
	else if (number.startsWith(MY_PREFIX))
	{
		// Example: 009990301234 becomes 0301234; this remainder is neither normalised nor logged.
		dial_string = number.substring(MY_PREFIX.length());
	}
	else
	{
		// Make a clear number e.g. +49 (0) 172-222-3333 -> 00491722223333	
		dial_string = number.replaceAll("^\\+", "00");
		dial_string = dial_string.replaceAll("[^0-9]+", "");
	
		callLog.addCall(number, "phone");
		dial_string = process_dialplan(dial_string);
	}
	return dial_string;
}


}
