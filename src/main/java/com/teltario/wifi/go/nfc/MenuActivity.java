/*
 * Main function menu shown while a PC link is up. It lays out a grid of function buttons from the
 * relay mode or the PC's support byte, asks the PC over the control socket on port 5050 to open
 * the chosen function, and follows the reply packets until the matching activity can start. It
 * observes sockets in WGSktCollection, and KMWiFiSocket for keyboard/mouse. update() gets both
 * data notifications (type 1) and connect results (type 0), and dispatches on command id and port.
 * iConnectingFunc carries a pending request across callbacks, and iKickingFunc carries a function
 * whose seat is taken while the user decides whether to replace the other user. Timers and one
 * shared progress dialog cover the waits, and back press tears down every socket, through the
 * relay when that connect method is active.
 */
package com.teltario.wifi.go.nfc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.sbinlibs.button.repeateButton;
import com.teltario.sbinlibs.common.CommonFunc;
import com.teltario.sbinlibs.dialog.CDialogFactory;
import com.teltario.sbinlibs.dialog.CDialogResultBase;
import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.sbinlibs.thread.ThreadCtrlBase;
import com.teltario.sbinlibs.timer.TimerControl;
import com.teltario.sbinlibs.uiMaker.UIMaker;
import com.teltario.wifi.go.main.WGCommonFunc;
import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.packet.WGFuncStatus;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.packet.WGPktHeaderEx;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;
import com.teltario.wifi.go.relay.relayHelp;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudDevList;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudItemInfo;
import com.teltario.wifi.go.wi_keyboard_mouse.socket.KMWiFiSocket;
import com.teltario.wifi.go.wi_media.dialog.dlgRenderHelp;
import com.teltario.wifi.go.wi_move.WGMicHelp;
import com.teltario.wifi.go.wi_move.WGSensorHelp;
import com.teltario.wifi.go.wi_move.packet.WGPktPhoneCtrlInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import lib.relay.DevListInfo;

