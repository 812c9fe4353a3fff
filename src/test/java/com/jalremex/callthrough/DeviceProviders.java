/*
 * Registers in-memory SQLite content providers for contacts and the call log. Each provider takes
 * a schema, creates its one table and answers query and insert on it, ignoring the URI except for
 * contact phone lookups. Tests call Robolectric.setupContentProvider with the real authority, then
 * fill data through addPhone or the resolver. The last cursor served is kept for tests to inspect.
 */
package com.jalremex.callthrough;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's contacts and call-log providers belong to the device, and Robolectric has none:
 * these small SQLite-backed providers stand in for them as the host's part. Contacts serve
 * data/phones (rows added with addPhone) and phone_lookup/NUMBER; the call log serves its calls.
 */
public class DeviceProviders {

	public static class Contacts extends Provider {
		public Contacts() {
			// Column names follow the contacts columns the app reads: data1 holds the number and
			// data2 its type.
			super("phones (contact_id TEXT, display_name TEXT, display_name_alt TEXT, data1 TEXT, data2 INTEGER)");
		}

		public void addPhone(String contactId, String name, String number, int type) {
			// The same name fills both display_name and display_name_alt.
			db.execSQL("INSERT INTO phones VALUES (?, ?, ?, ?, ?)",
					new Object[] { contactId, name, name, number, type });
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Lookups match the number exactly against data1, using the decoded last path segment
			// and ignoring selection and arguments; every other URI reads the whole phones table.
			if (uri.getPathSegments().get(0).equals("phone_lookup")) {
				return db.query(table, projection, "data1 = ?",
						new String[] { uri.getLastPathSegment() }, null, null, null);
			}
			return super.query(uri, projection, selection, args, order);
		}
	}

	public static class CallLog extends Provider {
		public CallLog() {
			super("calls (number TEXT, type INTEGER, name TEXT, numbertype INTEGER, date INTEGER)");
		}
	}

	abstract static class Provider extends ContentProvider {
		/**
		 * A null path gives a database that lives only in memory and only as long as the provider.
		 */
		final SQLiteDatabase db = SQLiteDatabase.create(null);
		final String table;
		/** The last cursor this provider handed out. */
		Cursor served;

		Provider(String schema) {
			db.execSQL("CREATE TABLE " + schema);
			// The table name is the schema text before its first space, e.g. "phones" from "phones
			// (contact_id TEXT, ...)".
			table = schema.substring(0, schema.indexOf(' '));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The URI is ignored; selection, arguments and order go straight to SQLite.
			return served = db.query(table, projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			db.insert(table, null, values);
			// Returns the URI it got rather than one naming the new row.
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes and updates change nothing and report zero rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
