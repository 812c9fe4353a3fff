/*
 * Queries the system call log for number, type, cached name and cached number type, newest calls
 * first.
 */
package com.jalremex.callthrough;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

/**
 * Retrieves call logs information for the phone
 *
 */
public class MyCallLog {
	Cursor mCallCursor;
	
	String[] strFields = { CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_TYPE };
	String strOrder = CallLog.Calls.DATE + " DESC";
	Context mContext;
 	private static final String TAG = "CallLog";
   
	public MyCallLog(Context context) {
	    mContext = context;
	 }

	/**
	 * The returned cursor is also kept in mCallCursor; this method does not close it.
	 */
	public Cursor getCalls(int currentPage, int perPage)
	{	    
		mCallCursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, strFields, null, null, strOrder);
		return mCallCursor;
	}

}
