/*
 * Keeps the app's own log in one SQLite table with number, time text and entry type. addCall
 * writes a row, getCalls reads all rows back, and getContactName turns a number into a contact
 * name through the platform's phone lookup. deleteAll empties the table.
 */
package com.jalremex.callthrough.data;

import static com.jalremex.callthrough.data.Constants.CDRTYPE;
import static com.jalremex.callthrough.data.Constants.DATABASE_NAME;
import static com.jalremex.callthrough.data.Constants.DATABASE_VERSION;
import static com.jalremex.callthrough.data.Constants.PHONE_NUMBER;
import static com.jalremex.callthrough.data.Constants.TABLE_NAME;
import static com.jalremex.callthrough.data.Constants.TIMESTAMP;
import static com.jalremex.callthrough.data.Constants._ID;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import java.sql.Timestamp;

/**
 * The app's own log of calls and SMS. Times are stored in the device's zone as Timestamp writes
 * them ("yyyy-mm-dd hh:mm:ss.f"), which is how CallLogFragment reads them back.
 */
public class CallLogData extends SQLiteOpenHelper {

	/**
	 * The columns CallLogFragment shows as name, phone, time and type; the name is looked up from
	 * the number.
	 */
	public static final String[] FROM = { PHONE_NUMBER, PHONE_NUMBER, TIMESTAMP, CDRTYPE };

	/**
	 * Used only to reach the content resolver in getContactName.
	 */
	private Context context;

	public CallLogData(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		context = ctx;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All three data columns are NOT NULL, so addCall with a null number or type makes
		// insertOrThrow throw.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PHONE_NUMBER + " TEXT NOT NULL, " + TIMESTAMP + " TEXT NOT NULL, "
				+ CDRTYPE + " TEXT NOT NULL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change discards every logged entry instead of migrating it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/** Logs a call or an SMS ("phone" or "sms") to number, stamped with the current time. */
	public void addCall(String number, String type) {
		ContentValues values = new ContentValues();
		values.put(PHONE_NUMBER, number);
		// The local time as text.
		values.put(TIMESTAMP, new Timestamp(System.currentTimeMillis()).toString());
		values.put(CDRTYPE, type);
		// insertOrThrow throws on a failed insert.
		getWritableDatabase().insertOrThrow(TABLE_NAME, null, values);
	}

	/** Every entry, newest first, with the number as column 0. */
	public Cursor getCalls() {
		// Number first so callers can read it as column 0; _ID follows because cursor adapters
		// need it.
		String[] columns = { PHONE_NUMBER, _ID, TIMESTAMP, CDRTYPE };
		// Ordered by the autoincrement id rather than the time text, so the last insert comes
		// first even if the clock moved backwards.
		return getReadableDatabase().query(TABLE_NAME, columns, null, null, null, null,
				_ID + " DESC");
	}

	/** The display name of the contact with this number, else the number itself. */
	public String getContactName(String number) {
		String name = number;
		// Encoding keeps spaces, '+' and other characters of a typed number inside one path
		// segment.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			// No matching contact leaves name as the number passed in.
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			// Closed here because only the string leaves this method.
			cursor.close();
		}
		return name;
	}

	public void deleteAll() {
		// Removes the rows but keeps the table; ids go on counting from where they were.
		getWritableDatabase().delete(TABLE_NAME, null, null);
	}
}
