/*
 * Form that adds a logon account or changes an existing account's password, then returns to
 * NFC_LogonList. Launched with both ACCOUNT and PASSWORD extras, it enters update mode: the fields
 * are filled in, the account is locked and the button is relabeled. create checks that both fields
 * are non-blank and then inserts or updates by account name. Both create and cancel finish and
 * start a new NFC_LogonList, because that list finished itself before opening this screen.
 */
package com.teltario.nfcdemo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.nfcdemo.LogonDatabase.LogonTable;

public class NFC_NewAccount extends Activity {
    private LogonDatabase mOpenDbHelper;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.nfc_new_account);
        mOpenDbHelper = new LogonDatabase(this);
        Intent in = getIntent();
        String ac = in.getStringExtra("ACCOUNT");
        String pw = in.getStringExtra("PASSWORD");
        // Both extras are required; ACCOUNT alone gives a blank create form.
        if(ac != null && pw != null) {
            EditText acc = (EditText)findViewById(R.id.editTextAccount);
            EditText pwd = (EditText)findViewById(R.id.editTextPassword);
            Button btn = (Button)findViewById(R.id.button1);
            btn.setText(getString(R.string.update_button));
            acc.setText(ac);
            pwd.setText(pw);
            // Locking the account keeps update mode from renaming it, since create updates the row
            // matching this name.
            acc.setEnabled(false);
            pwd.requestFocus();
        }
        // Looked up again outside the if, so the listener is attached in both create and update
        // mode.
        EditText pwd2 = (EditText)findViewById(R.id.editTextPassword);
        pwd2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Done or a hardware Enter key-down all submit; testing only ACTION_DOWN
                // keeps one Enter press from submitting twice, and returning true consumes the
                // event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // create does not use its View argument, so null is passed.
                    create(null);
                    return true;
                }
                return false;
            }
        });
    }
    
    public void create(View view){
        EditText acc = (EditText)findViewById(R.id.editTextAccount);
        EditText pwd = (EditText)findViewById(R.id.editTextPassword);
        // Only an exactly empty field is rejected; "  " passes as an account or password.
        if(acc.getText().toString().equals("")) {
            toast(getString(R.string.blank_account));
        }
        else if(pwd.getText().toString().equals("")) {
            toast(getString(R.string.blank_password));
        }
        else {
            SQLiteDatabase db = mOpenDbHelper.mDatabaseOpenHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(LogonTable.COLUMN_NAME_ACCOUNT, acc.getText().toString());            
            values.put(LogonTable.COLUMN_NAME_PASSWORD, pwd.getText().toString());
            // An existing name is updated instead of inserted, so "creating" a name that already
            // exists overwrites its password.
            Cursor c = db.rawQuery("select * from "+LogonTable.TABLE_NAME+" where account = ?", new String[] {acc.getText().toString()});
            if(c.moveToFirst()) {
                db.update(LogonTable.TABLE_NAME, values, LogonTable.COLUMN_NAME_ACCOUNT+"=?", new String[] {acc.getText().toString()});
            }
            else {
                db.insert(LogonTable.TABLE_NAME, null, values);
            }
            c.close();
            // finish only schedules the close, so starting the list afterwards still works.
            finish();
            Intent i = new Intent(this, NFC_LogonList.class);
            startActivity(i);
        }
    }
    public void cancel(View view) {
        finish();
        Intent i = new Intent(this, NFC_LogonList.class);
        startActivity(i);
    }
    public void toast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
