/*
 * Shows a description and icon picked by the integer extra "iMode" of the launching intent, and
 * registers a matching NDEF message for Android Beam. onCreate only fetches the NFC adapter.
 * onResume reads the intent, picks the text, icon and message, and hands the message to
 * setNdefPushMessage, so this is redone on every resume. The five static builders each wrap one
 * payload string in a single MIME-typed record and differ only in the type string.
 */
package com.teltario.nfcdemo;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class NFC_SendNDEF extends Activity{
	private NdefMessage ndefMessage;							//ndef out
	/**
	 * Null on a device without NFC, which onResume checks before registering.
	 */
	private NfcAdapter myAdapter;
	private int iMode;											//for NFC Push Demo
	
	@Override
	protected void onCreate(Bundle icicle){
		super.onCreate(icicle);
		setContentView(R.layout.nfc_send);
		
		myAdapter = NfcAdapter.getDefaultAdapter(this);
		// Placeholder until onResume reads the extra, which also defaults to 0 when absent.
		iMode = 0;
	}//onCreate
	
	@Override
	protected void onResume() {
		// The same launching intent comes back on each resume, so the same message is rebuilt each
		// time.
		Intent intent = getIntent();
		iMode = intent.getIntExtra("iMode", 0);
		TextView textView = (TextView) findViewById(R.id.nfcSendDescription);
		ImageView imageViewIcon = (ImageView) findViewById(R.id.imageViewBigIcon);
		// Mode 4 leaves ndefMessage as it was, so on a first resume it is null and Beam pushes nothing.
		switch ( iMode ) {
			// Modes 0 and 1 send the caller's "READY_TO_SEND_DATA" string, while modes 2, 3 and 5
			// send a fixed label. A mode outside 0 to 5 matches no case and changes nothing.
			case 0:
				textView.setText(R.string.login_description);
				imageViewIcon.setImageResource(R.drawable.login_2);
				ndefMessage = asusLogon(intent.getStringExtra("READY_TO_SEND_DATA"));
				break;
			case 1:
				textView.setText(R.string.launch_description);
				imageViewIcon.setImageResource(R.drawable.quicklaunch_2);
				ndefMessage = asusLaunch(intent.getStringExtra("READY_TO_SEND_DATA"));
				break;
			case 2:
				textView.setText(R.string.remote_description);
				imageViewIcon.setImageResource(R.drawable.remotedesktop_2);
				ndefMessage = remoteDesktop("RemoteDesktop");
				break;
			case 3:
				textView.setText(R.string.photo_description);
				imageViewIcon.setImageResource(R.drawable.photoexpress_2);
				ndefMessage = fileTransfer("FileTransfer");
				break;
			case 4:
				imageViewIcon.setImageResource(R.drawable.vediotogo_2);
				textView.setText(R.string.video_description);
				break;
			case 5:
				textView.setText(R.string.bt_description);
				imageViewIcon.setImageResource(R.drawable.bluetooth_2);
				ndefMessage = bluetoothPairing("BluetoothPairing");
				break;
		}
		
		// Without NFC hardware the adapter is null, and skipping the call leaves nothing
		// registered.
		if (myAdapter != null)
			myAdapter.setNdefPushMessage(ndefMessage, this);
		
		super.onResume();
	}//onResume
	
	/**
	 * Builds a one-record message of type "text/logon" with an empty record id; type and payload
	 * use the platform default charset. If an NFC class cannot be loaded, the NoClassDefFoundError
	 * is swallowed and null is returned.
	 */
	public static NdefMessage asusLogon(String string){
		NdefMessage msg = null;
		try {
			String mime = "text/logon";
			NdefRecord rtdMime = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,	// Typename Format
					mime.getBytes(),									// Type
					new byte[0],										// Never be used, empty is ok.
					string.getBytes());									// Payload
			NdefRecord[] records = { rtdMime };
			msg = new NdefMessage(records);
		}
		catch(NoClassDefFoundError e){}
		
		return msg;
	}//asusLogon
	
	/**
	 * Same as asusLogon but with record type "text/launch".
	 */
	public static NdefMessage asusLaunch(String string){
		NdefMessage msg = null;
		try {
			String mime = "text/launch";
			NdefRecord rtdMime = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,	// Typename Format
					mime.getBytes(),									// Type
					new byte[0],										// Never be used, empty is ok.
					string.getBytes());									// Payload
			NdefRecord[] records = { rtdMime };
			msg = new NdefMessage(records);
		}
		catch(NoClassDefFoundError e){}
		
		return msg;
	}//asusLaunch
	
	/**
	 * Same shape with type "text/remote"; onResume passes "RemoteDesktop", a 13-byte payload.
	 */
	public static NdefMessage remoteDesktop(String string){
		NdefMessage msg = null;
		try {
			String mime = "text/remote";
			NdefRecord rtdMime = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,	// Typename Format
					mime.getBytes(),									// Type
					new byte[0],										// Never be used, empty is ok.
					string.getBytes());									// Payload
			NdefRecord[] records = { rtdMime };
			msg = new NdefMessage(records);
		}
		catch(NoClassDefFoundError e){}
		
		return msg;
	}
	
	/**
	 * For example fileTransfer("FileTransfer") yields one record of type "text/transfer" whose
	 * payload is the 12 bytes of "FileTransfer".
	 */
	public static NdefMessage fileTransfer(String string){
		NdefMessage msg = null;
		try {
			String mime = "text/transfer";
			NdefRecord rtdMime = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,	// Typename Format
					mime.getBytes(),									// Type
					new byte[0],										// Never be used, empty is ok.
					string.getBytes());									// Payload
			NdefRecord[] records = { rtdMime };
			msg = new NdefMessage(records);
		}
		catch(NoClassDefFoundError e){}
		
		return msg;
	}
	
	/**
	 * Same shape with type "text/bluetooth", called for mode 5 with "BluetoothPairing".
	 */
	public static NdefMessage bluetoothPairing(String string){
		NdefMessage msg = null;
		try {
			String mime = "text/bluetooth";
			NdefRecord rtdMime = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,	// Typename Format
					mime.getBytes(),									// Type
					new byte[0],										// Never be used, empty is ok.
					string.getBytes());									// Payload
			NdefRecord[] records = { rtdMime };
			msg = new NdefMessage(records);
		}
		catch(NoClassDefFoundError e){}
		
		return msg;
	}

} //NFC_SendNDEF
