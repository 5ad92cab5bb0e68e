/*
 * Drives a relay session through login, device listing, connect, disconnect and logout. It does
 * this by calling static RelayInterface methods and receiving their results through the
 * onAuthListener callbacks. Each public request checks iCurStatus, stores the request in iCurJob
 * and starts the first step. The callbacks then either start the next step or report to
 * relayHelpListener through MakeResult, which picks the listener method from iCurJob. Initialize
 * must run first so that RelayInterface sends its callbacks to this object. Only one job is held
 * at a time, so a new request replaces the stored job.
 */
package com.teltario.wifi.go.relay;

import android.content.Context;
import android.util.Log;

import com.teltario.wifi.go.main.globalVariable.globalVariable;

import java.util.ArrayList;
import java.util.List;

import lib.relay.DevListInfo;
import lib.relay.RelayInterface;
import lib.relay.onAuthListener;

public class relayHelp implements onAuthListener
{	
	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	protected static relayHelp m_instance = null;
	protected relayHelpListener m_relayHelpListener = null;
	
	private Context m_Context = null;
	/**
	 * Device given to the last accepted Connect; RelayMakeCall reads it, including when the call
	 * is placed only after a hang-up completes.
	 */
	private DevListInfo m_CurDev = null;
	
	public final static int RELAYRES_SUCCESS = 0;
	public final static int RELAYRES_FAILED = 1;
	
	public final static int RELAYJOB_NONE = 0;
	public final static int RELAYJOB_LOGIN = 1;
	public final static int RELAYJOB_CONNECT = 2;
	public final static int RELAYJOB_LOGOUT = 3;
	public final static int RELAYJOB_GETDEVICES = 4;
	public final static int RELAYJOB_DISCONNECT = 5;
	
	/**
	 * Request in flight; MakeResult uses it to choose which listener method to call, then resets
	 * it to RELAYJOB_NONE.
	 */
	private int iCurJob = RELAYJOB_NONE;
	/**
	 * Changed by successful callbacks, or directly through SetCurStatus.
	 */
	private int iCurStatus = RELAYSTATUS_LOGOUT;
	
	public final static int RELAYSTATUS_LOGOUT = 0;
    public final static int RELAYSTATUS_LOGIN = 1;
    public final static int RELAYSTATUS_CONNECT = 2;
    public final static int RELAYSTATUS_REFRESH_DEVICE = 3;
		
	protected relayHelp()
	{
	}
	
	/**
	 * Binds RelayInterface to the context and registers this object as its auth listener; without
	 * it no callback reaches this class.
	 */
	public void Initialize(Context context)
	{
		m_Context = context;
		new RelayInterface();
		RelayInterface.SetInterface(m_Context);
		RelayInterface.m_onAuthListener = this;
	}
	
    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized relayHelp getInstance()
	{
		if(m_instance == null)
		{
			m_instance = new relayHelp();			
	    }
		
		return m_instance;
	}
    
    public void SetRelayHelpListener(relayHelpListener RelayHelpListener)
    {
    	m_relayHelpListener = RelayHelpListener;
    }
       
    /**
     * Allowed only from RELAYSTATUS_LOGOUT; authentication runs first, GetAuthFinished then starts
     * RelayInit, and CBInit reports the result. In any other state OnRelayLogin(RELAYRES_FAILED)
     * is sent at once.
     */
    public void Login(String strID, String strPW)
    {
    	Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-Login] ID:" + strID);

