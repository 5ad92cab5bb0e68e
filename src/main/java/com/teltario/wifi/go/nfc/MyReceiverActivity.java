/*
 * Runs the receiver screen of a remote-desktop session and relays its settings to the sender over
 * the remote-desktop port of WGSktCollection. onCreate subscribes this activity to that port,
 * reads the sender IP from the intent and sets the extend-desk button from two static flags.
 * onReceiverReady then starts a worker that waits 2000 ms and connects to that IP on the UI
 * thread. Screen switches, video quality and resolution changes are saved in configBank and sent
 * as WGPktHeader commands. The subscription ends through onBackPressed, through an onPause not
 * caused by settings or Back, or when the port delivers command 20224.
 */
package com.teltario.wifi.go.nfc;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.teltario.sbinlibs.common.CommonFunc;
import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.sbinlibs.thread.ThreadCtrlBase;
import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.packet.WGPktHeaderEx;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.telverel.receiver.Receiver;

import java.util.Observable;
import java.util.Observer;

public class MyReceiverActivity extends Receiver implements Observer, ThreadCtrlBase.ThreadRunListener{
	/**
	 * Thread ID given to ThreadCtrlBase in onReceiverReady and matched in ThreadRun, where any
	 * other ID does nothing.
	 */
	protected static final int iTH_ConnectSender 	= 1;
	/**
	 * Event codes handed to OnReceiverEventListener; this class itself sends READY,
	 * BEFORE_DESTROY, DESTROY and OUT_OF_MEMORY.
	 */
	public static final int RECEIVER_START_PLAY_IMAGE = 1;
	public static final int RECEIVER_STOP_PLAY_IMAGE = 2;
	public static final int RECEIVER_BACK_PRESSED = 3;
	public static final int RECEIVER_DESTROY = 4;
	public static final int RECEIVER_BEFORE_DESTROY = 5;
	public static final int RECEIVER_READY = 6;
	public static final int RECEIVER_LOGIN = 7;
	public static final int RECEIVER_LOGOUT = 8;
	public static final int RECEIVER_INIT_FAILED = 9;
	public static final int RECEIVER_OUT_OF_MEMORY = 10;
	
	private DisplayMetrics dm = new DisplayMetrics();

	protected ThreadCtrlBase mTH_ConnectSender = null;
	private String strSenderIP = "";
	/**
	 * Static, so one listener serves every instance and must be set before the events occur; each
	 * send is skipped while it is null.
	 */
	private static OnReceiverEventListener m_ReceiverEventListener = null;
	private boolean bIsSettingStart = false;
	private boolean bIsBackPressed = false;
	/**
	 * Static so they can be set before the activity exists and read in onCreate; switchScreen
	 * flips bIsExtendedDesk, so the mode carries over to the next instance.
	 */
	private static boolean bIsExtendedDesk = false;
	private static boolean bIsSupportExtendedDesk = false;
	public interface OnReceiverEventListener{
		public void OnReceiverEvent(int eventType);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WGSktCollection.getInstance().AddObserver(WGSktCollection.getInstance().iRemoteDesktopPort, this);
		Log.d(globalVariable.getInstance().GetLogTag(), "[MyReceiverActivity.java] On Create");
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A missing extra leaves null here, and ThreadRun later passes that value to
		// connectSenderByIP as it is.
		strSenderIP = getIntent().getStringExtra("SenderIP");
		if (bIsSupportExtendedDesk==false)
			hideExtendDeskButton();
		else
			showExtendDeskButton();
			
		if (bIsExtendedDesk==true)
			exDeskButtonHover();
		else
			exDeskButtonHoverCancel();
	}
	public static void setOnReceiverEventListener(OnReceiverEventListener listener){
		m_ReceiverEventListener = listener;
	}
	public static void setExtendedDesk(boolean bValue){
		bIsExtendedDesk = bValue;
	}
	public static void setSupportExtendedDesk(boolean bValue){
		bIsSupportExtendedDesk = bValue;
	}

