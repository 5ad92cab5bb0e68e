/*
 * Finds devices on the local network, merges them with the saved device history into one list, and
 * lets the user connect to, wake or shut down a chosen entry. Pressing scan opens socket 5050,
 * registers this screen as its observer and starts discovery, with a timer as a fallback that
 * closes the progress dialog. update() receives the finish notice and fills the list. A long click
 * opens a function menu. Wake-on-LAN sends a magic packet on one worker thread and probes the
 * device on another until it answers, the user cancels or time runs out. The long-clicked position
 * and the probe IP are shared between the UI callbacks and these threads.
 */
package com.teltario.wifi.go.nfc;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.sbinlibs.common.CommonFunc;
import com.teltario.sbinlibs.dialog.CDialogFactory;
import com.teltario.sbinlibs.dialog.CDialogResultBase;
import com.teltario.sbinlibs.network.NetworkHelp;
import com.teltario.sbinlibs.socket.NIOSocket.NIODiscoverIPInfo;
import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.sbinlibs.thread.ThreadCtrlBase;
import com.teltario.sbinlibs.timer.TimerControl;
import com.teltario.wifi.go.main.combobox.cbxInfo;
import com.teltario.wifi.go.main.combobox.cbxNormal;
import com.teltario.wifi.go.main.devHistoryMgr;
import com.teltario.wifi.go.main.dialog.dlgConnect;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.listItem.DevListView;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.socket.WGSktCollection;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.LinkedList;
import java.util.Observable;

public class ConnectLanActivity extends ConnectTabActivityBase implements dlgConnect.DevConnectListener{
	
	/**
	 * Self-reference for the Runnables in EndCheckWOL, where a plain this would mean the Runnable
	 * rather than the activity.
	 */
	protected ConnectLanActivity m_This = null;
	
	private repeateTextButton btnScan = null;
	private repeateTextButton btnAdd = null;
	private devHistoryMgr m_devHistoryMgr = null;
	private dlgConnect dlgConnect = null;
	private TimerControl m_StopScanTimer = null;
	/**
	 * Trigger type for the stop-scan timer, so Trigger can tell this timer apart from triggers it
	 * passes to the base class.
	 */
	private int iIDStopScanTmr = 119;
	
	protected final static int iTHID_CHECK_WOL = 0x7001;
	protected ThreadCtrlBase mTH_CheckWOL = null;//it's responsible for checking WOL is success or not
	protected String strCheckWOLIP = "";//There are one checking IP address at most at anytime
	protected int iCheckTimeout = 3 * 60 * 1000; //3min
	protected int iCheckInterval = 5 * 1000; //5sec
	/**
	 * Set when wake-on-LAN is chosen; ThreadRun measures the timeout from this moment.
	 */
	protected long lCheckBeginTime = 0;
	
	protected final static int iTHID_DO_WOL = 0x7002;
	protected ThreadCtrlBase mTH_DoWOL = null;
	/**
	 * The IP and MAC of the device to wake; they are filled in before StartDoWOL, and the worker
	 * thread reads them.
	 */
	protected String strWOLMac = "";
	protected String strWOLIP = "";
	
	protected WGPktDevInfo m_ShutdownDevInfo = null;
	
	/**
	 * Stays -1 until the first long click; the function menu and the shutdown confirmation both
	 * use it later to find their device.
	 */
	private int iDevLongClickPos = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_This = this;
		setContentView(R.layout.activity_connect_lan);
    	
		btnScan = (repeateTextButton) findViewById(R.id.connectlan_btnScan);
		btnScan.setTextAlign( Paint.Align.LEFT);
		// Converts dp offsets to pixels with rounding: at density 2.0, 45 gives (int)90.5 = 90,
		// while -5 gives (int)-9.5 = -9, because the cast truncates toward zero.
		int iTextShiftX = (int) (45 * dm.density + 0.5f);
		int iTextShiftY = (int) (-5 * dm.density + 0.5f);
		btnScan.setTextShift(iTextShiftX, iTextShiftY);
		
