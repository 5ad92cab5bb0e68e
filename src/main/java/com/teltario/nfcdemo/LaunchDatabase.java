/*
 * Wraps a SQLiteOpenHelper for launch.db, which holds one table of profile names and descriptions
 * that NFC_LaunchList reads, seeds and updates. The helper creates the table on first open. When
 * DATABASE_VERSION is raised, it drops and recreates the table, which loses every row.
 */
package com.teltario.nfcdemo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class LaunchDatabase {
    private static final String DATABASE_NAME = "launch.db";
    /**
     * Raising this makes the next open call onUpgrade, which wipes the table.
     */
    private static final int DATABASE_VERSION = 2;
    public static final String AUTHORITY = "com.teltario.nfcdemo";
    /**
     * The CREATE statement does not add the _ID column that BaseColumns declares, so positional
     * reads see Profile at index 0 and Description at index 1.
     */
    public static final class LaunchTable implements BaseColumns {
        private LaunchTable() {}
        public static final String TABLE_NAME = "launch";
        public static final String COLUMN_NAME_PROFILE = "Profile";
        public static final String COLUMN_NAME_DESCRIPTION = "Description";
    }
    private static final String TAG = "NfcLogonAccount";
    public final DatabaseHelper mDatabaseOpenHelper;
    public LaunchDatabase(Context context) {
        mDatabaseOpenHelper = new DatabaseHelper(context);
    }

    /**
     * Opening is lazy: onCreate and onUpgrade run on the first getReadableDatabase or
     * getWritableDatabase call, not in this constructor.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + LaunchTable.TABLE_NAME + " (" +
                    LaunchTable.COLUMN_NAME_PROFILE + " TEXT," +
                    LaunchTable.COLUMN_NAME_DESCRIPTION + " TEXT" +
                    ");");
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Drop first, then rebuild through onCreate, so the new schema always starts empty.
            db.execSQL("DROP TABLE IF EXISTS " + LaunchTable.TABLE_NAME);
            onCreate(db);
        }
    }
}
