/*
 * Tab screen that hosts the LAN and relay connection activities and switches between them from a
 * radio group. onCreate replaces the tab tags with localized strings, adds both tabs, checks the
 * radio matching the stored push setting, which in turn selects the tab, and warns when Wi-Fi is
 * off; the warning's OK result opens the Wi-Fi settings. While in the foreground it turns NFC
 * dispatch on and off through the shared globalVariable, and NFC or push intents delivered to it
 * set the NFC open timing.
 */
package com.teltario.wifi.go.nfc;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.teltario.sbinlibs.compound_control.TextRadioButton;
import com.teltario.sbinlibs.dialog.CDialogFactory;
import com.teltario.sbinlibs.dialog.CDialogResultBase;
import com.teltario.sbinlibs.network.NetworkHelp;
import com.teltario.wifi.go.main.dialog.dlgConnectSketch;
import com.teltario.wifi.go.main.globalVariable.globalVariable;

public class ConnectActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, CDialogFactory.DialogListener
{
	private DisplayMetrics dm = new DisplayMetrics();
	
	/**
	 * Replaced in onCreate with localized strings; each value is both tab tag and label, and
	 * onCheckedChanged selects tabs by the same value, so both must be set before the tabs are
	 * added.
	 */
	public String CONNECT_TYPE_LAN = "LAN";
	public String CONNECT_TYPE_RELAY = "RELAY";
	
	protected RadioGroup rdiogTab = null;
	protected TextRadioButton radioLan = null;
	protected TextRadioButton radioRelay = null;
	protected ImageButton btnHelp = null;
	

	private TabHost mTabHost = null;
	private dlgConnectSketch dlgConnectSketch = null;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_connect );
		
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		CONNECT_TYPE_LAN = getResources().getString(R.string.main_connecttype_local);
		CONNECT_TYPE_RELAY = getResources().getString(R.string.main_connecttype_relay);
		
		btnHelp=(ImageButton)findViewById( R.id.connect_btnHelp );
		btnHelp.setVisibility(View.VISIBLE);
		btnHelp.setOnClickListener( this );
		
		rdiogTab = (RadioGroup)findViewById(R.id.connect_radiog);
		rdiogTab.setOnCheckedChangeListener(this);
		
		radioLan = (TextRadioButton)findViewById(R.id.connect_radioLan);
		radioRelay = (TextRadioButton)findViewById(R.id.connect_radioRelay);
		
		mTabHost = getTabHost();
		mTabHost.addTab( mTabHost.newTabSpec(CONNECT_TYPE_LAN).setIndicator(CONNECT_TYPE_LAN)
				.setContent(new Intent(this, ConnectLanActivity.class)));     		
		mTabHost.addTab( mTabHost.newTabSpec(CONNECT_TYPE_RELAY).setIndicator(CONNECT_TYPE_RELAY)
				.setContent(new Intent(this, ConnectRelayActivity.class)));
		
		// Tabs are added before a radio is checked because setChecked fires onCheckedChanged,
		// which needs mTabHost and the tags in place.
		if (globalVariable.getInstance().GetPushRelay()== globalVariable.PUSH_COMMAND_RELAY){
			radioRelay.setChecked(true);
		}
		else{
			radioLan.setChecked(true);
		}
		
		boolean bIsWiFiActive = NetworkHelp.getInstance().isWiFiActive(this);
		if (bIsWiFiActive==false){
			// dialog id 4100 asks the user to open Wi-Fi; style 2 shows OK and Cancel
			CDialogFactory m_DlgFactory = new CDialogFactory(this);
			m_DlgFactory.CreateMsgDialog(this, 4100, 
					getString(R.string.main_warning), getString(R.string.main_open_wifi), 2).show();	
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (rdiogTab != null){
			// The help button shows only while the LAN tab is selected.
			if (radioLan.isChecked()){
				btnHelp.setVisibility(View.VISIBLE);
				mTabHost.setCurrentTabByTag(CONNECT_TYPE_LAN);
			}
			else if (radioRelay.isChecked()){
				btnHelp.setVisibility(View.INVISIBLE);
				mTabHost.setCurrentTabByTag(CONNECT_TYPE_RELAY);
			}
		}
	}
	@Override
	public void onClick(View v) {
		if (v == btnHelp){
			// A new sketch dialog is built on each click.
			dlgConnectSketch = new dlgConnectSketch(this);
	
			dlgConnectSketch.show();
		}
	}
	
	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult){
		// 4100 matches the id given to the Wi-Fi warning in onCreate; other ids and a non-OK
		// result do nothing.
		if(m_dialogResult.iIdentify == 4100){
			if(m_dialogResult.btResult == CDialogResultBase.RESULT_OK){
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
		}
	}
	
	@Override
	  public void onBackPressed() {
		// super is not called, so the back key only logs and does not finish this activity.
		Log.d( globalVariable.getInstance().GetLogTag(), "[ConnectActivity.java] onBackPressed" );
	}
	
	@Override
    public void onResume() {
		
		super.onResume();
		
		// Adapter setup comes before enabling dispatch, and onPause undoes the enable, keeping the
		// pair matched across each resume and pause.
		globalVariable.getInstance().InitialNfcAdapter( this );
		globalVariable.getInstance().EnableForegroundDispatch( this );
		
	}
	
	@Override
    public void onPause() {
		super.onPause();
		
		globalVariable.getInstance().DisableForegroundDispatch( this );
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
		
		// Called when a new Intent is delivered to an activity that is already running. 
		
		Log.d( globalVariable.getInstance().GetLogTag(), "[ConnectActivity.java] onNewIntent" );
		
		// A valid NDEF message and a valid push message set the same timing; an intent matching
		// neither is ignored.
		if( globalVariable.getInstance().CheckIfValidNDEFMsg( intent ) == true ) {
			
			globalVariable.getInstance().SetNFCOpenTiming( 2 );
			
		}
		else if( globalVariable.getInstance().CheckIfValidPushMsg( intent ) == true){
			globalVariable.getInstance().SetNFCOpenTiming( 2 );
		}
	}
}
