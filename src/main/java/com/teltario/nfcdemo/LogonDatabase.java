/*
 * Wraps a SQLiteOpenHelper for logon.db, which holds an account table with the password stored as
 * the entered text. NFC_NewAccount writes it; NFC_LogonList reads rows from it and deletes them.
 * The table is created on first open, and raising DATABASE_VERSION drops and recreates it, which
 * loses all accounts.
 */
package com.teltario.nfcdemo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class LogonDatabase {
    private static final String DATABASE_NAME = "logon.db";
    private static final int DATABASE_VERSION = 2;
    public static final String AUTHORITY = "com.teltario.nfcdemo";
    /**
     * The table has only the columns the CREATE statement names, Account at index 0 and Password
     * at index 1, so callers read the password with getString(1).
     */
    public static final class LogonTable implements BaseColumns {
        private LogonTable() {}
        public static final String TABLE_NAME = "logon";
        public static final String COLUMN_NAME_ACCOUNT = "Account";
        public static final String COLUMN_NAME_PASSWORD = "Password";
        public static final String COLUMN_NAME_LASTLOGON = "LastLogon";
    }

    private static final String TAG = "NfcLogonAccount";
    public final DatabaseHelper mDatabaseOpenHelper;
    public LogonDatabase(Context context) {
        mDatabaseOpenHelper = new DatabaseHelper(context);
    }

    /**
     * onCreate or onUpgrade runs on the first call to getReadableDatabase or getWritableDatabase,
     * not when this helper is constructed.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + LogonTable.TABLE_NAME + " (" +
                    LogonTable.COLUMN_NAME_ACCOUNT + " TEXT," +
                    LogonTable.COLUMN_NAME_PASSWORD + " TEXT" +
                    ");");
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Drop then recreate, so every stored account and password is lost on a version
            // change.
            db.execSQL("DROP TABLE IF EXISTS " + LogonTable.TABLE_NAME);
            onCreate(db);
        }
    }
}
