/*
 * Runs the settings screen that turns shot-send on and off with one switch. Turning it on shows a
 * wait dialog and sends command 258 on port 5050. The 16642 reply lists seats: the first free seat
 * gives the port a new socket is created and connected on, and a full list asks whether to replace
 * the current user. Connection results, a 20224 packet on the shot-send port and the dialog answer
 * all end in SetFuncSwitch, which writes the shared VolatileSpace flag and copies it onto the
 * switch. WGSktCollection.iShotSendPort is the shared record of which port shot-send uses.
 */
package com.teltario.wifi.go.nfc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.teltario.sbinlibs.common.CommonFunc;
import com.teltario.sbinlibs.dialog.CDialogFactory;
import com.teltario.sbinlibs.dialog.CDialogResultBase;
import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.wifi.go.main.packet.WGFuncStatus;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;

import java.util.Observable;
import java.util.Observer;

import org.jraf.android.backport.switchwidget.Switch;

public class SettingShotSendActivity extends Activity
		                             implements CompoundButton.OnCheckedChangeListener, Observer, CDialogFactory.DialogListener {
	/**
	 * Filled with the display metrics in onCreate; onResume reads its densityDpi as the target
	 * density.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	
	private RelativeLayout layoutMain = null;
	private Switch switchEnable = null;
	/**
	 * Holds the wait dialog from the latest enable request and stays null until the switch is
	 * first turned on; connect success, connect failure and a cancelled replace each dismiss it.
	 */
	private ProgressDialog m_DlgProgress = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_setting_shotsend);
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        AttachUI();
  	}

	public void AttachUI()
	{  	  
		layoutMain = (RelativeLayout) findViewById(R.id.setting_layoutShotSend);
		switchEnable = (Switch) findViewById(R.id.setting_shotsend_switchEnable);
		
		switchEnable.setTextOff(getResources().getString(R.string.switch_off));
		switchEnable.setTextOn(getResources().getString(R.string.switch_on));
		
		// Registered after the texts are set; every setChecked call in this class, including those
		// in onResume and SetFuncSwitch, also comes back through onCheckedChanged.
		switchEnable.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		CommonFunc.setActivity(this, 129);
		
		// Add Observer
  		WGSktCollection.getInstance().AddObserver(5050, this);
		
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		options.inTargetDensity = dm.densityDpi;
		options.inScaled = true;
		
		layoutMain.setVisibility(View.VISIBLE);
		
		// Setting the switch to the stored flag cannot start a request or a disconnect, since
		// onCheckedChanged acts only when the checked state disagrees with that same flag.
		switchEnable.setChecked(VolatileSpace.getInstance().GetIsShotSendWork());
	}

	@Override
	public void onPause() {
		// Removing the port 5050 observer below means replies on that port reach update only while
		// the screen is resumed.
		super.onPause();		
		
		// Delete Observer
  		WGSktCollection.getInstance().DeleteObserver(5050, this);
  		
		layoutMain.setVisibility(View.INVISIBLE);
					  		        
		System.gc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Delete Observer: the shot-send port stays open after this screen goes
		WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iShotSendPort, this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both branches compare against the stored flag, so the echo from SetFuncSwitch's own
		// setChecked finds them equal and does nothing; only a user change that disagrees with the
		// flag sends a request or disconnects.
		if ( buttonView == switchEnable )
		{
			// Set enable
			if ( isChecked )
			{
				if ( !VolatileSpace.getInstance().GetIsShotSendWork() )
				{
					// Show progress dialog
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					// While the request is pending the switch shows checked but the flag is still
					// false; a failed connect sets it back through SetFuncSwitch(false).
					m_DlgProgress = (ProgressDialog) m_DlgFactory.CreateWaitDialog(this, 
							  		  										   	8193, 
							  		  										   	getString(R.string.main_connecting), 
							  		  										   	true, 0);
					m_DlgProgress.show();
					
					// Send
					WGPktHeader m_Header = new WGPktHeader();
					// Only the header is sent, with command 258 and result field 64; update
					// handles the 16642 reply.
					m_Header.nCmdID = 258;
					m_Header.iResult = 64;
					byte bt[] = m_Header.serialize();
					WGSktCollection.getInstance().SendData(5050, bt.length, bt);
			    }
			}
			else
			{
				// Only an active session is torn down; OnDisconnect then clears the flag, and its
				// setChecked echo is ignored.
				if ( VolatileSpace.getInstance().GetIsShotSendWork() )
					OnDisconnect();
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// The cast expects each notification to be an NIONotifyInfo; type 1 is handled as packet
		// bytes and type 0 as a connection result code.
		NIONotifyInfo m_Notify = (NIONotifyInfo) data;
		if ( m_Notify.btNotifyType == 1 )
		{
			// Get PktHdr
			WGPktHeader m_PktHdr = new WGPktHeader();
			// The header is parsed only to pick the command; WGFuncStatus then parses the same
			// bytes from the start.
			m_PktHdr.Deserialize(m_Notify.pbtData);		
			
			if ( m_PktHdr.nCmdID == 16642 )
			{
				WGFuncStatus m_FuncStatus = new WGFuncStatus();
				m_FuncStatus.Deserialize(m_Notify.pbtData);
				
				// Get Port
				int iConnectPort = 0;
				// Takes the first seat whose byte is 0 and adds its index to iPortBase: with
				// iPortBase 6000 and ucSeats {1, 0, 0}, the loop stops at i = 1 and iConnectPort
				// is 6001. When no seat is 0 the port stays 0 and the replace prompt is shown.
				for ( int i = 0; i < m_FuncStatus.iMaxClients; i++ )
				{
					if( m_FuncStatus.ucSeats[i] == 0 )
					{
						iConnectPort = m_FuncStatus.iPortBase + i;
						break;
					}
				}
				
				if ( iConnectPort != 0 )
				{
					// Create Skt and connect
					String strIP = WGSktCollection.getInstance().GetSktIP(5050);
					// A socket is built only when GetSktIP(5050) returns a non-empty address, and
					// it connects to that same host.
					if ( strIP.compareTo("") != 0 )
					{
						// The port is recorded before Connect so the 20224 check and OnDisconnect
						// act on it, and the observer is added before Connect so that port's
						// connect result reaches update.
						WGSktCollection.getInstance().iShotSendPort = iConnectPort;
						WGSktCollection.getInstance().CreateSkt(iConnectPort, 65536);
						WGSktCollection.getInstance().AddObserver(iConnectPort, this);
						WGSktCollection.getInstance().Connect(iConnectPort, strIP);
					}
				}
				else
				{
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					// With every seat taken, iPortBase becomes the shot-send port: the 20225
					// branch connects there after a replace, and a cancel disconnects it.
					WGSktCollection.getInstance().iShotSendPort = m_FuncStatus.iPortBase;
					
					// Show Dialog
					String strMsg = getString(R.string.only_one_user) + getString(R.string.replace_user);
					// The answer to dialog 4101 arrives in OnDialogNotify.
					m_DlgFactory.CreateMsgDialog(this, 
												 4101, 
												 getString(R.string.main_warning), 
												 strMsg, 
												 2).show();
				}
			}
			else if ( m_PktHdr.nCmdID == 20224 )
			{
				// Only a 20224 arriving on the shot-send port ends the session; the same command
				// on any other port is ignored.
				if ( m_Notify.iPort == WGSktCollection.getInstance().iShotSendPort )
				{
					OnDisconnect();
					
					// SetFuncSwitch inside OnDisconnect has already unchecked the switch, so this
					// call finds it unchecked.
					switchEnable.setChecked(false);
				}
			}
			else if ( m_PktHdr.nCmdID == 20225 )
			{
				String strIP = WGSktCollection.getInstance().GetSktIP(5050);
				if ( strIP.compareTo("") != 0 )
				{
					// Create Skt and connect
					int iConnectPort = WGSktCollection.getInstance().iShotSendPort;
					WGSktCollection.getInstance().CreateSkt(iConnectPort, 65536);
					WGSktCollection.getInstance().AddObserver(iConnectPort, this);
					WGSktCollection.getInstance().Connect(iConnectPort, strIP);
				}
			}			
		}
		else if ( m_Notify.btNotifyType == 0 )
		{
			if ( m_Notify.btNotifyCode == NIONotifyInfo.RESULT_CONNECT_SUCCESS )
			{
				// Connect				
				WGSktCollection.getInstance().iShotSendPort = m_Notify.iPort;
				
				SetFuncSwitch(true);
				
				if ( m_DlgProgress != null )
					m_DlgProgress.dismiss();
			}
			else if ( m_Notify.btNotifyCode == NIONotifyInfo.RESULT_CONNECT_FAILED )
			{
				SetFuncSwitch(false);
				
				// Delete Observer
  		 		WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);
  		 		// Only the failed port is unobserved and closed; the 5050 channel stays as it is.
  		 		WGSktCollection.getInstance().Disconnect(m_Notify.iPort);
				
				if ( m_DlgProgress != null )
					m_DlgProgress.dismiss();
				
				// Show msg dialog
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				// Identifier 0 is not 4101, so OnDialogNotify does nothing when this notice
				// closes.
				m_DlgFactory.CreateMsgDialog(this, 
											 0, 
											 getString(R.string.main_warning), 
											 getString(R.string.main_disconnected), 
											 1).show();
			}			
		}
	}

	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult) {
		// Only the replace prompt, 4101, is handled; any other identifier does nothing here.
		if ( m_dialogResult.iIdentify == 4101 )
		{
			if ( m_dialogResult.btResult == CDialogResultBase.RESULT_OK )
			{
				// Replace
				WGPktHeader m_Header = new WGPktHeader();
				// Asks with command 3840 to take over the seat; update's 20225 branch connects to
				// iShotSendPort, which the full-seats branch set to iPortBase.
				m_Header.nCmdID = 3840;
				m_Header.iResult = 64;
				byte bt[] = m_Header.serialize();
				WGSktCollection.getInstance().SendData(5050, bt.length, bt);
			}
			else if ( m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL )
			{
				// Cancel
				SetFuncSwitch(false);
		 		
		 		// Delete Observer
	   		 	WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iShotSendPort, this);
	   		 	// The wait dialog from the enable request is closed after the port is released.
	   		 	WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iShotSendPort);
				
				if ( m_DlgProgress != null )
					m_DlgProgress.dismiss();
			}
		}
	}
	
	private void OnDisconnect()
	{
		// Delete Observer
		WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iShotSendPort, this);
		// The observer is removed before the socket on the same port is disconnected, and the flag
		// is cleared last.
		WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iShotSendPort);
	
		SetFuncSwitch(false);
	}
	
	/**
	 * Every write of the shot-send flag in this class goes through here; the switch is set from
	 * the value read back, and the onCheckedChanged call that follows sees the states agree and
	 * does nothing.
	 */
	private void SetFuncSwitch( boolean bValue )
	{
		VolatileSpace.getInstance().SetIsShotSendWork(bValue);
		
		// Set switch
		switchEnable.setChecked(VolatileSpace.getInstance().GetIsShotSendWork());
	}
}