public class MenuActivity extends BaseActivity 
							implements 	View.OnClickListener, repeateButton.RepeatListener, Observer, 
										CDialogFactory.DialogListener,
										TimerControl.TriggerListener,
										MyReceiverActivity.OnReceiverEventListener,
										relayHelp.relayHelpListener,
										ThreadCtrlBase.ThreadRunListener
{
	/**
	 * Set in onCreate so the anonymous Runnables and timer callbacks below can reach the activity.
	 */
	protected MenuActivity m_This = null;
	  
	/**
	 * Filled in onCreate before AttachUI runs. Its pixel size is the fallback remote desktop
	 * resolution, and its width decides whether resolution adjust is offered.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	
	protected static final int 	iMsgWhat = 13;
	/**
	 * Keys are two-character grid positions, row then column, from "00" to "13". Values are
	 * function ids: 1 media, 2 sensor, 4 file, 16 keyboard/mouse, 32 remote desktop, 64 shot send,
	 * 128 cloud. onCreate must fill it before AttachUI reads it, and AttachUI hides any position
	 * without an entry.
	 */
	private HashMap<String, Integer> mapPosToFuncId = new HashMap<String, Integer>();
	
	private ImageButton btnMedia = null;
	private ImageButton btnSensor = null;
	private ImageButton btnFileTransfer = null;
	private ImageButton btnKeyboardMouse = null;
	private ImageButton btnRemoteDesktop = null;
	private ImageButton btnShotSend = null;
	private ImageButton btnCloud = null;
	private ImageButton btnHelp = null;
	private ImageButton btnSetting = null;
	
	private RelativeLayout layoutMain = null;
	private ImageView ivBg1 = null;
	private Bitmap bmpBg1 = null;
	private ImageView ivMark = null;
	private Bitmap bmpMark = null;
	private TextView tvTitle = null;
	
	/**
	 * Launch request from the "OpenFunc" intent extra. If it is nonzero, the first onResume sets
	 * bIsBackWhenResume. It is cleared when a remote desktop port is assigned and is passed on to
	 * FileActivity.
	 */
	private int iOpenFunc = 0;
	/**
	 * Once true, every later onResume backs out of the menu at once.
	 */
	private boolean bIsBackWhenResume = false;
	
	/**
	 * One dialog reference shared by every wait step. Each new wait dialog replaces it, and every
	 * dismiss checks it for null first.
	 */
	ProgressDialog m_DlgProgress = null;
	private TimerControl m_SearchReceiverTimer = null;
	/**
	 * Trigger type that Trigger() uses to tell the receiver search timer apart from the remote
	 * desktop timer.
	 */
	private int iIDSearchReceiverTmr = 128;
	private dlgRenderHelp dlgRenderHelp = null;
	/**
	 * Cleared when media is tapped and set once the media socket is connected and the receiver
	 * search starts.
	 */
	boolean bIsFindReceiver = false;
	
	/**
	 * Request code for the remote desktop receiver activity started in update().
	 */
	private int iActivityID = 1416;
	
	/**
	 * Thread id matched in ThreadRun. It has the same value as iIDRemoteDesktopTmr, but the two go
	 * to different callbacks.
	 */
	protected static final int iTH_RemoteDesktop = 16;
	protected ThreadCtrlBase mTH_FuncRemote = null;
	private TimerControl m_RemoteDesktopTimer = null;
	/**
	 * Trigger type for the delayed remote desktop connect that is started after another user has
	 * been replaced.
	 */
	private int iIDRemoteDesktopTmr = 16;
	
	/**
	 * 0 when idle. onClick sets it to 1, 8, 16, 32 or 128. It is read when the 16642 reply and the
	 * connect result arrive, and any connect result resets it to 0.
	 */
	private int iConnectingFunc = 0;
	/**
	 * Function whose only seat is taken. It drives the 3840 request in OnDialogNotify and the
	 * reconnect on 20225, and is reset to 0 after either one.
	 */
	private int iKickingFunc = 0;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		m_This = this;
        // Keeps the screen on as long as this window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_menu);
		
		// Map grid positions to function ids, depending on the functions the PC supports
		if( globalVariable.getInstance().GetConnectMethod() == globalVariable.CONNECT_METHOD_RELAY )
		{
			// Relay mode shows only two cells: remote desktop (32) at "00" and files (4) at "01".
			mapPosToFuncId.put( "00", Integer.valueOf(32) );
			mapPosToFuncId.put( "01", Integer.valueOf(4) );
		}
		else
		{
			// Each of the four known support byte values picks a fixed layout, and any other value
			// falls through to the six-cell default. For example, 0x40 fills seven cells: "00" to
			// "03", then "10" to "12".
			byte btSupport = VolatileSpace.getInstance().getFuncSupport();
			
			if( btSupport == 0x2C )
			{
				mapPosToFuncId.put( "00", Integer.valueOf(1) );  
				mapPosToFuncId.put( "01", Integer.valueOf(32) );
				mapPosToFuncId.put( "02", Integer.valueOf(4) );
			}
			else if( btSupport == 0x6C )
			{
				mapPosToFuncId.put( "00", Integer.valueOf(128) );
				mapPosToFuncId.put( "01", Integer.valueOf(32) );
				mapPosToFuncId.put( "10", Integer.valueOf(1) );
				mapPosToFuncId.put( "11", Integer.valueOf(4) );
			}
			else if( btSupport == 0x40 )
			{
				mapPosToFuncId.put( "00", Integer.valueOf(128) );
				mapPosToFuncId.put( "01", Integer.valueOf(32) );
				mapPosToFuncId.put( "02", Integer.valueOf(1) );
				mapPosToFuncId.put( "03", Integer.valueOf(4) );
				mapPosToFuncId.put( "10", Integer.valueOf(2) );
				mapPosToFuncId.put( "11", Integer.valueOf(16) );
				mapPosToFuncId.put( "12", Integer.valueOf(64) );
			}
			else if( btSupport == 0x69 )
			{
				mapPosToFuncId.put( "00", Integer.valueOf(128) );
				mapPosToFuncId.put( "01", Integer.valueOf(32) );
				mapPosToFuncId.put( "10", Integer.valueOf(4) );
				mapPosToFuncId.put( "11", Integer.valueOf(16) );
			}
			else
			{
				mapPosToFuncId.put( "00", Integer.valueOf(1) );
				mapPosToFuncId.put( "01", Integer.valueOf(32) );
				mapPosToFuncId.put( "02", Integer.valueOf(64) );
				mapPosToFuncId.put( "10", Integer.valueOf(4) );
				mapPosToFuncId.put( "11", Integer.valueOf(2) );
				mapPosToFuncId.put( "12", Integer.valueOf(16) );
			}
		}
		
		// The metrics must be loaded here, because both the remote desktop fallback resolution and
		// the width check rely on dm.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must come after the mapping above, because AttachUI shows or hides cells from
		// mapPosToFuncId.
		AttachUI();
		
		// An extra of 32 opens the sensor tab when push sensor is 1, and simulates a remote
		// desktop tap otherwise. An extra of 8 simulates a file tap. With no extra, a share launch
		// also simulates a file tap.
		iOpenFunc = getIntent().getIntExtra("OpenFunc", 0);
		if (iOpenFunc == 32)
		{
			if (globalVariable.getInstance().GetPushSensor() == 1)
			{
				Intent intentConnect = new Intent(this, com.teltario.wifi.go.nfc.SensorTabActivity.class);
				this.startActivity(intentConnect);
			}
			else
				onClick(btnRemoteDesktop);
		}
		else if(iOpenFunc == 8)
		{
			onClick(btnFileTransfer);
		}
		else {
			if(globalVariable.getInstance().IsOpenByShare())
				onClick(btnFileTransfer);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// These five functions need the PC to open a socket. Each sends command 258 on port 5050
		// with its function id in iResult and shows a wait dialog, and the PC's reply arrives in
		// update() as 16642.
		if(v == btnMedia || v == btnFileTransfer || v == btnKeyboardMouse || v == btnRemoteDesktop || v == btnCloud) 
		{
			// Ask the PC to open the function
			WGPktHeader m_Header = new WGPktHeader();
	    	m_Header.nCmdID=258;
	    	// The ids sent are media 1, file 8, keyboard/mouse 16, remote desktop 32 and cloud
	    	// 128. The file request sends 8 even though the grid maps the file button from id 4.
	    	if(v == btnMedia){
	    		iConnectingFunc = 1;
	    		bIsFindReceiver = false;
	    	}
	    	else if(v == btnFileTransfer){
	    		iConnectingFunc = 8;
	    	}
	    	else if(v == btnKeyboardMouse){
	    		iConnectingFunc = 16;
	    	}
	    	else if(v == btnRemoteDesktop){
	    		iConnectingFunc = 32;
	    	}
	    	else if(v == btnCloud){
	    		iConnectingFunc = 128;
	    	}
	    	m_Header.iResult = iConnectingFunc;
			
			byte[] pbtCmd = m_Header.serialize();
			WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
			
			CDialogFactory m_DlgFactory = new CDialogFactory(this);
			// Wait dialog id 8193. It stays up until a later reply, a timer or a failure dismisses
			// it.
			m_DlgProgress = (ProgressDialog)m_DlgFactory.CreateWaitDialog(this, 
					8193,
					this.getString(R.string.main_connecting), true, 0);
			m_DlgProgress.show();
		} // if(v == btnMedia || v ==
		else if (v == btnSensor) {
			// The sensor button opens a help tab with OpenFunc 2 and sends no request to the PC.
			Intent intentTab = new Intent(this, TabWGActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("OpenType", TabWGActivity.TABTYPE_HELP);
			bundle.putInt("OpenFunc", 2);
			intentTab.putExtras(bundle);
			
			startActivity(intentTab);
		}
		else if(v == btnShotSend) {
			Intent intentShotSendIntro = new Intent(this, ShotSendActivity.class);
			if (intentShotSendIntro != null) {
				
				// BaseActivity's flag is cleared before every child activity this class starts.
				bIsNeedBackToMain = false;
				
				this.startActivity(intentShotSendIntro);
			}
		} // else if(v == btnShotSend) {
		else if(v == btnHelp) {
			Intent intentTab = new Intent(this, TabWGActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("OpenType", TabWGActivity.TABTYPE_HELP);
			// The help tab's OpenFunc depends on the connect method: 32 over relay, 128 otherwise.
			if (globalVariable.getInstance().GetConnectMethod() == globalVariable.CONNECT_METHOD_RELAY) {
				bundle.putInt("OpenFunc", 32);
			} else bundle.putInt("OpenFunc", 128);
			intentTab.putExtras(bundle);
			
			startActivity(intentTab);
		} // else if(v == btnHelp) {
		else if(v == btnSetting) {
			Intent intentTab = new Intent(this, TabWGActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("OpenType", TabWGActivity.TABTYPE_SETTING);
			// Opens the setting tab with OpenFunc 32.
			bundle.putInt("OpenFunc", 32);
			intentTab.putExtras(bundle);
			
			startActivity(intentTab);
		}
	}
	
	@Override
	public void onRepeat(View view, int Type, int value) {
		// Repeat events from repeat buttons are handled the same way as single taps.
		onClick(view);
	}
	
	@Override
	public void update(Observable o, Object arg) 
	{
		// Type 1 notifications carry received bytes and type 0 notifications carry connect result
		// codes. Other types are ignored.
		NIONotifyInfo m_Notify = (NIONotifyInfo)arg;
		if(m_Notify.btNotifyType == 1)
		{	
			// Packets on the media port are read with the extended header, and packets on every
			// other port with WGPktHeader.
			if(m_Notify.iPort == WGSktCollection.getInstance().iMediaPort){
				WGPktHeaderEx m_PktHdrEx = new WGPktHeaderEx();
				m_PktHdrEx.Deserialize(m_Notify.pbtData);
				// 17681 ends the receiver search. The timer is stopped so the help dialog never
				// appears, the media port is no longer observed, and MediaActivity is started.
				if(m_PktHdrEx.iCmdID == 17681){
					m_SearchReceiverTimer.StopTimer();
					
					WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iMediaPort, this);
					
					Intent intentMedia = new Intent(this, MediaActivity.class);
					if (intentMedia != null) {
						
						bIsNeedBackToMain = false;
						
						this.startActivity(intentMedia);
					}
					if(m_DlgProgress != null)
						m_DlgProgress.dismiss();
				}
			}
			else {
				WGPktHeader m_PktHdr = new WGPktHeader();
				m_PktHdr.Deserialize(m_Notify.pbtData);
				// 17411 and 17412 on any non-media port are parsed again as phone control info and
				// passed to the camera action with the current activity.
				if(m_PktHdr.nCmdID == 17411 ||
					m_PktHdr.nCmdID == 17412)
				{
					WGPktPhoneCtrlInfo m_CtrlInfo = new WGPktPhoneCtrlInfo();
					m_CtrlInfo.Deserialize(m_Notify.pbtData);
					globalVariable.getInstance().DoCameraAction(CommonFunc.getActivity(), m_CtrlInfo);
				}
				else if(m_PktHdr.nCmdID == 20224)
				{
					// 20224 shuts down the sensor or the file-to-pad side, depending on the port.
					// The observer is removed before disconnecting so no more notifications reach
					// this activity.
					if(m_Notify.iPort == WGSktCollection.getInstance().iSensorPort)
					{
						WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iSensorPort, this);
						WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iSensorPort);
						
						VolatileSpace.getInstance().SetIsSensorWork(false);
						WGSensorHelp.getInstance().UnregisterAllSensor();
						
						WGMicHelp.getInstance().StopRecord();
					}
					else if(m_Notify.iPort == WGSktCollection.getInstance().iFileToPadPort)
					{
						WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iFileToPadPort, this);
						WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iFileToPadPort);
						
						VolatileSpace.getInstance().SetIsFileToPadWork(false);
					}
				}else if (m_PktHdr.nCmdID == 16642) {
					// Result of a function connect request
					WGFuncStatus m_FuncStatus = new WGFuncStatus();
					// The function's status after the 258 request sent in onClick.
					m_FuncStatus.Deserialize(m_Notify.pbtData);
					
					// Takes the first free (zero) seat inside both iMaxClients and the array
					// length. For example, with iPortBase 6000, seats {1,0,...} and iMaxClients 4,
					// the port is 6001. A result of 0 means no seat is free.
					int iConnectPort = 0;
					for (int i=0; i<m_FuncStatus.iMaxClients && i<m_FuncStatus.ucSeats.length; i++) {
						if (m_FuncStatus.ucSeats[i] == 0) {
							iConnectPort = m_FuncStatus.iPortBase + i;
							break;
						}
					}
					if (iConnectPort != 0) {
						// A zero reserve byte means connect now. The nonzero codes are handled
						// only for cloud.
						if (m_FuncStatus.ucReserve[0] == 0) {
							// The function socket uses the control socket's IP address. An empty
							// string means the control socket has no address, and nothing is done.
							String strIP = WGSktCollection.getInstance().GetSktIP(5050);
							if (strIP.compareTo("") != 0) {
								// Media is chosen by the PC's iResult and the others by
								// iConnectingFunc. Each creates its socket with its own size
								// argument: 55296 for media, 65536 for file and cloud, 2048 for
								// remote desktop.
								if (m_FuncStatus.iResult == 1) {
									WGSktCollection.getInstance().iMediaPort = iConnectPort;
									WGSktCollection.getInstance().CreateSkt(iConnectPort, 55296);
								} else if (iConnectingFunc == 8) {
									WGSktCollection.getInstance().iFileToPCPort = iConnectPort;
									WGSktCollection.getInstance().CreateSkt(iConnectPort, 65536);
								} else if (iConnectingFunc == 16) {
									// Keyboard/mouse creates no socket in WGSktCollection; it
									// connects through KMWiFiSocket below.
									WGSktCollection.getInstance().iKeyboardMousePort = iConnectPort;
								} else if (iConnectingFunc == 32) {
									WGSktCollection.getInstance().iRemoteDesktopPort = iConnectPort;
									// Clearing iOpenFunc keeps the next onResume from marking the
									// menu for back-out.
									iOpenFunc = 0;
									MyReceiverActivity.setSupportExtendedDesk(globalVariable.getInstance().GetIsExtendedScreenEnabled());
									WGSktCollection.getInstance().CreateSkt(iConnectPort, 2048);
								} else if (iConnectingFunc == 128) {
									WGSktCollection.getInstance().iCloudPort = iConnectPort;
									WGSktCollection.getInstance().CreateSkt(iConnectPort, 65536);
								}
								
								// The connect result comes back to update() as a type 0
								// notification.
								if(iConnectingFunc != 16)
								{
									WGSktCollection.getInstance().AddObserver(iConnectPort, this);
									WGSktCollection.getInstance().Connect(iConnectPort, strIP);
								}
								else
								{
									KMWiFiSocket.getInstance().addObserver(this);
									KMWiFiSocket.getInstance().Connect(strIP, iConnectPort); 
								}
							} // if (strIP.compareTo("") != 0) {
						} // if (m_FuncStatus.ucReserve[0] == 0) {
						else 
						{	
							// For cloud, code 1 shows a warning and stops, and code 2 asks through
							// dialog 4101 whether to replace the current user. Other codes return
							// silently. For other functions this branch does nothing.
							if(iConnectingFunc == 128)
							{	
								CDialogFactory m_DlgFactory = new CDialogFactory(this);
								String strMsg = "";
								
								if(m_FuncStatus.ucReserve[0] == 1)
									strMsg = this.getString(R.string.cloud_no_jre);
								else if (m_FuncStatus.ucReserve[0] == 2) {
									strMsg = this.getString(R.string.only_one_user) + this.getString(R.string.replace_user);
								}
								
								if(m_DlgProgress != null)
									m_DlgProgress.dismiss();
								
								if(m_FuncStatus.ucReserve[0] == 1)
								{
									m_DlgFactory.CreateMsgDialog(this, 0, this.getString(R.string.main_warning),
										strMsg, 1)
										.show();
									
									return;
								}
								else if (m_FuncStatus.ucReserve[0] == 2)
								{
									// Recorded so that OnDialogNotify and the 20225 reply know
									// which function to act on, together with the base port stored
									// next.
									iKickingFunc = iConnectingFunc;
									WGSktCollection.getInstance().iCloudPort = m_FuncStatus.iPortBase;
									m_DlgFactory.CreateMsgDialog(this, 4101, this.getString(R.string.main_warning),
										strMsg, 2)
										.show();
								}
								else
								{	
									return;
								}
							}
						}
					} else { // if (iConnectPort != 0) {
						// No free seat: offer to disconnect the other user
						CDialogFactory m_DlgFactory = new CDialogFactory(this);
					
						// Uses the function the PC reports. Its base port goes into that
						// function's port field so the reconnect on 20225 and the cancel path both
						// find it. Only cloud dismisses the wait dialog here.
						iKickingFunc = m_FuncStatus.iResult;
						
						if (iKickingFunc == 1) {
							WGSktCollection.getInstance().iMediaPort = m_FuncStatus.iPortBase;
						} else if (iKickingFunc == 8) {
							WGSktCollection.getInstance().iFileToPCPort = m_FuncStatus.iPortBase;
						} else if (iKickingFunc == 16) {
							WGSktCollection.getInstance().iKeyboardMousePort = m_FuncStatus.iPortBase;
						} else if (iKickingFunc == 32) {
							WGSktCollection.getInstance().iRemoteDesktopPort = m_FuncStatus.iPortBase;
						} else if (iKickingFunc == 128) {
							if(m_DlgProgress != null)
								m_DlgProgress.dismiss();
							WGSktCollection.getInstance().iCloudPort = m_FuncStatus.iPortBase;
						}
						
						// The answer to dialog 4101 arrives in OnDialogNotify.
						String strMsg = this.getString(R.string.only_one_user) + this.getString(R.string.replace_user);
						m_DlgFactory.CreateMsgDialog(this, 4101, this.getString(R.string.main_warning),
								strMsg, 2)
								.show();
					} // } else {
				}
				else if(m_PktHdr.nCmdID == 20225){
					// The other user was disconnected, connect now
					String strIP = WGSktCollection.getInstance().GetSktIP(5050);
					// Reconnects on the port saved for iKickingFunc. Remote desktop does nothing
					// here; the timer below creates and connects its socket later.
					if (strIP.compareTo("") != 0) {
						int iConnectPort = 0;
						if (iKickingFunc == 1) {
							iConnectPort = WGSktCollection.getInstance().iMediaPort;
							WGSktCollection.getInstance().CreateSkt(iConnectPort, 55296);
						} else if (iKickingFunc == 8) {
							iConnectPort = WGSktCollection.getInstance().iFileToPCPort;
							WGSktCollection.getInstance().CreateSkt(iConnectPort, 65536);
						} else if (iKickingFunc == 16) {
							iConnectPort = WGSktCollection.getInstance().iKeyboardMousePort;
						} else if (iKickingFunc == 32) {
							
							
						} else if (iKickingFunc == 128) {
							// Cloud dismissed its wait dialog when the seat was found busy, so a
							// new one is shown for the reconnect.
							CDialogFactory m_DlgFactory = new CDialogFactory(this);
							m_DlgProgress = (ProgressDialog)m_DlgFactory.CreateWaitDialog(this, 
									8193,
									this.getString(R.string.main_connecting), true, 0);
							m_DlgProgress.show();
							
							iConnectPort = WGSktCollection.getInstance().iCloudPort;
							WGSktCollection.getInstance().CreateSkt(iConnectPort, 65536);
						}

						if(iKickingFunc != 16)
						{
							if(iKickingFunc == 32)
							{
								// Remote desktop connects after a delay
								m_RemoteDesktopTimer = new TimerControl();
								m_RemoteDesktopTimer.SetTriggerType(iIDRemoteDesktopTmr);
								m_RemoteDesktopTimer.setTriggerListener(this);
								m_RemoteDesktopTimer.SetFirstDelaySec(5000);
								m_RemoteDesktopTimer.StartTimer();
							}
							else
							{
								WGSktCollection.getInstance().AddObserver(iConnectPort, this);
								WGSktCollection.getInstance().Connect(iConnectPort, strIP);
							}
						}
						else
						{
							KMWiFiSocket.getInstance().addObserver(this);
							KMWiFiSocket.getInstance().Connect(strIP, iConnectPort);
						}
						
						// Reset so a later reply cannot act on the same function again.
						iKickingFunc = 0;
						
					}
				}
				else if (m_PktHdr.nCmdID == 18689) {
					// 18689 replaces the global cloud device list and answers with 2315 on the
					// cloud port. The full cloud sequence is connect, 2305, 18689, 2315, then
					// 18699.
					globalVariable.getInstance().listCloudDevices = new WGPktCloudDevList();
					globalVariable.getInstance().listCloudDevices.Deserialize(m_Notify.pbtData);
					
					WGPktHeaderEx[] p_HdrEx = new WGPktHeaderEx[1];
					p_HdrEx[0] = new WGPktHeaderEx();
					p_HdrEx[0].iCmdID = 2315;
					byte[] pbtHdrEx = p_HdrEx[0].serialize();
					WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iCloudPort, pbtHdrEx.length, pbtHdrEx);
				}
				else if (m_PktHdr.nCmdID == 18699) {
					// 18699 stops observing that port, stores iIDLen characters of the item ID as
					// the backup path, and opens CloudActivity.
					WGPktCloudItemInfo m_CloudItemInfo = new WGPktCloudItemInfo();
					m_CloudItemInfo.Deserialize(m_Notify.pbtData);
					
					WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);
					
					globalVariable.getInstance().strBackupPath = String.valueOf(m_CloudItemInfo.wszID, 0, m_CloudItemInfo.iIDLen);
					
					if(m_DlgProgress != null)
						m_DlgProgress.dismiss();
					
					Intent intentCloud = new Intent(this, CloudActivity.class);
					if (intentCloud != null) {

						bIsNeedBackToMain = false;

						this.startActivity(intentCloud);
					}
				}
				else if (m_PktHdr.nCmdID == 16897) {
			
					// 16897 on the file port opens FileActivity. On the remote desktop port it
					// sends the 2049 settings packet instead.
					if(m_Notify.iPort == WGSktCollection.getInstance().iFileToPCPort)
					{	
						WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);
						
						Intent intentFile = new Intent(this, FileActivity.class);
						if (intentFile != null) {
							bIsNeedBackToMain = false;
							intentFile.putExtra("OpenFunc", iOpenFunc);
							this.startActivity(intentFile);		
						}
						
						if(m_DlgProgress != null)
							m_DlgProgress.dismiss();
					}
					else if(m_Notify.iPort == WGSktCollection.getInstance().iRemoteDesktopPort)
					{
						// Send the remote desktop attributes: extended screen, video quality, resolution
						WGPktHeader m_Header = new WGPktHeader();
				    	m_Header.nCmdID = 2049;
				    	m_Header.nDataLen = 0;
				    	// Reserve byte 0 is the extended-screen flag (1 or 0). Byte 1 holds the
				    	// video quality, cut to a byte.
				    	if (configBank.getInstance().getIsExtendedScreen())
				    		m_Header.ucReserve[0] = 0x01;
						else m_Header.ucReserve[0] = 0x00;
						m_Header.ucReserve[1] = (byte)configBank.getInstance().getRDesktopVideoQuality();
						int iWidth = configBank.getInstance().getRDesktopResolutionW();
						int iHeight = configBank.getInstance().getRDesktopResolutionH();
						// A width of 0 means no resolution has been saved yet. The screen size is
						// used and saved so later sessions reuse it.
						if (iWidth == 0) {
							
							iWidth = dm.widthPixels;
							iHeight = dm.heightPixels;
							configBank.getInstance().setRDesktopResolutionW(iWidth);
							configBank.getInstance().setRDesktopResolutionH(iHeight);
						}
						// Width goes in the upper 16 bits and height in the lower 16. For example,
						// 1280x800 gives 1280<<16 = 83886080, plus 800, which is 83886880.
						m_Header.iResult = (iWidth << 16) + (iHeight);
						byte[] pbtCmd = m_Header.serialize();
						WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iRemoteDesktopPort, pbtCmd.length, pbtCmd);
					}
				}
				else if (m_PktHdr.nCmdID == 18434) {
					// 18434 starts the receiver activity. The dialog is dismissed even if the
					// device info turns out to be missing.
					if(m_DlgProgress != null)
						m_DlgProgress.dismiss();
					
					// Registered before the start so OnReceiverEvent gets the receiver's lifecycle
					// events.
					MyReceiverActivity.setOnReceiverEventListener(this);
					MyReceiverActivity.setExtendedDesk(configBank.getInstance().getIsExtendedScreen());
					
					Intent intentRemoteDesktop = new Intent(this, MyReceiverActivity.class);
					Bundle bundle = new Bundle();
					String strIP = "";
				
					// When the remote device info is null, no activity is started.
					WGPktDevInfo m_DevInfo = VolatileSpace.getInstance().GetRemoteDevInfo(); 
					if (m_DevInfo != null)
					{
						// Get Sender IP
						if(globalVariable.getInstance().GetConnectMethod() == globalVariable.CONNECT_METHOD_RELAY)
							strIP = "127.0.0.1";
						else if( globalVariable.getInstance().GetConnectMethod() == globalVariable.CONNECT_METHOD_LOCAL ){
							strIP = String.valueOf(m_DevInfo.wszIP, 0, m_DevInfo.iIPLen);
						}
								
						// Set ip to bundle
						bundle.putString("ASUSReceiver", strIP);
						
						// Get PC's OS Version
						byte btPCOSMajorVersion = VolatileSpace.getInstance().getPCOSMajorVersion();	
						// The PC OS version is only logged here.
						byte btPCOSMinorVersion = VolatileSpace.getInstance().getPCOSMinorVersion();
						Log.d(globalVariable.getInstance().GetLogTag(), "[MyReceiverIntroActivity.java] PC OS Version : " + btPCOSMajorVersion + "." + btPCOSMinorVersion);
						
						// Set showing screen type
						bundle.putInt("LAUNCH_TYPE", 1000);
						bundle.putInt( "DEFAULT_VIDEO_QUALITY_PROGRESS", configBank.getInstance().getRDesktopVideoQuality());
						bundle.putInt( "DEFAULT_VIDEO_RESOLUTION_PROGRESS", configBank.getInstance().getRDesktopResolutionStep());
						// Screens wider than 1300 pixels get resolution adjust turned off.
						if (dm.widthPixels > 1300) bundle.putBoolean( "DEFAULT_RESOLUTION_ADJUST_ENABLE", false);
						else bundle.putBoolean( "DEFAULT_RESOLUTION_ADJUST_ENABLE", true);
						bundle.putString("SenderIP", strIP);
						
						intentRemoteDesktop.putExtras(bundle);
						
						bIsNeedBackToMain = false;
						
						// Started for a result with iActivityID. onActivityResult only passes the
						// result on to super.
						startActivityForResult(intentRemoteDesktop, iActivityID);  
					 }
				}
			}
		} // if(m_Notify.btNotifyType == 1)
		else if(m_Notify.btNotifyType == 0)
		{
			if(m_Notify.btNotifyCode == NIONotifyInfo.RESULT_CONNECT_SUCCESS)
			{
				if(iConnectingFunc == 1)
				{
					// Media records its port and starts observing it, swaps the wait text to the
					// receiver search, starts timer 128, and sends 1297. A 17681 reply cancels the
					// timer; otherwise the timer shows the help dialog.
					WGSktCollection.getInstance().iMediaPort = m_Notify.iPort;
					WGSktCollection.getInstance().AddObserver(m_Notify.iPort, this);
		
					if(m_DlgProgress != null)
						m_DlgProgress.dismiss();
					
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					m_DlgProgress = (ProgressDialog)m_DlgFactory.CreateWaitDialog(this, 
							8193,
							this.getString(R.string.media_search_for_receivers), true, 0);
					m_DlgProgress.show();
					
					bIsFindReceiver = true;
					// Add Timer
					m_SearchReceiverTimer = new TimerControl();
					m_SearchReceiverTimer.SetTriggerType(iIDSearchReceiverTmr);
					m_SearchReceiverTimer.setTriggerListener(this);
					m_SearchReceiverTimer.SetFirstDelaySec(5000);
					m_SearchReceiverTimer.StartTimer();
					
					WGPktHeaderEx[] p_HdrEx = new WGPktHeaderEx[1];
					
					p_HdrEx[0] = new WGPktHeaderEx();
					p_HdrEx[0].iCmdID = 1297;
					byte[] pbtHdrEx = p_HdrEx[0].serialize();
					WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iMediaPort, pbtHdrEx.length, pbtHdrEx);
				}
				else if(iConnectingFunc == 8)
				{
					// The file port sends device info, and the 16897 reply then opens
					// FileActivity.
					WGSktCollection.getInstance().iFileToPCPort = m_Notify.iPort;
					WGCommonFunc.getInstance().SendDeviceInfo(this, WGSktCollection.getInstance().iFileToPCPort);
				}
				else if(iConnectingFunc == 16)
				{
					// Keyboard/mouse needs no handshake, so its activity opens right away.
					WGSktCollection.getInstance().iKeyboardMousePort = m_Notify.iPort;
					
					Intent intentKM = new Intent(this, KeyboardMouseActivity.class);
					if (intentKM != null) {
						
						bIsNeedBackToMain = false;
						
						this.startActivity(intentKM);
					}
					if(m_DlgProgress != null)
						m_DlgProgress.dismiss();
				}
				else if(iConnectingFunc == 32)
				{
					// Remote desktop sends device info. 16897 on this port then sends the 2049
					// settings, and 18434 starts the receiver.
					WGSktCollection.getInstance().iRemoteDesktopPort = m_Notify.iPort;
					
					WGCommonFunc.getInstance().SendDeviceInfo(this, m_Notify.iPort);
				}
				else if (iConnectingFunc == 128) {
					// Cloud asks with 2305, and the replies continue at 18689.
					WGSktCollection.getInstance().iCloudPort = m_Notify.iPort;
					WGPktHeaderEx[] p_HdrEx = new WGPktHeaderEx[1];
	    	   	
					p_HdrEx[0] = new WGPktHeaderEx();
					p_HdrEx[0].iCmdID = 2305;
					byte[] pbtHdrEx = p_HdrEx[0].serialize();
					WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iCloudPort, pbtHdrEx.length, pbtHdrEx);
				}

				// Reset after every success so a later connect notification is not treated as this
				// request.
				iConnectingFunc = 0;
			}
			else if(m_Notify.btNotifyCode == NIONotifyInfo.RESULT_CONNECT_FAILED)
			{
				// Failure drops both the observer and the socket, then shows a disconnected
				// warning.
				WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);
				WGSktCollection.getInstance().Disconnect(m_Notify.iPort);
				// The keyboard/mouse link is not in WGSktCollection; its observer goes here.
				o.deleteObserver(this);
				// Cleared so a later reply is not matched to the failed request.
				iConnectingFunc = 0;
				
				if(m_DlgProgress != null)
					m_DlgProgress.dismiss();
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				m_DlgFactory.CreateMsgDialog(this, 0, this.getString(R.string.main_warning),
											 this.getString(R.string.main_disconnected), 1)
											 .show();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if( globalVariable.getInstance().GetConnectMethod() == globalVariable.CONNECT_METHOD_RELAY )
		{	
			// Registered on every resume over relay so OnRelayDisconnect reaches this instance.
			relayHelp.getInstance().SetRelayHelpListener(this);
		}
		
		// On the normal path the control socket is observed again, the global references are set,
		// and the bitmaps are rebuilt after onPause freed them.
		if(bIsBackWhenResume == false)
		{
			WGSktCollection.getInstance().AddObserver(5050, this);
			globalVariable.setMenuActivity(this);
			CommonFunc.setActivity(this, 32);
		
			BitmapFactory.Options options = new BitmapFactory.Options();
	    	// Bitmaps are scaled from the default density to this device's density.
	    	options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
	        options.inTargetDensity = dm.densityDpi;
	        options.inScaled = true;
		    
	        // Extra-large screen
	        if( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ){
	        	// Extra-large screens also load the mark bitmap, and only there was ivMark found
	        	// by AttachUI.
	        	bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.main_bg_down01, options);
	        	ivBg1.setImageBitmap(bmpBg1);
	        	bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.wi_move_small_icon, options);
	        	ivMark.setImageBitmap(bmpMark);
	        }
	        else {
	        	bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.main_bg_down01, options);
	        	ivBg1.setImageBitmap(bmpBg1);
	        }
	        
	        layoutMain.setVisibility(View.VISIBLE);
	        
	        // If the menu was launched to open one function, returning to it later backs straight
	        // out.
	        if(iOpenFunc != 0)
				bIsBackWhenResume = true;
			
			// Check whether the connection was lost
			if(globalVariable.getInstance().GetIsDisconnected()) {
				
				// The flag is cleared before the dialog is built so the warning appears once. The
				// main activity gets the result of dialog 4099, and the dialog is shown on the
				// current activity.
				globalVariable.getInstance().SetIsDisconnected(false);
				Activity m_MainActivity = CommonFunc.getMainActivity();
				Activity m_CurActivity = CommonFunc.getActivity();
				if(m_MainActivity != null)
				{
					CDialogFactory m_DlgFactory;
					m_DlgFactory = new CDialogFactory((CDialogFactory.DialogListener)m_MainActivity);
					m_DlgFactory.CreateMsgDialog(m_CurActivity, 4099, m_MainActivity.getString(R.string.main_warning),
												 m_MainActivity.getString(R.string.main_disconnected), 1)
												 .show();
				}
				
			}
			
			// A finished share closes the menu through the normal back path.
			if( globalVariable.getInstance().GetShareCompletion() )
				onBackPressed();
			
		}
		else {
			// Reached once bIsBackWhenResume is set; it leaves through the teardown in
			// onBackPressed.
			onBackPressed();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Stops observing the control socket while paused, and onResume adds the observer again.
		WGSktCollection.getInstance().DeleteObserver(5050, this);
	
		layoutMain.setVisibility(View.INVISIBLE);

		if(bmpBg1 != null) {
			// The image view is cleared before its bitmap is destroyed, so it never draws a
			// released bitmap.
			ivBg1.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg1);
		}
		
		if (bmpMark != null) {
			ivMark.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpMark);
		}
		
		// Asks the VM to collect after the bitmaps are released.
		System.gc();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Both timers are stopped so neither fires after the sockets are gone.
		if(m_SearchReceiverTimer != null)
			m_SearchReceiverTimer.StopTimer();
		if(m_RemoteDesktopTimer != null)
			m_RemoteDesktopTimer.StopTimer();
		
		if (globalVariable.getInstance().GetConnectMethod() == globalVariable.CONNECT_METHOD_RELAY) {
		
			// Over relay the activity does not finish here. A wait dialog (id 8203) stays up until
			// OnRelayDisconnect either finishes the activity or shows a warning.
			WGSktCollection.getInstance().DestroyAllSkts();
			
			CDialogFactory m_DlgFactory = new CDialogFactory(this);
			m_DlgProgress = (ProgressDialog)m_DlgFactory.CreateWaitDialog(this, 
					8203, 
					this.getString(R.string.waiting_relay_hangup), false, 0);
			m_DlgProgress.show();
			
			relayHelp.getInstance().Disconnect();
		}
		else {
			
			// In local mode, sensors, recording, the volatile state and every socket are released
			// before the activity finishes.
			WGSensorHelp.getInstance().UnregisterAllSensor();
			WGMicHelp.getInstance().StopRecord();
			VolatileSpace.getInstance().SetToDefault();
			WGSktCollection.getInstance().DestroyAllSkts();
			
			super.onBackPressed();
		}
	}
	
	public void onForceBackPressed()
	{
		// Finishes through BaseActivity and skips this class's teardown. It is used once the relay
		// has hung up.
		super.onBackPressed();
	}
	
	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult) {
		// OK sends 3840 on port 5050 with iKickingFunc. The PC's 20225 reply then triggers the
		// reconnect in update().
		if(m_dialogResult.iIdentify == 4101)
		{
			if(m_dialogResult.btResult == CDialogResultBase.RESULT_OK)
			{
				// Ask the PC to disconnect the other user
				WGPktHeader m_Header = new WGPktHeader();
		    	m_Header.nCmdID=3840;
		    	m_Header.iResult = iKickingFunc;
				
				byte[] pbtCmd = m_Header.serialize();
				WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
			}
			else if(m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL)
			{
				// Cancel looks up the port saved for iKickingFunc, then stops observing and
				// disconnects it. With no function pending, port 0 is used.
				int iThisFuncPort = 0;
				
				if (iKickingFunc == 1)
					iThisFuncPort = WGSktCollection.getInstance().iMediaPort;
				else if(iKickingFunc == 8)
					iThisFuncPort = WGSktCollection.getInstance().iFileToPCPort;
				else if(iKickingFunc == 16)
					iThisFuncPort = WGSktCollection.getInstance().iKeyboardMousePort; 
				else if(iKickingFunc == 32)
					iThisFuncPort = WGSktCollection.getInstance().iRemoteDesktopPort;
				else if (iKickingFunc == 128) 
					iThisFuncPort = WGSktCollection.getInstance().iCloudPort;
				
					WGSktCollection.getInstance().DeleteObserver(iThisFuncPort, this);
					WGSktCollection.getInstance().Disconnect(iThisFuncPort);
					
					if(m_DlgProgress != null)
						m_DlgProgress.dismiss();
			
				iKickingFunc = 0;
			}
		}
	}

	@Override
	public void Trigger(int iType, int iValue) {
		
		// The search timer fires only when no 17681 reply arrived. The media socket is closed and
		// the receiver help dialog is shown on the UI thread.
		if(iType == iIDSearchReceiverTmr)
		{
			m_SearchReceiverTimer.StopTimer();
			
			WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iMediaPort, this);
			WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iMediaPort);
			
			this.runOnUiThread(new Runnable() {
		         @Override
		         public void run() {
		        	 if(m_DlgProgress != null)
		        		 m_DlgProgress.dismiss();
		        	 dlgRenderHelp = new dlgRenderHelp(m_This);
		        	 dlgRenderHelp.show();
		         }
		    });
		}
		else if(iType == iIDRemoteDesktopTmr)
		{
			// Creates the remote desktop socket on the base port saved earlier and connects it to
			// the control socket's IP. Nothing happens if that IP is empty.
			m_RemoteDesktopTimer.StopTimer();
			
			int iConnectRemotePort = 0;
			String strIP = WGSktCollection.getInstance().GetSktIP(5050);
			if (strIP.compareTo("") != 0) 
			{
				iConnectRemotePort = WGSktCollection.getInstance().iRemoteDesktopPort;
				WGSktCollection.getInstance().CreateSkt(iConnectRemotePort, 2048);
				WGSktCollection.getInstance().AddObserver(iConnectRemotePort, this);
				WGSktCollection.getInstance().Connect(iConnectRemotePort, strIP);
				
			}
		}
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
    
    @Override
	public void OnReceiverEvent(int iEventType) {
		
		// Before the receiver closes, 2050 is sent on the remote desktop port. On destroy the wait
		// dialog is dismissed, and on ready the event is only logged.
		if (iEventType == MyReceiverActivity.RECEIVER_BEFORE_DESTROY)
		{
			Log.d(globalVariable.getInstance().GetLogTag(),"[MyReceiverIntroActivity.java] On Before Destroy");

			// Tell the PC to stop the remote desktop
			WGPktHeader m_Header = new WGPktHeader();
	    	m_Header.nCmdID=2050;
	    	m_Header.nDataLen = 0;
	    	
			byte[] pbtCmd = m_Header.serialize();
			WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iRemoteDesktopPort, pbtCmd.length, pbtCmd);
		}
		else if (iEventType == MyReceiverActivity.RECEIVER_DESTROY)
		{
			Log.d(globalVariable.getInstance().GetLogTag(),"[MyReceiverIntroActivity.java] On Destroy");
			
			if (m_DlgProgress != null) m_DlgProgress.dismiss();
		     
		} else if(iEventType == MyReceiverActivity.RECEIVER_READY) {
			Log.e("[Sam MyReceiver]", "On Ready");
		}
	}


	/**
	 * Fills views for all eight grid positions, shows each cell that has a function id and hides
	 * the rest. It stores each shown cell's button in the matching field, sets its look and click
	 * listener, and labels it. Buttons for functions left out of the layout stay null.
	 */
	public void AttachUI() {
		HashMap<String, RelativeLayout> mapPosToLayout = new HashMap<String, RelativeLayout>();
		RelativeLayout layoutFunc00 = (RelativeLayout) findViewById(R.id.menu_layoutFunc00);
		mapPosToLayout.put("00", layoutFunc00);
		RelativeLayout layoutFunc01 = (RelativeLayout) findViewById(R.id.menu_layoutFunc01);
		mapPosToLayout.put("01", layoutFunc01);
		RelativeLayout layoutFunc02 = (RelativeLayout) findViewById(R.id.menu_layoutFunc02);
		mapPosToLayout.put("02", layoutFunc02);
		RelativeLayout layoutFunc03 = (RelativeLayout) findViewById(R.id.menu_layoutFunc03);
		mapPosToLayout.put("03", layoutFunc03);
		RelativeLayout layoutFunc10 = (RelativeLayout) findViewById(R.id.menu_layoutFunc10);
		mapPosToLayout.put("10", layoutFunc10);
		RelativeLayout layoutFunc11 = (RelativeLayout) findViewById(R.id.menu_layoutFunc11);
		mapPosToLayout.put("11", layoutFunc11);
		RelativeLayout layoutFunc12 = (RelativeLayout) findViewById(R.id.menu_layoutFunc12);
		mapPosToLayout.put("12", layoutFunc12);
		RelativeLayout layoutFunc13 = (RelativeLayout) findViewById(R.id.menu_layoutFunc13);
		mapPosToLayout.put("13", layoutFunc13);
		
		HashMap<String, ImageButton> mapPosToButton = new HashMap<String, ImageButton>();
		ImageButton btnFunc00 = (ImageButton) findViewById(R.id.menu_btnFunc00);
		mapPosToButton.put("00", btnFunc00);
		ImageButton btnFunc01 = (ImageButton) findViewById(R.id.menu_btnFunc01);
		mapPosToButton.put("01", btnFunc01);
		ImageButton btnFunc02 = (ImageButton) findViewById(R.id.menu_btnFunc02);
		mapPosToButton.put("02", btnFunc02);
		ImageButton btnFunc03 = (ImageButton) findViewById(R.id.menu_btnFunc03);
		mapPosToButton.put("03", btnFunc03);
		ImageButton btnFunc10 = (ImageButton) findViewById(R.id.menu_btnFunc10);
		mapPosToButton.put("10", btnFunc10);
		ImageButton btnFunc11 = (ImageButton) findViewById(R.id.menu_btnFunc11);
		mapPosToButton.put("11", btnFunc11);
		ImageButton btnFunc12 = (ImageButton) findViewById(R.id.menu_btnFunc12);
		mapPosToButton.put("12", btnFunc12);
		ImageButton btnFunc13 = (ImageButton) findViewById(R.id.menu_btnFunc13);
		mapPosToButton.put("13", btnFunc13);
		
		HashMap<String, TextView> mapPosToText	= new HashMap<String, TextView>();
		TextView tvFunc00 = (TextView) findViewById(R.id.menu_tvFunc00);
		mapPosToText.put("00", tvFunc00);
		TextView tvFunc01 = (TextView) findViewById(R.id.menu_tvFunc01);
		mapPosToText.put("01", tvFunc01);
		TextView tvFunc02 = (TextView) findViewById(R.id.menu_tvFunc02);
		mapPosToText.put("02", tvFunc02);
		TextView tvFunc03 = (TextView) findViewById(R.id.menu_tvFunc03);
		mapPosToText.put("03", tvFunc03);
		TextView tvFunc10 = (TextView) findViewById(R.id.menu_tvFunc10);
		mapPosToText.put("10", tvFunc10);
		TextView tvFunc11 = (TextView) findViewById(R.id.menu_tvFunc11);
		mapPosToText.put("11", tvFunc11);
		TextView tvFunc12 = (TextView) findViewById(R.id.menu_tvFunc12);
		mapPosToText.put("12", tvFunc12);
		TextView tvFunc13 = (TextView) findViewById(R.id.menu_tvFunc13);
		mapPosToText.put("13", tvFunc13);
		
		List<String> listAllPos = new ArrayList<String>();
		listAllPos.add("00");
		listAllPos.add("01");
		listAllPos.add("02");
		listAllPos.add("03");
		listAllPos.add("10");
		listAllPos.add("11");
		listAllPos.add("12");
		listAllPos.add("13");
		
		for (int i = 0; i < listAllPos.size(); i++) {
			String strPos = listAllPos.get(i);
			
			RelativeLayout layoutThisPos = mapPosToLayout.get(strPos);
			ImageButton btnThisPos = mapPosToButton.get(strPos);
			TextView tvThisPos = mapPosToText.get(strPos);
			Integer iFuncIdThisPos = mapPosToFuncId.get(strPos);
			if (iFuncIdThisPos != null) {
				layoutThisPos.setVisibility(View.VISIBLE);
				
				if (iFuncIdThisPos == 1) {
					btnMedia = btnThisPos;
					btnMedia.setBackgroundResource(R.color.function_media_btn_selector);
					btnMedia.setOnClickListener(this);
					tvThisPos.setText(getResources().getString(R.string.func_name_media));
				} else if (iFuncIdThisPos == 2) {
					btnSensor = btnThisPos;
					
					// The sensor background depends on the PC OS check in VolatileSpace.
					boolean bIsOSWin8OrLater = VolatileSpace.getInstance().IsOSWin8OrLater();
					if(bIsOSWin8OrLater)
				    	btnSensor.setBackgroundResource(R.color.function_sensor_new_btn_selector);
			        else
			        	btnSensor.setBackgroundResource(R.color.function_sensor_btn_selector);
					
					btnSensor.setOnClickListener(this);
					tvThisPos.setText(getResources().getString(R.string.func_name_sensor));
				} else if (iFuncIdThisPos == 4) {
					btnFileTransfer = btnThisPos;
					btnFileTransfer.setBackgroundResource(R.color.function_file_btn_selector);
					btnFileTransfer.setOnClickListener(this);
					tvThisPos.setText(getResources().getString(R.string.func_name_file));
				} else if (iFuncIdThisPos == 16) {
					btnKeyboardMouse = btnThisPos;
					btnKeyboardMouse.setBackgroundResource(R.color.function_keyboard_mouse_btn_selector);
					btnKeyboardMouse.setOnClickListener(this);
					tvThisPos.setText(getResources().getString(R.string.func_name_keyboard_mouse));
				} else if (iFuncIdThisPos == 32) {
					btnRemoteDesktop = btnThisPos;
					btnRemoteDesktop.setBackgroundResource(R.color.function_remote_desktop_btn_selector);
					btnRemoteDesktop.setOnClickListener(this);
					tvThisPos.setText(getResources().getString(R.string.func_name_remote_desktop));
				} else if (iFuncIdThisPos == 64) {
					btnShotSend = btnThisPos;
					btnShotSend.setBackgroundResource(R.color.function_shot_send_selector);
					btnShotSend.setOnClickListener(this);
					tvThisPos.setText(getResources().getString(R.string.func_name_shot_send));
				} else if (iFuncIdThisPos == 128) {
					btnCloud = btnThisPos;
					btnCloud.setBackgroundResource(R.color.function_cloud_btn_selector);
					btnCloud.setOnClickListener(this);
					tvThisPos.setText(getResources().getString(R.string.func_name_cloud));
				}
			} else layoutThisPos.setVisibility(View.GONE);
		}
        
        // Help and setting are outside the grid and are always wired up.
        btnHelp = (ImageButton) findViewById(R.id.menu_btnHelp);
        btnHelp.setOnClickListener(this);
        btnSetting = (ImageButton) findViewById(R.id.menu_btnSetting);
        btnSetting.setOnClickListener(this);
        
        layoutMain = (RelativeLayout) findViewById(R.id.menuLayout);
        ivBg1 = (ImageView) findViewById(R.id.menu_ivBg1);
        tvTitle = (TextView) findViewById(R.id.menu_tvTitle);
        
        // Extra-large screen
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
        	// Only extra-large screens use the mark view. Elsewhere ivMark stays null and the
        	// title is hidden.
        	ivMark = (ImageView) findViewById(R.id.menu_ivMark);
        }
        else tvTitle.setVisibility(View.GONE);
	}

	/**
	 * Login, device list, connect and logout from the relay need no action in this activity.
	 */
	@Override
	public void OnRelayLogin(int iResult) {


	}

	@Override
	public void OnRelayGetDevices(List<DevListInfo> listRelayDevice) {

	}

	@Override
	public void OnRelayConnect(int iResult) {

	}

	/**
	 * Runs on the UI thread. Success finishes the activity through onForceBackPressed; failure
	 * shows a warning and the menu stays open.
	 */
	@Override 
	public void OnRelayDisconnect(final int iResult) 
	{   
		this.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (m_DlgProgress != null) 
					m_DlgProgress.dismiss();
				
				if (iResult == relayHelp.RELAYRES_SUCCESS) 
					m_This.onForceBackPressed();
				else
				{
				   CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
				   m_DlgFactory.CreateMsgDialog(m_This, 0
						   , m_This.getString(R.string.main_warning)
						   , m_This.getString(R.string.warning_relay_hangup_failed)
						   , 1).show();		   
				}
			}
		});		

 	}

	@Override
	public void OnRelayLogout(int iResult) {


	}
	
	/**
	 * For thread id 16 it waits 2000 and then creates the remote desktop socket with size 2048 on
	 * the UI thread. No connect call is made here.
	 */
	@Override
	public void ThreadRun(int iID) 
	{
		if( iID == iTH_RemoteDesktop )
		{
			CommonFunc.getInstance().sleep(2000);
			
			runOnUiThread(new Runnable() {
			public void run()
			  {

				int iConnectRemotePort = 0;

				iConnectRemotePort = WGSktCollection.getInstance().iRemoteDesktopPort;
				WGSktCollection.getInstance().CreateSkt(iConnectRemotePort, 2048);

			  }
			});	
		}
	}

}
