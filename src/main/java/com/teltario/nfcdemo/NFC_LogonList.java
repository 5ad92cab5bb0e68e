/*
 * Lists stored accounts from logon.db and sends the checked account with its position-shifted
 * password. The payload "account,shifted" goes either into a text/logon NDEF push or to
 * NFC_SendNDEF with iMode 0. Create and update buttons hand off to NFC_NewAccount and finish this
 * activity, and NFC_NewAccount starts a fresh list when it is done. An empty table sends the user
 * straight to account creation.
 */
package com.teltario.nfcdemo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teltario.nfcdemo.LogonDatabase.LogonTable;

import java.util.ArrayList;

public class NFC_LogonList extends Activity implements NfcAdapter.CreateNdefMessageCallback {
    private LogonDatabase mOpenDbHelper;
    private NfcAdapter myAdapter;
    private ListView listView;
    ArrayList<String> listData;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.nfc_logon_listview);
        listData = new ArrayList<String>();
        mOpenDbHelper = new LogonDatabase(this);
        listView = (ListView) findViewById(R.id.listView1);
        queryDb("logon");
        // finish only schedules the close, so onCreate still sets up the list below before the new
        // screen appears.
        if(listData.size() == 0) {
            Intent i = new Intent(this, NFC_NewAccount.class);
            finish();
            startActivity(i);
        }
        
        // Single-choice list backed by the account names
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.drawable.custom_checked_textview, listData);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(0, true);

        myAdapter = NfcAdapter.getDefaultAdapter(this);
        if(myAdapter != null) {
            myAdapter.setNdefPushMessageCallback(this, this);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refills listData on every resume, including the first one right after onCreate.
        queryDb("logon");
    }

    public void queryDb(String table) {
        SQLiteDatabase db = mOpenDbHelper.mDatabaseOpenHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from "+table, null);
        listData.clear();
        while(c.moveToNext()) {
            // Only the account column enters the list; passwords are read per action.
            listData.add(c.getString(0));
        }
        c.close();
    }
    
    public void createAccount(View view) {
        finish();
        Intent i = new Intent(this, NFC_NewAccount.class);
        startActivity(i);
    }
    public void nfcLogon(View view) {
        int pos = listView.getCheckedItemPosition();
        String account = listView.getItemAtPosition(pos).toString();
        SQLiteDatabase db = mOpenDbHelper.mDatabaseOpenHelper.getReadableDatabase();
        // Matches by account value and takes the first row; NFC_NewAccount updates an existing
        // name instead of inserting, so each name has one row.
        Cursor c = db.rawQuery("select * from "+LogonTable.TABLE_NAME+" where account = ?", new String[] {account});
        String text = "";
        // With no matching row the password stays empty and the payload becomes "account,".
        if(c.moveToFirst()) {
            text = c.getString(1);
        }
        c.close();
        // Shift each password byte by its position
        byte[] shifted = text.getBytes();
        for(int i=0; i<text.length(); i++) {
            // For password "ab" the bytes 97 and 98 become 98 and 100, giving "bd", so account
            // alice sends "alice,bd"; a byte past 127 wraps to a negative value.
            shifted[i] += i + 1;
        }
        String payload = new String(shifted);
        payload = account+","+payload;
        Intent i = new Intent(this, NFC_SendNDEF.class);
        i.putExtra("iMode", 0);
        // iMode 0 marks a logon payload, while the launch list sends 1.
        i.putExtra("READY_TO_SEND_DATA", payload);
        startActivity(i);
    }
    public void deleteAccount(View view) {
        int pos = listView.getCheckedItemPosition();
        String account = listView.getItemAtPosition(pos).toString();
        SQLiteDatabase db = mOpenDbHelper.mDatabaseOpenHelper.getWritableDatabase();
        // Deletes every row with that name, then drops only the checked entry from listData and
        // tells the adapter.
        db.execSQL("delete from "+LogonTable.TABLE_NAME+" where account=?", new Object[]{account});
        listData.remove(pos);
        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
        listView.invalidateViews();
        // When the last account is removed, only the creation screen remains useful.
        if(listData.size() == 0) {
            Intent i = new Intent(this, NFC_NewAccount.class);
            finish();
            startActivity(i);
        }
    }
    /**
     * NFC_NewAccount enters update mode only when both extras are non-null, so if no row matches,
     * a blank create form opens.
     */
    public void updateAccount(View view) {
        int pos = listView.getCheckedItemPosition();
        String account = listView.getItemAtPosition(pos).toString();
        SQLiteDatabase db = mOpenDbHelper.mDatabaseOpenHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from "+LogonTable.TABLE_NAME+" where account = ?", new String[] {account});
        Intent i = new Intent(this, NFC_NewAccount.class);
        i.putExtra("ACCOUNT", account);
        if(c.moveToFirst()) {
            i.putExtra("PASSWORD", c.getString(1));
        }
        c.close();
        finish();
        startActivity(i);
    }
    /**
     * Builds the same payload as nfcLogon but wraps it in a text/logon MIME record; if the record
     * cannot be built, it returns null and nothing is pushed.
     */
    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        int pos = listView.getCheckedItemPosition();
        String account = listView.getItemAtPosition(pos).toString();
        SQLiteDatabase db = mOpenDbHelper.mDatabaseOpenHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from "+LogonTable.TABLE_NAME+" where account = ?", new String[] {account});
        String text = "";
        if(c.moveToFirst()) {
            text = c.getString(1);
        }
        c.close();
        // Shift each password byte by its position
        byte[] shifted = text.getBytes();
        for(int i=0; i<text.length(); i++) {
            shifted[i] += i + 1;
        }
        String payload = new String(shifted);
        payload = account+","+payload;
        NdefMessage msg = null;
        String mimeType = "text/logon"; 
        try {
            NdefRecord Record= new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeType.getBytes(), new byte[0], payload.getBytes());
            NdefRecord[] aryRecords=new NdefRecord[]{Record};
            msg = new NdefMessage(aryRecords);
        }
        catch(NoClassDefFoundError e) {  }
        return msg;
    }
}
