/*
 * Provides one shared Bluetooth RFCOMM connection on top of SocketBase's send queue, keep-alive
 * polling and main-thread notification. Connect looks up the address among the adapter's bonded
 * devices. On a match it stops the routine threads, closes any old socket and starts the connect
 * thread. ThreadRun on that thread opens the socket, takes its streams and reports the outcome
 * through SendToMainProc, then starts the routine threads. ThreadRun depends on Connect having set
 * BTDevConnect first.
 */
package lib.com.asus.socket;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.util.Set;
import java.util.UUID;

import com.teltario.sbinlibs.thread.ThreadCtrlBase;

public class BTSocket extends SocketBase {
	//singleton pattern codes
	private static BTSocket m_instanceBT = null;
	/**
	 * Enables the adapter if it is off and snapshots the bonded devices. Enabling is asynchronous,
	 * so Connect takes a new snapshot before it matches the address.
	 */
	private BTSocket() {
		super();
    	m_ConnectThread = new ThreadCtrlBase(iConnectThreadID, this, true);
    	this.adapter = BluetoothAdapter.getDefaultAdapter();    	
    	if (!this.adapter.isEnabled()) {
    		this.adapter.enable();
    	}
    	RefreshBondedDevices();
	}
	public synchronized static BTSocket getInstance() {
	     if (m_instanceBT == null) {
	    	 m_instanceBT = new BTSocket();
	     }
	     return m_instanceBT;
	}
	/**
	 * Clearing the singleton lets a later getInstance build a fresh instance with a new connect
	 * thread; super.Destroy then stops the routine threads and closes the streams.
	 */
	public void Destroy() {	
		if (m_instanceBT != null) {			
			m_instanceBT = null;
			m_ConnectThread = null;
		}
		super.Destroy();			
	}
	//Attribute
	BluetoothDevice BTDevConnect = null;
	private BluetoothAdapter adapter;
	private Set<BluetoothDevice> btSet;		
    private BluetoothSocket socket = null;
    
    //public Method
	//overload method
	public void CloseSocket(){
		super.CloseSocket();
        try {
            if (socket!=null) {
            	socket.close();
            	socket=null;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }	
	}
	/**
	 * Ready as soon as ThreadRun has created the socket object; CtrlPacket refuses to queue
	 * packets until then.
	 */
	public boolean IsSocketReady() {
		if (socket != null) {
			return true;
		} else {
			return false;
		}
	}	
	public void RefreshBondedDevices(){
		btSet = this.adapter.getBondedDevices();
	}
	public Set<BluetoothDevice> QueryBondedDevices(){
		return btSet;
	}
	/**
	 * The success code returned here means only that the connect thread was started; the real
	 * outcome reaches observers later as RESULT_CONNECT_SUCCESS or RESULT_CONNECT_FAILED.
	 */
	@Override
	public int Connect(String strAddress, int iPort){
		Log.d("[Lib_Android]", "BTSocket.java"+strAddress);
		RefreshBondedDevices();
		BTDevConnect = null;
		for(BluetoothDevice d: btSet){
			if (d.getAddress().equals(strAddress)) {
				BTDevConnect = d;
				break;
			}
		}		
		int iReturn;
		
		if (BTDevConnect != null) {
			// The old routine threads and socket are torn down before the new attempt, so streams
			// from a previous link are never reused.
			StopRoutineThread();
			CloseSocket();
			m_ConnectThread.startThread();
			iReturn = RESULT_CONNECT_SUCCESS;
		} else {
			iReturn = RESULT_CONNECT_FAILED;
		}  
		return iReturn;
	}
	
	@Override
	public void ThreadRun(int iID) {
		super.ThreadRun(iID);
		switch (iID) {		
		case iConnectThreadID:
			try {  		
	            UUID uuid=UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
				Log.d("[Lib_Android]", "[BTSocket.java] get socket.");
	            socket = BTDevConnect.createRfcommSocketToServiceRecord(uuid);
	            Log.d("[Lib_Android]", "[BTSocket.java]"+BTDevConnect.getName().toString());
				Log.d("[Lib_Android]", "[BTSocket.java] connect...");
	            socket.connect();
				Log.d("[Lib_Android]", "[BTSocket.java] connect...finish");
	            // Checked after the blocking connect so that a stop requested in the meantime
	            // skips publishing streams and starting the routine threads.
	            if (m_ConnectThread.IsThreadRun()) {
			        	is = socket.getInputStream();
						Log.d("[Lib_Android]", "[BTSocket.java] get inputstream");
			            out = socket.getOutputStream();
						Log.d("[Lib_Android]", "[BTSocket.java] get outputstream");
						sleep(50);
			            SendToMainProc(RESULT_CONNECT_SUCCESS, 0, m_ConnectThread);
			            StartRoutineThread();	            	
	            }
	        } catch (Exception e) {
	        	// Failures are reported only while the thread is still meant to run, so a
	        	// deliberate stop that breaks connect() sends no failure notification.
	        	if (m_ConnectThread.IsThreadRun()) {
		        	e.printStackTrace();
		        	CloseSocketData();
		        	SendToMainProc(RESULT_CONNECT_FAILED, 0, m_ConnectThread);  
	        	}
	        }
			break;
		}
	}
}
