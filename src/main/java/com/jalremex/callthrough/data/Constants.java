/*
 * Shared names for the SQLite call log: the database file and version, the call table and its
 * columns, and SQL expressions that show stored timestamps in local time.
 */
package com.jalremex.callthrough.data;

import android.provider.BaseColumns;

/**
 * Extending BaseColumns also brings the standard _ID and _COUNT column names into scope.
 */
public interface Constants extends BaseColumns {

    public static final String DATABASE_NAME = "call_log.db";
    public static final int DATABASE_VERSION = 9;
    public static final String DEFAULT_CALL_THROUGH_NUMBER = "";

    public static final String TABLE_NAME = "call";

    public static final String PHONE_NUMBER = "phone";
    public static final String TIMESTAMP = "time";

    /**
     * These are SQLite expressions, not column names: they turn the time column into a local date
     * and a local hour:minute string, so they only work inside a query.
     */
    public static final String DATE = "DATE(time, 'localtime')";
    public static final String TIME = "STRFTIME('%H:%M', time, 'localtime')";
    public static final String CDRTYPE = "cdrtype";
}