	@Override
	public void ThreadRun(int iID) {
		// Runs on the worker thread, so the 2000 ms sleep delays only the worker; the connect is
		// posted to the UI thread.
		if (iID==MyReceiverActivity.iTH_ConnectSender){
			CommonFunc.getInstance().sleep(2000);
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					connectSenderByIP(strSenderIP);
				}
			});
		}
	}
	/**
	 * The listener hears READY before the base class handles readiness, and the connect worker
	 * starts only after both.
	 */
	public void onReceiverReady(){
		if (m_ReceiverEventListener!=null)
			m_ReceiverEventListener.OnReceiverEvent(RECEIVER_READY);
		
		super.onReceiverReady();

		mTH_ConnectSender = new ThreadCtrlBase(MyReceiverActivity.iTH_ConnectSender, this, true);
		mTH_ConnectSender.startThread();
	}
	
	public boolean onLogin(int inputType, int osType, int appType,int nPrimaryKey, int Sender_SDK){
		Log.d(globalVariable.getInstance().GetLogTag(), "[MyReceiverActivity.java] on Login");
		return super.onLogin(inputType, osType, appType, nPrimaryKey, Sender_SDK);
	}
	
	public void onLogout(int nPrimaryKey){
		Log.d(globalVariable.getInstance().GetLogTag(), "[MyReceiverActivity.java] on Logout");
		super.onLogout(nPrimaryKey);
	}
	public void onReceiverInitFail(){
		Log.d(globalVariable.getInstance().GetLogTag(), "[MyReceiverActivity.java] on Receiver Init Fail");
		super.onReceiverInitFail();
	}
	public void switchScreen(){
		Log.d(globalVariable.getInstance().GetLogTag(), "[MyReceiverActivity.java] Receiver::swtichScreen isExtend = " + bIsExtendedDesk);
		// Each call flips the mode. Leaving extended mode sends reserve byte 0 and clears the
		// hover; entering it sends byte 1 and sets the hover. The new mode is stored in configBank
		// before command 2052 is sent.
		WGPktHeader m_Header = new WGPktHeader();
		m_Header.nCmdID = 2052;
		if (bIsExtendedDesk==true){			
			m_Header.ucReserve[0] = 0;
			exDeskButtonHoverCancel();
			bIsExtendedDesk = false;		
		}
		else{
			m_Header.ucReserve[0] = 1;		
			exDeskButtonHover();
			bIsExtendedDesk = true;
		}
		configBank.getInstance().setIsExtendedScreen(bIsExtendedDesk);
		byte[] pbtCmd = m_Header.serialize();
		WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iRemoteDesktopPort, pbtCmd.length, pbtCmd);
		super.switchScreen();
	}
	public void onConfigurationChanged (Configuration newConfig) {   
		super.onConfigurationChanged(newConfig);
		Log.d(globalVariable.getInstance().GetLogTag(), "[MyReceiverActivity.java] onConfigurationChanged");
	} 
	@Override
	public void onVideoQualityChange(int progress){
		Log.d(globalVariable.getInstance().GetLogTag(), "[MyReceiverActivity.java] onVideoQualityChange :"+progress);
		configBank.getInstance().setRDesktopVideoQuality(progress);
		WGPktHeader m_Header = new WGPktHeader();
		m_Header.nCmdID = 2053;
		m_Header.iResult = progress;
		
		byte[] pbtCmd = m_Header.serialize();
		WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iRemoteDesktopPort, pbtCmd.length, pbtCmd);
	}
	@Override
	public void onAnnounceWidthHeightChange(int progress, int width, int height){
		Log.d(globalVariable.getInstance().GetLogTag(), "[MyReceiverActivity.java] onAnnounceWidthHeightChange progress:"+progress+", width:"+width+", height:"+height);
		configBank.getInstance().setRDesktopResolutionStep(progress);
		configBank.getInstance().setRDesktopResolutionW(width);
		configBank.getInstance().setRDesktopResolutionH(height);
		WGPktHeader m_Header = new WGPktHeader();
		// Example: width 1920 and height 1080 give 1920*65536 + 1080 = 125830200; a height of
		// 65536 or more would spill into the width bits.
		m_Header.nCmdID = 2054;
		// width in the upper 16 bits, height in the lower 16 bits
		m_Header.iResult = (width << 16) + height;
		
		byte[] pbtCmd = m_Header.serialize();
		WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iRemoteDesktopPort, pbtCmd.length, pbtCmd);
	}	
	
    public void onResume() {
    	Log.d(globalVariable.getInstance().GetLogTag(), "[MyReceiverActivity.java] on Resume");
    	super.onResume();
    	// Both flags are cleared on each resume, so only a settings start or a Back press since
    	// the last resume keeps onPause from disconnecting.
    	bIsSettingStart=false;
    	bIsBackPressed=false;
    	CommonFunc.setActivity(this, 112);
    }
	public void onBeforeDestroy(int mes) {
		if (m_ReceiverEventListener!=null)
		{	
			// Code 10 reports out of memory, then calls the base back handling directly, so this
			// class's onBackPressed with its unsubscribe and disconnect does not run. Code 0
			// reports the coming destroy. The base onBeforeDestroy runs in every case.
			if (mes==10){
				m_ReceiverEventListener.OnReceiverEvent(RECEIVER_OUT_OF_MEMORY);
				super.onBackPressed();
			}
			else if (mes==0)
				m_ReceiverEventListener.OnReceiverEvent(RECEIVER_BEFORE_DESTROY);
		}
		super.onBeforeDestroy(mes);
	}
	
	protected void ForceFreeResource(){
        System.gc();
	}
    public void onDestroy() {
    	if (m_ReceiverEventListener!=null)
    		m_ReceiverEventListener.OnReceiverEvent(RECEIVER_DESTROY);
    	super.onDestroy();
    }
    public void onSettingStart(){
    	Log.d(globalVariable.getInstance().GetLogTag(), "[MyReceiverActivity.java] on Setting Start");
    	bIsSettingStart = true;
    }
    public void onBackPressed(){
    	// Setting the flag first keeps the following onPause from unsubscribing and disconnecting
    	// a second time.
    	bIsBackPressed = true;
    	WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iRemoteDesktopPort, this);
    	WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iRemoteDesktopPort);
    	Log.d(globalVariable.getInstance().GetLogTag(), "[MyReceiverActivity.java] on Back Pressed");
    	super.onBackPressed();
    }
    public void onStop(){
    	Log.d(globalVariable.getInstance().GetLogTag(), "[MyReceiverActivity.java] on Stop");
    	super.onStop();
    	if (bIsSettingStart==false)
    	{
    	}
    }
	public void onPause() {
		Log.d(globalVariable.getInstance().GetLogTag(), "[MyReceiverActivity.java] on Pause");
		super.onPause();
		// Any other pause, such as leaving the app, unsubscribes, disconnects and finishes the
		// screen.
		if (bIsSettingStart==false && bIsBackPressed==false)
		{
			WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iRemoteDesktopPort, this);
			WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iRemoteDesktopPort);
			finish();
		}
    }
	@Override
	public void update(Observable o, Object arg) {
		// Only notify type 1 is parsed, as a WGPktHeaderEx. Command 20224 ends the session the
		// same way as a Back press; other commands and types are ignored.
		NIONotifyInfo m_Notify = (NIONotifyInfo)arg;
        if( m_Notify.btNotifyType==1 ) {
        	WGPktHeaderEx m_PktHdrEx = new WGPktHeaderEx();
        	m_PktHdrEx.Deserialize( m_Notify.pbtData );
        	if( m_PktHdrEx.iCmdID == 20224 ) {
            	onBackPressed();            	
            } else {
            }
        } else {
        	
        }		
	}
}
