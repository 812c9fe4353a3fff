/*
 * Supplies the fragments of the main screen's pager: dial pad, call log and, when SMS is on, the
 * SMS page. The page count comes from the use_sms flag.
 */
package com.jalremex.callthrough;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the main screen, in the order of MainActivity's tabs. The SMS page is the third and
 * exists only while SMS is on, so there is never a page without a tab.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	private boolean use_sms = false;

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Adds or removes the SMS page; call it after the SMS tab was added or removed.
	 */
	public void setUseSms(boolean use_sms) {
		this.use_sms = use_sms;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int index) {
		// Every index from 2 up falls to SMS, but getCount never allows more than index 2, and
		// only while SMS is on.
		switch (index) {
		case 0:
			return new DialPadFragment();
		case 1:
			return new CallLogFragment();
		default:
			return new SMSFragment();
		}
	}

	@Override
	public int getCount() {
		// Example: with use_sms false the pager asks only for indexes 0 and 1.
		return use_sms ? 3 : 2;
	}
}