		btnScan.setOnClickListener(this);
		btnAdd = (repeateTextButton) findViewById(R.id.connectlan_btnAdd);
		btnAdd.setTextAlign( Paint.Align.LEFT);
		btnAdd.setTextShift(iTextShiftX, iTextShiftY);
		btnAdd.setOnClickListener(this);
		listDevice = (DevListView) findViewById(R.id.connectlan_listDevice);
		listDevice.setDevSelectedListener(this);
		listDevice.setDevLongClickListener(this);

		m_devHistoryMgr = new devHistoryMgr();
		m_devHistoryMgr.LoadList();
		m_StopScanTimer = new TimerControl();
		m_StopScanTimer.SetTriggerType(iIDStopScanTmr);
		m_StopScanTimer.setTriggerListener(this);
		// If the finish notice never arrives, this timer fires Trigger with iIDStopScanTmr, which
		// hides the scan progress dialog.
		m_StopScanTimer.SetFirstDelaySec(30000);
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonFunc.setActivity(this, 17);
		globalVariable.getInstance().SetConnectMethod(globalVariable.CONNECT_METHOD_LOCAL);
		// Only the first resume after a normal start scans by itself; clearing the flag stops a
		// rescan on every return. Later resumes leave the screen if sharing has completed.
		if(bIsNormalStart){
			onClick(btnScan);
			bIsNormalStart = false;
		} else {
			if(globalVariable.getInstance().GetShareCompletion()){
				onBackPressed();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d(globalVariable.getInstance().GetLogTag(), "[ConnectLanActivity.java] onBackPressed");
		// The open-share flag is cleared after the base class has handled the back press.
		globalVariable.getInstance().SetOpenShare(false);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// The probe thread must not outlive the visible screen; the history is also written out
		// here.
		StopCheckWOL();
		m_devHistoryMgr.SaveToList();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnScan) {
			// The list is emptied first, because update() appends found and history entries
			// without checking what is already shown.
			listDevice.ClearAllItems();
			NIODiscoverIPInfo m_DiscoverInfo = new NIODiscoverIPInfo(5070, "WiFi GO! Server Key Identify", "WiFi GO! Client Key Identify");
			// Socket 5050 is created and this screen is registered as its observer before
			// discovery begins, so the finish notice reaches update(). The dialog and the fallback
			// timer start only if BeginFindDevice returns true.
			WGSktCollection.getInstance().CreateSkt(5050, 64 * 1024);
			WGSktCollection.getInstance().AddObserver(5050, this);
			if (WGSktCollection.getInstance().BeginFindDevice(5050, m_DiscoverInfo) == true) {
				ShowProgressDialog(8194, getResources().getString(R.string.main_find_device), false, 0);
				if (m_StopScanTimer != null) {
					m_StopScanTimer.StartTimer();
				}
			}
		}else if (v == btnAdd) {
			dlgConnect = new dlgConnect(this);
			dlgConnect.setDevConnectListener(this);
			dlgConnect.show();
		}
	}
	
	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult) {
		super.OnDialogNotify(m_dialogResult);
		// Dialog 8195 is the wake-on-LAN wait. On cancel, the probe IP is emptied so a pass
		// already running skips its connect, and the thread is stopped. Dialog 4105 is the
		// shutdown confirmation; OK connects to the long-clicked device with the shutdown type.
		if (m_dialogResult.iIdentify == 8195 && m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL) {
			strCheckWOLIP = "";
			StopCheckWOL();
		}
		else if (m_dialogResult.iIdentify == 4105 && m_dialogResult.btResult == CDialogResultBase.RESULT_OK) {
			WGPktDevInfo m_DevInfo = listDevice.GetItem(iDevLongClickPos);
			if (m_DevInfo != null) {
				String strIP = String.valueOf(m_DevInfo.wszIP, 0, m_DevInfo.iIPLen);
				DoConnect(strIP, CONNECT_TYPE_SHUTDOWN);
			}
		}
	}
	
	@Override
	public void OnDevConnect(String strIP) {
		DoConnect(strIP, CONNECT_TYPE_NORMAL);
	}

	@Override
	public void OnDevSelected(AdapterView<?> parent, View view, int position, long id) {
		WGPktDevInfo m_DevInfo = listDevice.GetItem(position);
		// A tap connects only while the connect method is still the local one that onResume set.
		if (m_DevInfo != null && globalVariable.getInstance().GetConnectMethod() == globalVariable.CONNECT_METHOD_LOCAL) {
			String strIP = String.valueOf(m_DevInfo.wszIP, 0, m_DevInfo.iIPLen);
			DoConnect(strIP, CONNECT_TYPE_NORMAL);
		}
	}

	@Override
	public void OnDevLongClick(AdapterView<?> parent, View view, int position, long id){
			// The position is stored for the function menu and the later shutdown confirmation,
			// which both reopen the item by index.
			iDevLongClickPos = position;
			WGPktDevInfo m_DevInfo = listDevice.GetItem(iDevLongClickPos);
			ShowDevFuncDlg(m_DevInfo);
	}

	// //////////////////////////Device Functions
	private void ShowDevFuncDlg(WGPktDevInfo m_DevInfo) {
		// The menu gets three items in a fixed order: wake, shut down and delete.
		// OnCbxItemSelected matches the chosen item by its label text, not by position, so the
		// three strings must stay distinct.
		if (m_DevInfo != null) {
			cbxDevFuncs = new cbxNormal(this, getString(R.string.main_select_function));
			cbxDevFuncs.setCbxItemSelectedListener(this);
			cbxInfo m_Info3 = new cbxInfo();
			String strName3 = (String)getResources().getText(R.string.wake_on_lan); 
			m_Info3.wszName = strName3.toCharArray(); 
			m_Info3.iNameLen = strName3.length();		
	        
			cbxDevFuncs.AddItem(m_Info3);
	        
			cbxInfo m_Info4 = new cbxInfo();
			String strName4 = (String)getResources().getText(R.string.shut_down); 
			m_Info4.wszName = strName4.toCharArray(); 
			m_Info4.iNameLen = strName4.length();		
	        
			cbxDevFuncs.AddItem(m_Info4);
	        
			cbxInfo m_Info5 = new cbxInfo();
			String strName5 = (String)getResources().getText(R.string.main_delete); 
			m_Info5.wszName = strName5.toCharArray(); 
			m_Info5.iNameLen = strName5.length();		
	        
			cbxDevFuncs.AddItem(m_Info5);
	        
			cbxDevFuncs.showDlg();
		}
	}
	
	@Override
	public void OnCbxItemSelected(cbxNormal m_Cbx, cbxInfo m_cbxInfo, int iPos) {
		if (m_Cbx == cbxDevFuncs) {
			// The position is checked again because a rescan may have cleared or shortened the
			// list while the menu was open.
			if (iDevLongClickPos >= 0 && iDevLongClickPos < listDevice.getItemNum()) {
				WGPktDevInfo m_DevInfo = listDevice.GetItem(iDevLongClickPos);
				if (m_DevInfo != null) {
					String strName = String.valueOf(m_cbxInfo.wszName, 0, m_cbxInfo.iNameLen);
					String strWOL = getString(R.string.wake_on_lan);
					String strShutdown = getString(R.string.shut_down);
					String strDelete = getString(R.string.main_delete);
					if (strName.compareTo(strWOL) == 0) {
						// The packet target and the probe IP are taken from the same device. The
						// probe IP and begin time are set before StartCheckWOL, so the first pass
						// measures the timeout from this selection.
						strWOLIP = String.valueOf(m_DevInfo.wszIP, 0, m_DevInfo.iIPLen);
						strWOLMac = String.valueOf(m_DevInfo.wszMac, 0, m_DevInfo.iMacLen);
						StartDoWOL();
						strCheckWOLIP = String.valueOf(m_DevInfo.wszIP, 0, m_DevInfo.iIPLen);
						lCheckBeginTime = (new Date()).getTime();
						ShowProgressDialog(8195, getString(R.string.media_please_wait), true, 1);
						StartCheckWOL();
					}
					else if (strName.compareTo(strShutdown) == 0) {
						// Nothing is sent here; the shutdown connect happens only when dialog 4105
						// returns OK in OnDialogNotify.
						CDialogFactory m_DlgFactory = new CDialogFactory(this);
						m_DlgFactory.CreateMsgDialog(this, 4105, getString(R.string.main_warning), 
								getString(R.string.ask_for_shutdown), 
								2).show();
					}
					else if (strName.compareTo(strDelete) == 0) {
						// The device is removed from the history and the history is saved before
						// the entry leaves the view, so the next scan will not bring it back as a
						// history entry.
						m_devHistoryMgr.DeleteFromList(m_DevInfo);
						m_devHistoryMgr.SaveToList();
						listDevice.RemoveItem(m_DevInfo);
					}
				}
			}
		}
		
	}

	/////////////////////////Trigger////////////////////////////	
	@Override 
	public void Trigger(int iType, int iValue) { 
		// The fallback fired. The timer is stopped so it cannot fire again, and the dialog is
		// hidden. Every other trigger type goes to the base class.
		if (iType == iIDStopScanTmr) {
			m_StopScanTimer.StopTimer();
			HideProgressDialog();
		}
		else 
			super.Trigger(iType, iValue);
	}

	/////////////////////////Observer 	
	@Override	
	public void update(Observable o, Object arg) {
		super.update(o, arg);
		// This cast assumes every notification from the observed socket is an NIONotifyInfo.
		NIONotifyInfo m_Notify = (NIONotifyInfo) arg;
		if (m_Notify.btNotifyType == 0) {
			if (m_Notify.btNotifyCode == NIONotifyInfo.RESULT_FIND_DEVICES_FINISH) {
				Log.d(globalVariable.getInstance().GetLogTag(), "[ConnectLanActivity.java] RESULT_FIND_DEVICES_FINISH");
				LinkedList<Object> listDevs = WGSktCollection.getInstance().GetDevList(5050);

				for (int i = 0; i < listDevs.size(); i++) {
					WGPktDevInfo m_DevInfoInSearch = (WGPktDevInfo) listDevs.get(i);
					Log.d(globalVariable.getInstance().GetLogTag(), "[ConnectLanActivity.java] Search 0" + String.valueOf(m_DevInfoInSearch.wszDevName, 0, m_DevInfoInSearch.iDevNameLen)+ "(" + String.valueOf(m_DevInfoInSearch.wszIP, 0, m_DevInfoInSearch.iIPLen) + ")");
				}
				// Each history entry is copied, so setting the flag does not change the stored
				// history. ucReserve[1] starts at 0 and becomes 1 when IsTheSame matches a found
				// device. Example: history A, B and scan results B, C give A(0), B(1), then C(1)
				// from the loop below.
				LinkedList<WGPktDevInfo> listDevHistory = m_devHistoryMgr.GetDevList();

				if (listDevHistory != null) {
					for (int i = 0; i < listDevHistory.size(); i++) {
						WGPktDevInfo m_DevInfoInList = listDevHistory.get(i);
						Log.d(globalVariable.getInstance().GetLogTag(), "[ConnectLanActivity.java] Search History"+ String.valueOf(m_DevInfoInList.wszDevName, 0, m_DevInfoInList.iDevNameLen)+ "(" + String.valueOf(m_DevInfoInList.wszIP, 0, m_DevInfoInList.iIPLen) + ")");
						WGPktDevInfo m_DevInfo = new WGPktDevInfo();
						m_DevInfo.copy(m_DevInfoInList);
						m_DevInfo.ucReserve[1] = 0;
						if (listDevs != null) {
							for (int iIdx = 0; iIdx < listDevs.size(); iIdx++) {
								WGPktDevInfo m_DevInfoInSearch = (WGPktDevInfo) listDevs.get(iIdx);
								if (m_DevInfo.IsTheSame(m_DevInfoInSearch)) {
									Log.d(globalVariable.getInstance().GetLogTag(), "[ConnectLanActivity.java] Search 1"+ String.valueOf(m_DevInfo.wszDevName, 0, m_DevInfo.iDevNameLen)+ "(" + String.valueOf(m_DevInfo.wszIP, 0, m_DevInfo.iIPLen) + ")");
									m_DevInfo.ucReserve[1] = 1;
									break;
								}
							}
						}
						listDevice.AddItem(m_DevInfo);
					}
				}
				// Found devices that are not in the history (IsDevInList below 0) are added after
				// the history entries, always flagged 1.
				if (listDevs != null) {
					for (int i = 0; i < listDevs.size(); i++) {
						WGPktDevInfo m_DevInfoInSearch = (WGPktDevInfo) listDevs.get(i);
						if (m_devHistoryMgr.IsDevInList(m_DevInfoInSearch) < 0) {
							WGPktDevInfo m_DevInfo = new WGPktDevInfo();
							m_DevInfo.copy(m_DevInfoInSearch);
							Log.d(globalVariable.getInstance().GetLogTag(), "[ConnectLanActivity.java] Search 2"+ String.valueOf(m_DevInfo.wszDevName, 0, m_DevInfo.iDevNameLen)+ "(" + String.valueOf(m_DevInfo.wszIP, 0, m_DevInfo.iIPLen) + ")");
							m_DevInfo.ucReserve[1] = 1;
							listDevice.AddItem(m_DevInfo);
						}
					}
				}
				// The scan finished normally, so the timer is stopped and the fallback cannot hide
				// a later dialog.
				if (m_StopScanTimer != null) {
					m_StopScanTimer.StopTimer();
				}
				HideProgressDialog();
			}
		} else if (m_Notify.btNotifyType == 1) {
			WGPktHeader m_PktHdr = new WGPktHeader();
			m_PktHdr.Deserialize(m_Notify.pbtData);
		}
	}
	/////////////////////////Threads
	@Override
	public void ThreadRun(int iID) {
		super.ThreadRun(iID);
		// Runs on the worker thread. Timeout is tested against the elapsed time plus one interval,
		// so it ends at 175 s of real time. Example: after 176 s, 5000 + 176000 = 181000, which is
		// at least 180000.
		if (iID == iTHID_CHECK_WOL) {//it's responsible for checking WOL is success or not
			long lCurTime = (new Date()).getTime();
			long lTimeGap = iCheckInterval + lCurTime - lCheckBeginTime;
			Log.d(globalVariable.getInstance().GetLogTag(), "iTHID_CHECK_WOL_TIME :" + lTimeGap);
			if (lTimeGap >= iCheckTimeout) {
				Log.d(globalVariable.getInstance().GetLogTag(), "[ConnectLanActivity.java] iTHID_CHECK_WOL : Timeout");
				EndCheckWOL(getString(R.string.wol_check_timeout));
				CommonFunc.getInstance().sleep(iCheckInterval);
			}
			else {
				// The wait comes before the probe, which gives the woken device time to come up.
				CommonFunc.getInstance().sleep(iCheckInterval);
				try {
					Log.d(globalVariable.getInstance().GetLogTag(), "iTHID_CHECK_WOL : " + strCheckWOLIP);
					// An empty IP means the wait dialog was cancelled, so this pass does no probe.
					if (strCheckWOLIP.compareTo("") != 0) {
						InetAddress m_ServerAddr = InetAddress.getByName(strCheckWOLIP);
						SocketChannel m_SktChannel = SocketChannel.open();
						// Reaching port 5050 within one check interval counts as the woken device
						// being back. An unresolvable address or a refused or timed-out connect
						// throws, and the catch below only logs it, so no result dialog is shown
						// in that pass. The channel is closed either way.
						try {
							m_SktChannel.socket().connect(new InetSocketAddress(m_ServerAddr, 5050), iCheckInterval);
						} finally {
							if (m_SktChannel != null && m_SktChannel.isOpen() == true) {
								m_SktChannel.close();
							}
						}
						Log.d(globalVariable.getInstance().GetLogTag(), "iTHID_CHECK_WOL : Success");
						// On success the result dialog is shown, then the thread waits one
						// interval. The rescan is posted to the UI thread because onClick changes
						// views.
						EndCheckWOL(getString(R.string.wol_check_success));
						CommonFunc.getInstance().sleep(iCheckInterval);
						
						runOnUiThread(new Runnable() {
							public void run() {
								onClick(btnScan);
							}
						});
					}
				} 
				catch (Exception e) { 
					Log.e("Wi-Fi GO Log", "iTHID_CHECK_WOL : Failed");
					e.printStackTrace();
				} 
			}
		}
		else if (iID == iTHID_DO_WOL) {
			// Sends the magic packet once to the chosen IP and MAC; the third argument is 80.
			NetworkHelp.getInstance().SendMagicPacket(strWOLIP, strWOLMac, 80);
		}
	}	
	
	@Override
	protected void AddDeviceToHistoryList(WGPktDevInfo m_DevInfo) {
		if (m_DevInfo != null) {
			// The history is saved at once, so the added device survives even if the screen is
			// never paused.
			m_devHistoryMgr.AddToList(m_DevInfo);
			m_devHistoryMgr.SaveToList();
		}
	}	
	
	//////////////////////General Functions	
	@Override
	protected void GotoMenu() {
		Intent intentMenu 		= new Intent(this, MenuActivity.class);
		if (intentMenu != null) {
			// MenuActivity gets the current NFC function value under the extra key "OpenFunc".
			int iOpenFunc = globalVariable.getInstance().GetNfcFuncOpen();
			intentMenu.putExtra("OpenFunc", iOpenFunc);
			startActivity(intentMenu);
		}
	}	

	
	//////////////////////Custom Functions	
	private void StartCheckWOL() {
		// The previous probe thread is stopped first, so only one check runs at a time, which
		// matches the single strCheckWOLIP.
		StopCheckWOL();
		mTH_CheckWOL = new ThreadCtrlBase(iTHID_CHECK_WOL, this, false);
		mTH_CheckWOL.startThread();
	}
	
	private void StopCheckWOL() {
		if (mTH_CheckWOL != null) {
			mTH_CheckWOL.stopThread();
			// The field is cleared after stopping, so further stop calls do nothing.
			mTH_CheckWOL = null;
		}
	}	
	
	private void EndCheckWOL(final String strMsg) {		
		// This is called from the probe thread; it stops the thread and posts the dialog work to
		// the UI thread.
		StopCheckWOL();
		runOnUiThread(new Runnable() {
			public void run() {
				HideProgressDialog();
				CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
				m_DlgFactory.CreateMsgDialog(m_This, 4106, m_This.getString(R.string.main_warning), 
						strMsg, 
						1).show();
			}
		});
	}	
	
	private void StartDoWOL() {
		// A new thread object is made for each wake request, and it reads strWOLIP and strWOLMac
		// as they are set at that moment.
		mTH_DoWOL = new ThreadCtrlBase(iTHID_DO_WOL, this, true);
		mTH_DoWOL.startThread();
	}	
}