    	if(GetCurStatus() == RELAYSTATUS_LOGOUT)
    	{
    		SetCurJob(RELAYJOB_LOGIN);
        	GetRelaySAuth(strID, strPW);	
        }
    	else
    	{    		
    		Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-login] already login");
    		if(m_relayHelpListener != null)
				m_relayHelpListener.OnRelayLogin(RELAYRES_FAILED);
    	}    		    	
    }

    /**
     * Allowed while logged in or connected, with the list arriving through ListProfileFinished;
     * otherwise the listener gets an empty list rather than a failure code.
     */
    public void GetDevices()
    {
    	Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-GetDevices]");

    	 if((GetCurStatus() == RELAYSTATUS_LOGIN) || (GetCurStatus() == RELAYSTATUS_CONNECT))
    	 {
    		SetCurJob(RELAYJOB_GETDEVICES);
        	ListProfile();
    	 }
    	 else
    	 {    		 
    		 Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-ListProfile] Please login first");  		 
    		 if(m_relayHelpListener != null)
    		 {
    			 m_relayHelpListener.OnRelayGetDevices(new ArrayList<DevListInfo>());
    		 }
    	 }     	 
    }
    
    /**
     * Needs a non-null device and a logged-in or connected state. When already connected it hangs
     * up first, and CBHangUp sees RELAYJOB_CONNECT and places the new call, so switching devices
     * takes two callbacks.
     */
    public void Connect(DevListInfo DeviceItem)
    {    	
    	boolean bGetDev = false;
    	if( DeviceItem != null)
    		bGetDev = true;
    	
    	if( (bGetDev) && ((GetCurStatus() == RELAYSTATUS_LOGIN) || (GetCurStatus() == RELAYSTATUS_CONNECT)) )
    	{
    		Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-Connect] " + 
        							    			"DeviceName:" + DeviceItem.DEVICE_NAME);

    		SetCurJob(RELAYJOB_CONNECT);
    		m_CurDev = DeviceItem;   
    		if (GetCurStatus() == RELAYSTATUS_CONNECT)
                RelayHangUp();
            else
                RelayMakeCall();  		    		
    	}
    	else
    	{
    		Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-Connect] Failed to connect.");
    		if(m_relayHelpListener != null)
				m_relayHelpListener.OnRelayConnect(RELAYRES_FAILED);
    	}

    }
    
    /**
     * When not connected, success is reported at once because there is nothing to close.
     */
    public void Disconnect()
    {
   	 	Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-Disconnect]");

    	if(GetCurStatus() == RELAYSTATUS_CONNECT)
	    {
    		SetCurJob(RELAYJOB_DISCONNECT);
    		RelayHangUp();
	    }
        else
	    {
        	Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-Disconnect] not connect yet");
        	if(m_relayHelpListener != null)
    			m_relayHelpListener.OnRelayDisconnect(RELAYRES_SUCCESS);
	    }
    }
    
    /**
     * When connected the chain is hang-up, CBHangUp, RelayDeInit, CBDeInit, LogoutRelayS, then
     * LogoutFinished; when only logged in it starts at RelayDeInit.
     */
    public void Logout()
    {
    	Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-Logout]");
    	if((GetCurStatus() == RELAYSTATUS_LOGIN) || (GetCurStatus() == RELAYSTATUS_CONNECT))
    	{
    		SetCurJob(RELAYJOB_LOGOUT);
	    	if(GetCurStatus() == RELAYSTATUS_CONNECT)
	            RelayHangUp();
	        else if(GetCurStatus() == RELAYSTATUS_LOGIN)
	        	RelayDeInit();    		
    	}
        else
        {
        	Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-Logout] not login yet");
        	if(m_relayHelpListener != null)
    			m_relayHelpListener.OnRelayLogout(RELAYRES_SUCCESS);
        }    	
    }

    private void GetRelaySAuth(String strID, String strPW)
    {
        Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-GetRelaySAuth] ID:" + strID);
        RelayInterface.GetRelaySAuth(strID, strPW);
    }

    private void RelayInit()
    {
        Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-RelayInit]");
        
        // Two rows with the same eight port strings; iPortNum matches the row length.
        String[][] port = new String[2][8];             
        port[0] = new String[]{"5050", "5066", "5067", "5069", "16120", "16121", "16122", "7777"};
        port[1] = new String[]{"5050", "5066", "5067", "5069", "16120", "16121", "16122", "7777"};                
        int iPortNum = 8;
        RelayInterface.RelayInit(port, iPortNum);
    }
    
    private void ListProfile()
    {
        Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-ListProfile]");
        RelayInterface.ListProfile();
    }
    
    private void RelayMakeCall()
    {
    	if (m_CurDev != null)
    	{    		
    		// The call is placed with no port table and a count of zero.
    		String[][] port = null;
            int iPortNum = 0;
            RelayInterface.RelayMakeCall("WiFi GO", m_CurDev.DEVICE_ID, port, iPortNum);
    	}        
    }
    
    private void RelayHangUp()
    {
    	Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-RelayHangUp]");
        RelayInterface.RelayHangUp();
    }
    
    private void RelayDeInit()
    {
    	Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-RelayDeInit]");
        RelayInterface.RelayDeInit();
    }
    
    private void LogoutRelayS()
    {
    	Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-LogoutRelayS]");
        RelayInterface.LogoutRelayS();
    }
    
    /**
     * Jobs other than login, connect, disconnect and logout call no listener method but still
     * clear the job; with no listener set the job is left as it is.
     */
    private void MakeResult(int iResult)
    {
    	if(m_relayHelpListener != null)
    	{
    		if(GetCurJob() == RELAYJOB_LOGIN)
    			m_relayHelpListener.OnRelayLogin(iResult);
    		else if(GetCurJob() == RELAYJOB_CONNECT)
    			m_relayHelpListener.OnRelayConnect(iResult);
    		else if(GetCurJob() == RELAYJOB_DISCONNECT)
    			m_relayHelpListener.OnRelayDisconnect(iResult);
    		else if(GetCurJob() == RELAYJOB_LOGOUT)
    			m_relayHelpListener.OnRelayLogout(iResult);    		    		       	
    		
    		SetCurJob(RELAYJOB_NONE);
    	}		
    }
    
    /**
     * true gives RELAYRES_SUCCESS (0), false gives RELAYRES_FAILED (1).
     */
    private int GetResultCode(boolean bValue)
    {
    	int iRetResult = RELAYRES_FAILED;
    	if(bValue)
    		iRetResult = RELAYRES_SUCCESS;
    	
    	return iRetResult;
    }
    
    private void SetCurJob(int iValue)
    {
    	iCurJob  = iValue;
    }
    
    private int GetCurJob()
    {
    	return iCurJob;
    }
    
    /**
     * Public, so outside code can set the state without going through the callbacks.
     */
    public void SetCurStatus(int iValue)
    {
    	iCurStatus = iValue;
    }
    
    private int GetCurStatus()
    {
    	return iCurStatus;
    }
    
    // callback of onAuthListener
	@Override
	public void CBClientSocket(String sCBString)
	{
	}
	
	// callback of onAuthListener
	@Override
	public void GetAuthFinished(boolean bValue)
	{
		// On success login continues with RelayInit and is reported only after CBInit; on failure
		// OnRelayLogin receives RELAYRES_FAILED, because the job is still RELAYJOB_LOGIN.
		Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-GetAuthFinished] Result:" + bValue);
		
		if(bValue)
			RelayInit();
		else
			MakeResult(GetResultCode(bValue));		
	}

	@Override
	public void CBInit(boolean b)
	{
		Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-CBInit] Result:" + b);
		
		// The state becomes logged in only on success, before the result is reported.
		if(b)
			SetCurStatus(RELAYSTATUS_LOGIN);
		
		MakeResult(GetResultCode(b));
	}

	@Override
	public void ListProfileFinished(List<DevListInfo> relay_list)
	{
    	// Passes the list through unchanged; the job is cleared only when a listener is set.
    	if(m_relayHelpListener != null)
    	{
    		m_relayHelpListener.OnRelayGetDevices(relay_list);    		    		       			

    		SetCurJob(RELAYJOB_NONE);
    	}		
	}

	@Override
	public void LogoutFinished(boolean b)
	{
		Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-LogoutFinished] Result:" + b);
		
		// Last step of the logout chain; the state returns to RELAYSTATUS_LOGOUT only here.
		if(b)
			SetCurStatus(RELAYSTATUS_LOGOUT);
		
		MakeResult(GetResultCode(b));
	}

	@Override
	public void CBMakeCall(boolean b) 
	{
		Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-CBMakeCall] Result:" + b);
		// Reached both for a first connect and for a reconnect after the hang-up started by
		// Connect.
		if(b)
			SetCurStatus(RELAYSTATUS_CONNECT);
		
		MakeResult(GetResultCode(b));
	}

	@Override
	public void CBHangUp(boolean b)
	{
		Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-CBHangUp] Result:" + b);
		
		// A successful hang-up drops the state to logged in, and the job then decides the next
		// step. A failed hang-up reports failure to the job that started it; for example, a logout
		// gives OnRelayLogout(1).
		if(b)
		{
			SetCurStatus(RELAYSTATUS_LOGIN);
			
			if(GetCurJob() == RELAYJOB_CONNECT)
	            RelayMakeCall();
	        else if(GetCurJob() == RELAYJOB_DISCONNECT)
	        	MakeResult(GetResultCode(b));
	        else if(GetCurJob() == RELAYJOB_LOGOUT)
	        	RelayDeInit();
		}
		else
			MakeResult(GetResultCode(b));
	}

	@Override
	public void CBDeInit(boolean b)
	{
		Log.d(globalVariable.getInstance().GetLogTag(), "[relayHelp-CBDeInit] Result:" + b);
		
		// The state stays unchanged until LogoutFinished.
		if(b)
            LogoutRelayS();
		else
			MakeResult(GetResultCode(b));
	}
	
	/**
	 * Each int result is RELAYRES_SUCCESS or RELAYRES_FAILED.
	 */
	public interface relayHelpListener
	{
		void OnRelayLogin(int iResult);
		void OnRelayGetDevices(List<DevListInfo> listDevice);
		void OnRelayConnect(int iResult);
		void OnRelayLogout(int iResult);
		void OnRelayDisconnect(int iResult);
		
	}		
}
