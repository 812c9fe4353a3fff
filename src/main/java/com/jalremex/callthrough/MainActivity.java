/*
 * Launcher activity that places a call handed to it, sends a first-time user to the setup wizard,
 * or builds the tabbed main screen. It reads callthrough_number, already_configured and use_sms
 * from default shared preferences, and use_sms decides whether an SMS tab is added. The ViewPager
 * and the action bar tabs are kept in step both ways: a swipe selects the tab, and a tab selection
 * moves the pager. Later changes to use_sms arrive through onSharedPreferenceChanged, which adds
 * or removes the SMS tab and updates the adapter.
 */
package com.jalremex.callthrough;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends ActionBarActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener,  ActionBar.TabListener {

    private ActionBar actionBar;

    /**
     * Tab order matters: when present, the SMS tab is the third one, which
     * onSharedPreferenceChanged relies on when removing it.
     */
    private String[] tabs = { "Phone", "CallLog", "SMS"};

    private TabsPagerAdapter mAdapter;
	public static final int tab_sms_index = 3;
    WelcomeDialog welcomeDialog;
	public static final String TAG = "CallThrough";
	public static final String CALL_THROUGH_DEFAULT_NUMBER = "";

	SharedPreferences settings;
	String callthrough_number;
	boolean already_configured;
	boolean use_sms;
	static MenuItem settingsMenuItem;
	static MenuItem aboutMenuItem;

	private static boolean mSortAlts = false;

	/**
	 * A false confirmation closes the activity; true keeps it open with no further action.
	 */
	public void set_welcome_confirmed(boolean confirmed){
		if (!confirmed)
		{
			finish();
		}
	}



    private ViewPager viewPager;




    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
 		Log.v(TAG,"Activity State: " + "onCreate()");	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
		// Set up call-through settings
		settings = PreferenceManager.getDefaultSharedPreferences(this); 
		callthrough_number		= 	settings.getString("callthrough_number", CALL_THROUGH_DEFAULT_NUMBER);
		already_configured		= 	settings.getBoolean("already_configured", false);
		use_sms		= 	settings.getBoolean("use_sms", false);


        Intent intent = getIntent(); 
        
        String myaction=intent.getAction();
        
        // Handles call intents aimed at this activity. The scheme-specific part of the data URI is
        // the number, e.g. tel:0301234 gives 0301234, which DialThrough.makeCall normalises and
        // dials.
        if(myaction!=null && (myaction.equals(Intent.ACTION_CALL) || myaction.equals(Intent.ACTION_CALL_PRIVILEGED))){
        	Uri dialed_uri = intent.getData();
        	String dialed_string = dialed_uri.getSchemeSpecificPart();
    		DialThrough dial = new DialThrough(this);
    		dial.makeCall(dialed_string);        	                  
        }
        else if (!already_configured)
        {
        	// First run: the wizard sets everything up and opens the main screen when done.
        	startActivity(new Intent(this, WizardConfigActivity.class));
        	// finish() keeps this activity off the back stack while the wizard runs.
        	finish();
        }
        else
        {
		// The listener is registered so that toggling use_sms later adds or removes the SMS tab.
		// Only this branch has an action bar with tabs to change.
		settings.registerOnSharedPreferenceChangeListener(this);	

		viewPager = (ViewPager) findViewById(R.id.pager);
        actionBar = getSupportActionBar();
        mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        // The adapter gets the same use_sms value that decides the tab list below.
        mAdapter.setUseSms(use_sms);

        viewPager.setAdapter(mAdapter);
        // Disabling the action bar home button
        actionBar.setHomeButtonEnabled(false);
        // We'll use the action bar tabs for navigation
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);


        // Adding tabs from array of strings
       int resid = 0;
		// resid carries over between passes, but each of the three names sets its own icon, so the
		// text-only branch runs only for a name outside those three.
		for (String tab_name : tabs) {
			if (use_sms || !tab_name.equals("SMS")) {	// only show SMS tab if SMS menu option chosen
				if (tab_name.equals("Phone")){
					resid = R.drawable.ic_ab_dialer_holo_dark;
				}
				else if (tab_name.equals("CallLog")){
					resid = R.drawable.ic_ab_history_holo_dark;
				}
				else if (tab_name.equals("SMS")){
					resid = R.drawable.ic_ab_text_holo_dark;
				}
				if (resid == 0)
				{			
					actionBar.addTab(actionBar.newTab().setText(tab_name)
							.setTabListener(this));
				}		
				else
				{
					actionBar.addTab(actionBar.newTab().setIcon(resid)
						.setTabListener(this));
				}
			}
		}       
        /**
         * view swiped, action bar's tab selected
         */

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Keeps the selected tab in step when the user swipes the pager.
            @Override
			public void onPageSelected(int position) {
                // on changing the page
                // make respected tab selected
                actionBar.setSelectedNavigationItem(position);
            }

            @Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
			public void onPageScrollStateChanged(int state) {
            }
        });  
    }  
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Id 1 is the settings item added in onCreateOptionsMenu, and id 2 opens the about dialog.
		// Any other id returns false so the framework can handle it.
		switch (item.getItemId()) {
		case 1: {
			Intent i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			break;
		}

		case 2: {
			AboutDialog about = new AboutDialog(this);
			about.setTitle(R.string.about);
			about.show();
			break;
		}

		default:
			handled = false;
			break;
		}

		return handled;
	}
	public static boolean sortAlt() {
		return mSortAlts;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group 0, item id 1, order 1; the id must match the case in onOptionsItemSelected.
		settingsMenuItem = menu.add(0, 1, 1, R.string.settings);		
		return true;
	}
	
    /**
     * Shows a titled dialog. Only when yes_string is non-null does it get a message, become
     * non-cancelable and gain a Yes button that just closes it.
     */
    public void welcome(String title_string, String yes_string) {

        // setup dialog
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(title_string);
        if (yes_string != null) {
            // set dialog message
            alertDialogBuilder.setMessage(yes_string)
            .setCancelable(false)
            .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                 // keep activity
                    dialog.cancel();
                }
              });
         }
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }	
    
    /**
     * Builds and shows the same dialog as welcome, in the same way.
     */
    public void alert(String title_string, String yes_string) {

        // setup dialog
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(title_string);
        if (yes_string != null) {
            // set dialog message
            alertDialogBuilder.setMessage(yes_string)
            .setCancelable(false)
            .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                 // keep activity
                    dialog.cancel();
                }
              });
         }
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }	

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPref,
			String key) {
		// Only the use_sms key is acted on; other preference changes are ignored here.
		if (key.equals("use_sms"))
		{
			use_sms = sharedPref.getBoolean(key, false);
			if (use_sms) {
				int resid = R.drawable.ic_ab_text_holo_dark;
				// A newly enabled SMS tab is appended after the existing tabs.
				actionBar.addTab(actionBar.newTab().setIcon(resid).setTabListener(this));
			} else {
				// the SMS tab is the third tab
				actionBar.removeTabAt(2);
			}
			// The adapter is updated after the tab change so both reflect the new value.
			mAdapter.setUseSms(use_sms);
		}
		
	}
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// on tab selected
        // show respected fragment view
        viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
    

}
