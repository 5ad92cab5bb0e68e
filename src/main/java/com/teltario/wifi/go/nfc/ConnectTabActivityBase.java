/*
 * Connects to a remote device on socket port 5050, runs the login handshake and then keeps the
 * link under watch. onResume picks the target, either an NFC or push address or the last device
 * when auto-connect is on, and DoConnect opens the socket with this activity as its observer.
 * update then drives the handshake from socket events: after connecting it asks for device info
 * (257), handles the 16641 reply and the password step (16643), and on 16897 it saves the device,
 * calls GotoMenu and starts check-alive. Check-alive pairs a thread that sends ping 4094 every 20
 * s with a timer that compares the time of the last 20478 reply. Back press logs out of the relay
 * and leaves only when OnRelayLogout reports back.
 */
package com.teltario.wifi.go.nfc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.teltario.sbinlibs.button.repeateButton;
import com.teltario.sbinlibs.common.CommonFunc;
import com.teltario.sbinlibs.dialog.CDialogFactory;
import com.teltario.sbinlibs.dialog.CDialogResultBase;
import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.sbinlibs.thread.ThreadCtrlBase;
import com.teltario.sbinlibs.timer.TimerControl;
import com.teltario.wifi.go.main.WGCommonFunc;
import com.teltario.wifi.go.main.combobox.cbxInfo;
import com.teltario.wifi.go.main.combobox.cbxNormal;
import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.dialog.dlgPW;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.listItem.DevListView;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.packet.WGPktPWInfo;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;
import com.teltario.wifi.go.relay.relayHelp;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import lib.relay.DevListInfo;

public class ConnectTabActivityBase extends Activity implements Observer, View.OnClickListener, repeateButton.RepeatListener, CDialogFactory.DialogListener, DevListView.DevSelectedListener, DevListView.DevLongClickListener, cbxNormal.OnCbxItemSelectedListener, TimerControl.TriggerListener, ThreadCtrlBase.ThreadRunListener, relayHelp.relayHelpListener
{
	/**
	 * Lets the anonymous Runnables reach the activity, since this inside them is the Runnable.
	 */
	protected ConnectTabActivityBase m_This = null;
	/**
	 * Filled with the display metrics in onCreate.
	 */
	protected DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Password dialog, created only when a normal connect meets a peer that asks for a password.
	 */
	protected dlgPW dlgPW = null;
	
	//Major List Object
	protected DevListView listDevice = null;
	
	//Combo Box
	protected cbxNormal cbxDevFuncs = null;
	
	//CheckAlive Threading
	protected ThreadCtrlBase mTH_Ping = null;
	/**
	 * ThreadRun acts only when its id equals this value.
	 */
	protected final static int iTH_PingID = 0xF001;
	protected TimerControl m_CheckAliveTimer = null;
	/**
	 * Set as the timer's trigger type; Trigger ignores any call whose iType differs.
	 */
	protected int iIDCheckAliveTmr = 0x88;
	
	//Connect Type
	protected int iConnectType = CONNECT_TYPE_NORMAL;
	public static final int CONNECT_TYPE_NORMAL = 0x01;
    public static final int CONNECT_TYPE_AUTO = 0x02;
    public static final int CONNECT_TYPE_SHUTDOWN = 0x03;
	public static final int CONNECT_TYPE_NFC = 0x04;
	
	//Progress Dialog
	protected ProgressDialog m_DlgProgress = null;
	
	//For relay turn off
	protected boolean bIsClosing = false;
	
	//Check New Instance
	private boolean bIsNewOpen = false;
	
	/**
	 * Set in onResume when the auto-connect branch starts no connection.
	 */
	protected boolean bIsNormalStart = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
				
		//Get Activity Object
        m_This = this;
        
        //Keep Screen On
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//Get Screen Size
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		//Initial CheckAlive Thread
		InitialCheckAlive();
    	
		//Initialize Relay Helper
		relayHelp.getInstance().Initialize(this);
		
