/*
 * Shows launch profiles from launch.db as a single-choice list and exchanges them over NFC. The
 * first run seeds Profile 1 to Profile 10 when the table is empty. The checked profile is beamed
 * as a text/launch record that carries only the profile name, or handed to NFC_SendNDEF with iMode
 * 1. An incoming NDEF intent with the payload "profile,description" updates that profile's
 * description and refreshes the list. listData is the same list the adapter displays, so each
 * refresh clears and refills it in place.
 */
package com.teltario.nfcdemo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.teltario.nfcdemo.LaunchDatabase.LaunchTable;

import java.util.ArrayList;

public class NFC_LaunchList extends Activity implements NfcAdapter.CreateNdefMessageCallback {
    private LaunchDatabase mOpenDbHelper;
    private NfcAdapter myAdapter;
    private ListView listView;
    ArrayList<String> listData;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.nfc_launch_listview);
        listData = new ArrayList<String>();
        mOpenDbHelper = new LaunchDatabase(this);
        listView = (ListView) findViewById(R.id.listView1);

        // The literal table name is the same as LaunchTable.TABLE_NAME.
        queryDb("launch");
        // Seeding happens only while the table is empty, so later launches keep any edited
        // descriptions.
        if(listData.size() == 0) {
            createData();
            queryDb("launch");
        }
        
        // Single-choice list backed by the profile data
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.drawable.custom_checked_textview, listData);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checking the first row means getCheckedItemPosition returns 0 rather than
        // INVALID_POSITION if the user beams or taps before choosing.
        listView.setItemChecked(0, true);

        myAdapter = NfcAdapter.getDefaultAdapter(this);
        if(myAdapter != null) {
            // Once registered, the system calls createNdefMessage when another device is touched
            // while this activity is in front.
            myAdapter.setNdefPushMessageCallback(this, this);
        }
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            filter.addDataType("text/logon");
            filter.addDataType("text/launch");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        String action = intent.getAction();
        // getIntent keeps the intent that started this activity, so each resume of an instance
        // started by NDEF handles the same message again.
        if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            processIntent(intent);
        }
    }
    
    /**
     * Each row shows as "Profile 3 : text" when the description is non-empty and as "Profile 3"
     * otherwise.
     */
    public void queryDb(String table) {
        listData.clear();
        SQLiteDatabase db = mOpenDbHelper.mDatabaseOpenHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from "+table, null);
        while(c.moveToNext()) {
            String s;
            if(c.getString(1).length() > 0)
                s = c.getString(0)+" : "+c.getString(1);
            else
                s = c.getString(0);
            listData.add(s);
        }
        c.close();
    }
    public void createData() {
        SQLiteDatabase db = mOpenDbHelper.mDatabaseOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // i runs from 1 to 10, inserting Profile 1 to Profile 10, each with an empty description.
        for(int i=1; i<11; i++) {
            values.clear();
            String profile = "Profile "+String.valueOf(i);
            values.put(LaunchTable.COLUMN_NAME_PROFILE, profile);
            values.put(LaunchTable.COLUMN_NAME_DESCRIPTION, "");
            db.insert(LaunchTable.TABLE_NAME, null, values);
        }
    }
    /**
     * Returns false without writing when no row has that profile, so unknown names arriving over
     * NFC are ignored. "where profile" matches the Profile column because SQLite identifiers are
     * case-insensitive.
     */
    private boolean updateDb(String profile, String des) {
        SQLiteDatabase db = mOpenDbHelper.mDatabaseOpenHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from "+LaunchTable.TABLE_NAME+" where profile = ?", new String[] {profile});
        if(c.moveToFirst()) {
            c.close();
            ContentValues values = new ContentValues();
            values.put(LaunchTable.COLUMN_NAME_PROFILE, profile);            
            values.put(LaunchTable.COLUMN_NAME_DESCRIPTION, des);
            // Profile is rewritten with the same value, so only Description really changes.
            db.update(LaunchTable.TABLE_NAME, values, LaunchTable.COLUMN_NAME_PROFILE+"=?", new String[] {profile});
            queryDb("launch");
            // invalidateViews redraws the rows from listData, which queryDb has just refilled.
            listView.invalidateViews();
            return true;
        }
        else {
            c.close();
            return false;
        }
    }
    void processIntent(Intent intent) {
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // Uses the first record of the first message and decodes its payload with the platform
        // default charset.
        NdefMessage msg = (NdefMessage) rawMsgs[0];
        byte[] payload = msg.getRecords()[0].getPayload();
        String obj=new String(payload);
        // "Profile 2,Room A" sets that description to "Room A"; "Profile 2" alone clears it to
        // empty; for "a,b,c" only "b" is stored.
        String[] datas=obj.split(",");
        if(datas.length < 2){
            if(updateDb(datas[0], ""))
                toast(getString(R.string.clear_description));
        }
        else{
            if(updateDb(datas[0], datas[1]))
                toast(getString(R.string.update_description));
        }
    }
    public void nfcLaunch(View view) {
        // The item text includes " : description" when one is set.
        int pos = listView.getCheckedItemPosition();
        String item = listView.getItemAtPosition(pos).toString(); 
        Intent i = new Intent(this, NFC_SendNDEF.class);
        i.putExtra("iMode", 1);
        i.putExtra("READY_TO_SEND_DATA", item);
        startActivity(i);
    }
    public void toast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        int pos = listView.getCheckedItemPosition();
        String item = listView.getItemAtPosition(pos).toString();
        // "Profile 3 : Room A" splits into "Profile 3 " and " Room A", and trimming the first part
        // gives "Profile 3", so only the name is sent.
        String[] parts= item.split(":");
        String profile= parts[0].trim();
        String mimeType = "text/launch"; 
        NdefMessage msg = null;
        try{
            // A MIME record with an empty ID; the type bytes must equal text/launch for a receiver
            // filtering on that type.
            NdefRecord Record= new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeType.getBytes(), new byte[0], profile.getBytes());
            NdefRecord[] aryRecords=new NdefRecord[]{Record};
            msg = new NdefMessage(aryRecords);
        }
        catch(NoClassDefFoundError e) {  }
        return msg;
    }
}