		//Check New Instance
		bIsNewOpen = true;
	}
	
	/**
	 * iType is stored before connecting because update reads it once the replies come in.
	 */
	public void DoConnect(String strIP, int iType)
	{
		iConnectType = iType;
    	
		WGSktCollection.getInstance().CreateSkt(5050, 65536);
		// The observer is added before Connect so that the connect result reaches update.
		WGSktCollection.getInstance().AddObserver(5050, this);
        WGSktCollection.getInstance().Connect(5050, strIP);
        
        //Show progress Dialog
        ShowProgressDialog(8193, getString(R.string.main_connecting), true, 0);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Back in front, the menu has ended the link (its Back destroys the sockets), so the link's
		// check-alive stops too; the next handshake starts it again.
		StopCheckAlive();
		// Clears the flag that Trigger sets when the link times out while activity 112 is in
		// front.
		globalVariable.getInstance().SetIsDisconnected(false);
		relayHelp.getInstance().SetRelayHelpListener(this);
		
		// On a plain return with NFC open timing 1 or 3 the activity backs out, which logs out of
		// the relay first unless push sensor is 1.
		if(!bIsNewOpen && (globalVariable.getInstance().GetNFCOpenTiming() == 3 || globalVariable.getInstance().GetNFCOpenTiming() == 1))
		{
			onBackPressed();
		}
		else if(globalVariable.getInstance().GetNfcFuncOpen() != 0 || globalVariable.getInstance().GetPushSensor() != 0)
		{
			Log.d(globalVariable.getInstance().GetLogTag(), "[ConnectTabActivityBase.java] onResume - Get Valid MDEF Message");
			
			// With the push relay set to PUSH_COMMAND_RELAY no direct LAN connect is made.
			if(globalVariable.getInstance().GetPushRelay() != globalVariable.PUSH_COMMAND_RELAY)
			{
				String strIP = globalVariable.getInstance().GetNfcIP();
				// An empty NFC address starts no connection.
				if(strIP.compareTo("") != 0)
					DoConnect(strIP, CONNECT_TYPE_NFC);
			}
		}
    	else
    	{
    		boolean bIsAutoConnect = false;
        	bIsAutoConnect = configBank.getInstance().getIsAutoConnect();
        	// One-element array used as an out parameter that getLastConnectDevice fills.
        	WGPktDevInfo[] p_DevInfo = { new WGPktDevInfo() };
        	configBank.getInstance().getLastConnectDevice(p_DevInfo);
        	// Takes only the first iIPLen chars of the stored buffer.
        	String strIP = String.valueOf(p_DevInfo[0].wszIP, 0, p_DevInfo[0].iIPLen);
        	// Not in the relay tab: the last PC's address is a LAN one.
        	if(bIsAutoConnect && strIP.compareTo("") != 0 && globalVariable.getInstance().GetConnectMethod() != globalVariable.CONNECT_METHOD_RELAY)
        		DoConnect(strIP, CONNECT_TYPE_AUTO);
        	else
        		bIsNormalStart = true;
    	}
		
		//Reset Check New Instance
		bIsNewOpen = false;
	}
	
	@Override
	public void onBackPressed()
	{
		Log.d(globalVariable.getInstance().GetLogTag(), "[ConnectTabActivityBase.java] onBackPressed");
		
		// Push sensor 1 closes at once; otherwise closing waits for the relay logout callback, and
		// the wait dialog cannot be cancelled.
		if(globalVariable.getInstance().GetPushSensor() != 1)
		{
			bIsClosing = true;
			ShowProgressDialog(8201, getString(R.string.main_relay_logout), false, 0);
			relayHelp.getInstance().Logout();
		}
		else
			super.onBackPressed();
	}
	
	/**
	 * Skips the relay logout and uses Activity's default back handling; OnRelayLogout calls it so
	 * logging out does not loop.
	 */
	public void onForceBackPressed()
	{
		Log.d(globalVariable.getInstance().GetLogTag(), "[ConnectTabActivityBase.java] onForceBackPressed");
		super.onBackPressed();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		//Reset For Next NFC Connect
		globalVariable.getInstance().SetNfcFuncOpen(0);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		//Stop Check Alive
		StopCheckAlive();
		DestroyCheckAlive();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		Log.d(globalVariable.getInstance().GetLogTag(), "[ConnectTabActivityBase.java] onNewIntent");
		
		//Check If Valid NDEF Message
		if(globalVariable.getInstance().CheckIfValidNDEFMsg(intent))
		{
			// Timing 2 is neither 1 nor 3, so the next onResume connects instead of backing out.
			globalVariable.getInstance().SetNFCOpenTiming(2);
		}
		else if(globalVariable.getInstance().CheckIfValidPushMsg(intent))
		{
			globalVariable.getInstance().SetNFCOpenTiming(2);
		}
		
		//Check New Instance
		bIsNewOpen = true;
	}
	
	@Override
	public void onClick(View view)
	{
	}
	
	/**
	 * A held repeat button acts like repeated clicks.
	 */
	@Override
	public void onRepeat(View view, int iType, int iValue)
	{
		onClick(view);
	}
	
	////////////////////////////////////
  	// Override Dialog Listener
  	////////////////////////////////////
	@Override
  	public void OnDialogNotify(CDialogResultBase m_dialogResult)
  	{
  		// 4099 is the disconnect dialog from Trigger and update; OK brings back the MainActivity
  		// instance and, through CLEAR_TOP, closes the activities above it.
  		if(m_dialogResult.iIdentify == 4099)
  		{
  			if(m_dialogResult.btResult == CDialogResultBase.RESULT_OK)
  			{
  				Activity m_CurActivity = CommonFunc.getActivity();
  				Intent mainActivity = new Intent(m_CurActivity, MainActivity.class);
  		        mainActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
  		        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  				startActivity(mainActivity);
  			}
  		}
  	}
  	
	////////////////////////////
  	// Thread CallBack
  	////////////////////////////
  	@Override
  	public void ThreadRun(int iID)
  	{
  		// After a successful send the thread sleeps 20000 ms, so pings go out about every 20 s. A
  		// failed send stops the pings and shows the disconnect dialog on the UI thread.
  		if(iID == iTH_PingID)
  		{
  			Log.d(globalVariable.getInstance().GetLogTag(), "[ConnectTabActivityBase.java] Ping Thread");
  			WGPktHeader m_HdrInfo = new WGPktHeader();
			// Command 4094 is the ping; its 20478 reply updates the time that Trigger checks.
			m_HdrInfo.nCmdID = 4094;
			byte[] pbtHdrInfo = m_HdrInfo.serialize();
			if(WGSktCollection.getInstance().SendData(5050, pbtHdrInfo.length, pbtHdrInfo))
			{
				//20 sec. send a packet
				CommonFunc.getInstance().sleep(20000);
			}
			else
			{
				//Notify Disconnect Message
				mTH_Ping.stopThread();
				// The dialog is built on the UI thread because this code runs on the ping thread;
				// its id is 0, so OnDialogNotify takes no action on it.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
						m_DlgFactory.CreateMsgDialog(m_This, 0, getString(R.string.main_warning), getString(R.string.main_disconnected), 1).show();
					}
				});
			}
  		}
  	}
	
	////////////////////////////
  	// Timer CallBack
  	////////////////////////////
	@Override
	public void Trigger(int iType, int iValue)
	{
		if(iType == iIDCheckAliveTmr)
		{
			// Example: last reply at 100000 ms and now 131000 ms gives a diff of 31000, which is
			// above 30000, so the link is torn down. A stored value of 0 never times out.
			long lCurTime = System.currentTimeMillis();
			long lLastRespPingTime = globalVariable.getInstance().ControlLastRespPingTime(globalVariable.CTRLTYPE_READ, 0L);
			long lDiffTime = lCurTime - lLastRespPingTime;
			Log.d(globalVariable.getInstance().GetLogTag(), "[ConnectTabActivityBase.java] Check Alive Timer, CurTime = " + lCurTime + ", LastRespPingTime = " + lLastRespPingTime + ", Diff = " + lDiffTime);
			if(lLastRespPingTime != 0 && lDiffTime > 30 * 1000)
			{
				Log.d(globalVariable.getInstance().GetLogTag(), "[ConnectTabActivityBase.java] Check Alive Timer Timout");
				// Stopped before posting so that later ticks don't queue more teardowns.
				m_CheckAliveTimer.StopTimer();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						StopCheckAlive();
						Activity m_CurActivity = CommonFunc.getActivity();
						WGSktCollection.getInstance().DestroyAllSkts();
						VolatileSpace.getInstance().SetToDefault();
						HideProgressDialog();
						// While activity 112 is in front only the disconnected flag is set; any
						// other activity gets dialog 4099 over the current activity.
						if(CommonFunc.getActivityID() != 112)
						{
				        	CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
				        	m_DlgFactory.CreateMsgDialog(m_CurActivity, 4099, m_This.getString(R.string.main_warning), m_This.getString(R.string.main_disconnected), 1).show();
				        }
						else
						{
							globalVariable.getInstance().SetIsDisconnected(true);
						}
					}
				});
			}
		}
	}
	
	////////////////////////////
  	// Socket CallBack
  	////////////////////////////
  	@Override
	public void update(Observable o, Object arg)
	{
		// Type 0 carries connection events and type 1 a received packet in pbtData; the cast
		// expects every notification to be NIONotifyInfo.
		NIONotifyInfo m_Notify = (NIONotifyInfo)arg;
		if(m_Notify.btNotifyType == 0)
		{
			if(m_Notify.btNotifyCode == NIONotifyInfo.RESULT_CONNECT_SUCCESS && m_Notify.iPort == 5050)
			{
				//Request for device info
				WGPktHeader m_HdrInfo = new WGPktHeader();
				// Asks for device info; the answer arrives as packet 16641.
				m_HdrInfo.nCmdID = 257;
				byte[] pbtHdrInfo = m_HdrInfo.serialize();
				WGSktCollection.getInstance().SendData(5050, pbtHdrInfo.length, pbtHdrInfo);
			}
			else if(m_Notify.btNotifyCode == NIONotifyInfo.RESULT_CONNECT_FAILED && m_Notify.iPort == 5050)
			{
				// A failed connect shows dialog id 0, so no navigation follows.
				HideProgressDialog();
				
				//Notify Disconnect Message
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
	        	m_DlgFactory.CreateMsgDialog(this, 0, getString(R.string.main_warning), getString(R.string.main_disconnected), 1).show();
			}
			else if(m_Notify.btNotifyCode == NIONotifyInfo.RESULT_DISCONNECTED && m_Notify.iPort == 5050)
			{
				//Stop Check Alive
				StopCheckAlive();
				
				// Same teardown as the check-alive timeout, but the 4099 dialog is always shown.
				Activity m_CurActivity = CommonFunc.getActivity();
				WGSktCollection.getInstance().DestroyAllSkts();
				VolatileSpace.getInstance().SetToDefault();
				HideProgressDialog();
				
				//Notify Disconnect Message
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				m_DlgFactory.CreateMsgDialog(m_CurActivity, 4099, getString(R.string.main_warning), getString(R.string.main_disconnected), 1).show();
			}
		}
		else if(m_Notify.btNotifyType == 1)
		{
			WGPktHeader m_PktHdr = new WGPktHeader();
			m_PktHdr.Deserialize(m_Notify.pbtData);
			// 16897 ends the handshake.
			if(m_PktHdr.nCmdID == 16897)
			{
				// The shutdown path sends 271 and neither enters the menu nor starts check-alive.
				if(iConnectType == CONNECT_TYPE_SHUTDOWN)
				{
					WGPktHeader m_HdrInfo = new WGPktHeader();
					m_HdrInfo.nCmdID = 271;
					byte[] pbtHdrInfo = m_HdrInfo.serialize();
					WGSktCollection.getInstance().SendData(5050, pbtHdrInfo.length, pbtHdrInfo);
					
					//Hide Progress Dialog
					HideProgressDialog();
				}
				else
				{
					//Store Device To History List
					WGPktDevInfo m_DevInfo = VolatileSpace.getInstance().GetRemoteDevInfo();
					// Uses the info that was stored when 16641 was handled; if none is stored,
					// nothing is saved.
					if(m_DevInfo != null)
					{
						AddDeviceToHistoryList(m_DevInfo);
						WGPktDevInfo[] p_DevInfo = new WGPktDevInfo[1];
						p_DevInfo[0] = new WGPktDevInfo();
						p_DevInfo[0].copy(m_DevInfo);
						configBank.getInstance().setLastConnectDevice(p_DevInfo);
					}
					
					//Hide Progress Dialog
					HideProgressDialog();
					
					// Both hooks are empty here, so entering the menu and saving history depend on
					// the subclass.
					GotoMenu();
					
					//Start Check Alive
					StartCheckAlive();
				}
			}
			else if(m_PktHdr.nCmdID == 16641)
			{
				// Device info is stored so the 16897 step can later save it as the last device.
				WGPktDevInfo m_DevInfo = new WGPktDevInfo();
				m_DevInfo.Deserialize(m_Notify.pbtData);
				VolatileSpace.getInstance().SetRemoteDevInfo(m_DevInfo);
				
				//Check Device Info
				VolatileSpace.getInstance().setFuncSupport(m_DevInfo.ucReserve[0]);
				// Byte 0 of ucReserve lists the functions; a peer with none is rejected with a
				// warning. Bytes 1 to 5 are read only after that check.
				if(VolatileSpace.getInstance().getFuncSupport() == 0)
				{
					HideProgressDialog();
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					m_DlgFactory.CreateMsgDialog(this, 0, getString(R.string.main_warning), getString(R.string.main_remote_device_warning), 1).show();
				}
				else
				{
					// Bytes 3 and 2 are passed to setWiFiGOVersion in that order, and byte 5 set
					// to non-zero turns the extended screen on.
					VolatileSpace.getInstance().setPCOSVersion(m_DevInfo.ucReserve[1]);
					VolatileSpace.getInstance().setWiFiGOVersion(m_DevInfo.ucReserve[3], m_DevInfo.ucReserve[2]);
					VolatileSpace.getInstance().setMBModel(m_DevInfo.ucReserve[4]);
					if(m_DevInfo.ucReserve[5] == 0x00)
						globalVariable.getInstance().SetIsExtendedScreenEnabled(false);
					else
						globalVariable.getInstance().SetIsExtendedScreenEnabled(true);
					
					//Check Password
					if(m_PktHdr.iResult == 61440)
					{
						if(iConnectType == CONNECT_TYPE_AUTO || iConnectType == CONNECT_TYPE_NFC)
						{
							String strInputPW = "";
							// Auto-connect looks up the remembered password by the last device's
							// name, and NFC uses the password read from the tag.
							if(iConnectType == CONNECT_TYPE_AUTO)
							{
								WGPktDevInfo[] p_DevInfo = new WGPktDevInfo[1];
			                	p_DevInfo[0] = new WGPktDevInfo();
								configBank.getInstance().getLastConnectDevice(p_DevInfo);
								String strName = String.valueOf(p_DevInfo[0].wszDevName, 0, p_DevInfo[0].iDevNameLen);
								strInputPW = configBank.getInstance().getRememberMePW(strName);
							}
							else if(iConnectType == CONNECT_TYPE_NFC)
							{
								strInputPW = globalVariable.getInstance().GetNfcPW();
							}
							
							//Send Password Request
							WGPktPWInfo m_PWInfo = new WGPktPWInfo();
				    		m_PWInfo.nCmdID = 259;
				    		m_PWInfo.wszPassword = strInputPW.toCharArray();
				            // The length is the char count of the string.
				            m_PWInfo.iPasswordLen = strInputPW.length();
				    		byte[] pbtPWInfo = m_PWInfo.serialize();
				    		WGSktCollection.getInstance().SendData(5050, pbtPWInfo.length, pbtPWInfo);
						}
						else
						{
							//Hide Progress Dialog
							HideProgressDialog();
							
							// A manual connect hides the wait dialog and asks the user for the
							// password.
							dlgPW = new dlgPW(this, m_DevInfo);
							dlgPW.show();
						}
					}
					else
					{
						//Check if push sensor and version does not support Push Sensor, send message
				    	if(globalVariable.getInstance().GetPushSensor() == 1 && VolatileSpace.getInstance().getWiFiGOMajorVersion() != 5)
				    	{
				    		CDialogFactory m_DlgFactory = new CDialogFactory(this);
				        	m_DlgFactory.CreateMsgDialog(this, 0, getString(R.string.main_warning), getString(R.string.main_remote_device_warning), 1).show();
				        	
				        	//Hide Progress Dialog
							HideProgressDialog();
				        	
				        	//Set Push State to Default
				        	globalVariable.getInstance().SetPushSensor(0);
				    	}
						else
							WGCommonFunc.getInstance().SendDeviceInfo(this, 5050);
					}
				}
			}
			else if(m_PktHdr.nCmdID == 16643)
			{
				// 61442 stores the remembered password when asked to and continues the handshake. 61443 drops
				// it, stops observing port 5050 and then disconnects.
				if(m_PktHdr.iResult == 61442)
				{
					//Save Password
					if(configBank.getInstance().bRememberMeNeedToSave)
					{
						// Saves the pending name and password once, then clears the flag so they
						// are not saved again.
						configBank.getInstance().setRememberMePW(configBank.getInstance().StrRememberMeName, configBank.getInstance().StrRememberMePW);
						configBank.getInstance().bRememberMeNeedToSave = false;
					}
					WGCommonFunc.getInstance().SendDeviceInfo(this, 5050);
				}
				else if(m_PktHdr.iResult == 61443)
				{
					//For auto connect or NFC connect
					if(iConnectType == CONNECT_TYPE_AUTO || iConnectType == CONNECT_TYPE_NFC)
					{
						//Hide progress dialog
						HideProgressDialog();
					}
					
					//Error Message
					configBank.getInstance().bRememberMeNeedToSave = false;
					// The observer is removed before Disconnect, so any disconnect event from this
					// call skips the RESULT_DISCONNECTED branch and its 4099 dialog.
					WGSktCollection.getInstance().DeleteObserver(5050, this);
					WGSktCollection.getInstance().Disconnect(5050);
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					m_DlgFactory.CreateMsgDialog(this, 0, getString(R.string.main_warning), getString(R.string.main_invalid_password), 1).show();
				}
			}
			else if(m_PktHdr.nCmdID == 20478)
			{
				// Records when the ping reply arrived; Trigger measures the silence from this
				// time.
				long lLastRespPingTime = globalVariable.getInstance().ControlLastRespPingTime(globalVariable.CTRLTYPE_UPDATE, 0L);
				Log.d(globalVariable.getInstance().GetLogTag(), "Resp Ping " + lLastRespPingTime);
			}
		}
	}
	
	////////////////////////////
  	// Listener CallBack
  	////////////////////////////
  	@Override
  	public void OnCbxItemSelected(cbxNormal m_Cbx, cbxInfo m_cbxInfo, int iPosition)
  	{
  	}
	
	@Override
	public void OnDevSelected(AdapterView<?> parent, View view, int iPosition, long id)
	{
	}
	
	@Override
	public void OnDevLongClick(AdapterView<?> parent, View view, int iPosition, long id)
	{
		
	}
	
	protected boolean IsSupportCheckAlive()
	{
		byte btWiFiGOMajorVersion = VolatileSpace.getInstance().getWiFiGOMajorVersion();
		byte btWiFiGOSubMajorVersion = VolatileSpace.getInstance().getWiFiGOSubMajorVersion();
		byte btWiFiGOMinorVersion = VolatileSpace.getInstance().getWiFiGOMinorVersion();
		Log.d(globalVariable.getInstance().GetLogTag(), "[ConnectTabActivityBase.java] Wi-Fi GO! Version : " + btWiFiGOMajorVersion + "." + btWiFiGOSubMajorVersion + "." + btWiFiGOMinorVersion);
		// Only major version 2 or higher gets check-alive; a peer at 1.x.x gets none.
		return (btWiFiGOMajorVersion >= 0x02);
	}
	
	protected void InitialCheckAlive()
	{
		//Initial CheckAlive Thread
		mTH_Ping = new ThreadCtrlBase(iTH_PingID, this, false);
		m_CheckAliveTimer = new TimerControl();
		m_CheckAliveTimer.SetTriggerType(iIDCheckAliveTmr);
		m_CheckAliveTimer.setTriggerListener(this);
		// 30000 is used for both the first delay and the period.
		int iTimePeriod = 300 * 100;
		m_CheckAliveTimer.SetFirstDelaySec(iTimePeriod);
		m_CheckAliveTimer.SetTimerPeriod(iTimePeriod);
	}
	
	protected void StartCheckAlive()
	{
		// On an unsupported peer neither the thread nor the timer starts, and Trigger never runs.
		if(IsSupportCheckAlive())
		{
			if(mTH_Ping != null)
				mTH_Ping.startThread();
			
			//Set Last Resp Ping Time
			globalVariable.getInstance().ControlLastRespPingTime(globalVariable.CTRLTYPE_WRITE, 0L);
			//Start this timer
			if(m_CheckAliveTimer != null)
				m_CheckAliveTimer.StartTimer();
		}
	}
	
	protected void StopCheckAlive()
	{
		// Null checks cover calls made after DestroyCheckAlive, since onResume and the disconnect
		// paths also call this.
		if(mTH_Ping != null)
			mTH_Ping.stopThread();
		if(m_CheckAliveTimer != null)
			m_CheckAliveTimer.StopTimer();
	}
	
	protected void DestroyCheckAlive()
	{
		// After this, StartCheckAlive and StopCheckAlive do nothing until InitialCheckAlive runs
		// again.
		if(mTH_Ping != null)
			mTH_Ping = null;
		if(m_CheckAliveTimer != null)
			m_CheckAliveTimer = null;
	}
	
	//Relay CallBack
	@Override
	public void OnRelayLogin(int iResult)
	{
		
	}
	
	@Override
	public void OnRelayConnect(int iResult)
	{
	}
	
	@Override
	public void OnRelayDisconnect(int iResult)
	{
	}
	
	@Override
	public void OnRelayLogout(int iResult)
	{
		// The callback may come from a non-UI thread, so the dialog and the navigation are posted.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(bIsClosing)
				{
					HideProgressDialog();
					m_This.onForceBackPressed();
				}
			}
		});
	}
	
	@Override
	public void OnRelayGetDevices(List<DevListInfo> listRelayDevice)
	{
		
	}
	
	
	protected void ShowProgressDialog(int iIdentity, String strMsg, boolean bIsCanCancel, int iBtnNum)
	{
		CDialogFactory m_DlgFactory = new CDialogFactory(this);
		// The factory's wait dialog is cast to ProgressDialog and replaces the stored reference.
		m_DlgProgress = (ProgressDialog)m_DlgFactory.CreateWaitDialog(this, iIdentity, strMsg, bIsCanCancel, iBtnNum);
		m_DlgProgress.show();
	}
	
	protected void HideProgressDialog()
	{
		// The null check covers teardown paths that run before any wait dialog was shown.
		if(m_DlgProgress != null)
			m_DlgProgress.dismiss();
	}
	
	///////////////////////////////////////////
	// Base Virtual Function
	///////////////////////////////////////////
	protected void GotoMenu()
	{
		
	}
	
	/**
	 * Empty hook; update calls it with the peer's info before saving that info as the last device.
	 */
	protected void AddDeviceToHistoryList(WGPktDevInfo m_DevInfo)
	{
		
	}
}
