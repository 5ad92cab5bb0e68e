/*
 * Runs a request/response byte link. Callers queue commands with CtrlPacket, and a send thread
 * takes them one at a time, writes each one, reads one reply, checks its XOR checksum and hands it
 * to the main looper. There ConnectedHandler wraps results in CNotifyInfo for Observers. A
 * keep-alive thread queues a fixed alive packet, counts it and sleeps 10 seconds. Every received
 * reply resets the count, and a count of three reports a disconnect. Subclasses supply the
 * streams, IsSocketReady, Connect and the connect thread.
 */
package lib.com.asus.socket;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Observable;

import com.teltario.sbinlibs.socket.CNotifyInfo;
import com.teltario.sbinlibs.thread.ThreadCtrlBase;

public class SocketBase extends Observable implements ThreadCtrlBase.ThreadRunListener{
	
	/**
	 * Runs on the main looper; msg.arg1 carries the result code that SendToMainProc posted.
	 */
	protected class ConnectedHandler extends Handler {
		public ConnectedHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			try {
				// Connect results become a CNotifyInfo with type 0 and the code as btNotifyCode.
				// After notifying, the handler sets bIsFinishProcCmd and calls WaitAndNotify(2, 0)
				// on the connect thread, pairing with the WaitAndNotify(1, 10000) in
				// SendToMainProc.
				if (msg.arg1 == RESULT_CONNECT_SUCCESS || msg.arg1 == RESULT_CONNECT_FAILED) {
						Log.d("[Lib_Android]", "[SocketBase.java] connect start success.");
		    			CNotifyInfo m_NotifyInfo = new CNotifyInfo();
		    			m_NotifyInfo.btNotifyType = 0;
		    			m_NotifyInfo.btNotifyCode = (byte) msg.arg1;
						Log.d("[Lib_Android]", "[SocketBase.java] begin notify.");
						Notify(m_NotifyInfo);
						Log.d("[Lib_Android]", "[SocketBase.java] end notify.");
						bIsFinishProcCmd = true;
						m_ConnectThread.WaitAndNotify(2, 0);
				} else if (msg.arg1 == RESULT_RECV_COMMAND) {
					// A reply whose first two bytes equal btAliveGroup and btAliveFunc and whose
					// byte 10 is 0 leads to DoDisconnected, with arg1 rewritten so observers
					// receive RESULT_DISCONNECTED.
					if (m_PacketAck.pbt_CmdData[0] == btAliveGroup &&
					    m_PacketAck.pbt_CmdData[1] == btAliveFunc &&
										m_PacketAck.pbt_CmdData[10] == 0x00) {
						msg.arg1 = SocketBase.RESULT_DISCONNECTED;
						DoDisconnected(msg);
					}
					// Any received reply resets the keep-alive counter to 0, so the alive thread
					// starts counting missed replies again.
					CtrlAliveFlag(ACTION_WRITE, 0);
					Notify(m_PacketAck);
					bIsFinishProcCmd = true;
					m_SendThread.WaitAndNotify(2, 0);
				}
				else if (msg.arg1 == RESULT_DISCONNECTED) {
						DoDisconnected(msg);
				}	
				
			} catch (Exception e) {
			}
		
		}
	}
	//public constants
	public final static byte RESULT_CONNECT_SUCCESS 	= 17;
	public final static byte RESULT_CONNECT_FAILED   	= 18;
	public final static byte RESULT_RECV_COMMAND	 	= 19;
	public final static byte RESULT_DISCONNECTED     	= 20;
	public final static byte PACKET_TYPE_INSERT         = 1;
	public final static byte PACKET_TYPE_REMOVE         = 2;
	
	/**
	 * The ACTION_* values select CtrlAliveFlag's operation; only ACTION_READ returns the counter,
	 * the others return 0.
	 */
	public final static int ACTION_READ = 1;
	public final static int ACTION_WRITE = 2;
	public final static int ACTION_PLUS_ONE = 3;
	public final static int SEND_NORMAL = 1;
	public final static int SEND_TILL_FINISH = 2;
	//protected final static
	protected final static int  iSendThreadID 					   = 0x1001;
	protected final static int  iAliveThreadID 					   = 0x1002;
	protected final static int  iConnectThreadID  			   = 0x1003;

	protected static final int  iMsgWhat          				   = 15; 
	//protected member
	
	protected InputStream      is      =null; 
	protected OutputStream     out     =null;	
	
	/**
	 * Holds the latest reply; built by the send thread and read by the main-thread handler, and
	 * replaced on each read.
	 */
	CNotifyInfo  m_PacketAck =null;
	/**
	 * SendToMainProc clears it and the handler sets it, so a worker whose message was already
	 * handled skips its wait.
	 */
	private boolean bIsFinishProcCmd = false;
	Activity   m_MainActivity=null;
	/**
	 * FIFO of outgoing commands; CtrlPacket and StopRoutineThread are synchronized on this object,
	 * and both touch it.
	 */
	LinkedList<CNotifyInfo> listPacket =new LinkedList<CNotifyInfo>();
	protected ThreadCtrlBase m_SendThread;
	protected ThreadCtrlBase m_ConnectThread;
	protected ThreadCtrlBase m_AliveThread;
    //public method
	protected SocketBase() {
		Log.d("Lib_Android", "[SocketBase.java] construct socket base");
		m_SendThread = new ThreadCtrlBase(iSendThreadID, this, false);
		m_AliveThread = new ThreadCtrlBase(iAliveThreadID, this, false);
	}
	
	/**
	 * Streams and routine threads are shut down before observers are told, using msg.arg1 as the
	 * notification code.
	 */
	public void DoDisconnected(Message msg) {
		this.CloseSocketData();
		CNotifyInfo m_NotifyInfo = new CNotifyInfo();
		m_NotifyInfo.btNotifyType = 0;
		m_NotifyInfo.btNotifyCode = (byte) msg.arg1;
		Notify(m_NotifyInfo);
		bIsFinishProcCmd = true;
		m_AliveThread.WaitAndNotify(2, 0);
	}
	/*
	 * Function name：Destroy()
	 * Function：delete class for onDestroy call
	 */
	public void Destroy(){
		CloseSocketData();
		m_SendThread = null;
		m_AliveThread = null;
	}
	
	/**
	 * Resets the keep-alive counter first, so a new connection starts with zero missed replies.
	 */
	public void StartRoutineThread(){
		CtrlAliveFlag(ACTION_WRITE, 0);
		m_SendThread.startThread();
		m_AliveThread.startThread();
	}
	
	/**
	 * The queue is cleared once the threads are stopped, so that packets meant for the old
	 * connection are never sent on a new one.
	 */
	public synchronized void StopRoutineThread(){
		m_SendThread.stopThread();
		m_AliveThread.stopThread();
		listPacket.clear();
	}
	
	public void StopConnectThread() {
		m_ConnectThread.stopThread();
	}
	/*
	 * Function name：CloseSocketData()
	 * Function：stop socket 
	 */
	public void CloseSocketData() {
		StopRoutineThread();	
		CloseSocket();		 
	}
	/**
	 * Subclasses override this to close their own socket as well, calling this version first.
	 */
	protected void CloseSocket(){	
        try {
            if (is !=null){
            	is.close();
            	is=null;
            }
            if (out !=null){
            	out.close();
            	out=null;
            }            
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
	}
	/*
	 * Function name：SetMainActivity()
	 * Function：Set General Activity for class 
	 * Parameter for Input：Activity m_Activity     
	 */
	public void SetMainActivity(Activity m_Activity){
		m_MainActivity=m_Activity;
	}
	/*
	 * Function name：Connect()
	 * Function：Connect to the given address, for overload call
	 * others：for overload call
	 */
	public int Connect(String strAddress, int iPort){
		// Always reports success here; subclasses replace it with a real connection attempt.
		return RESULT_CONNECT_SUCCESS;
	
	}
	public boolean IsSocketReady() {
		return true;
	}	
	/*
	 * Function name：CtrlPacket()
	 * Function：insert into list or get from list
	 * Parameter for Input：iCtrlType=PACKET_TYPE_INSERT is insert into list, PACKET_TYPE_REMOVE is get from list; 
	 * Parameter for Input：CNotifyInfo m_NotifyInfo, send packet information  
	 * others：insert must assign iCmdRetryTimes
	 */
	
	public synchronized boolean  CtrlPacket(int iCtrlType, CNotifyInfo m_NotifyInfo){
		// Returns false when the socket is not ready, when an insert has no data, or when a
		// removal finds the queue empty. Removal copies the head into the caller's object through
		// AssignNotifyInfo instead of returning it. An unknown iCtrlType returns true and does
		// nothing.
		boolean bFlag=false;	
		if (!IsSocketReady()) {
			return bFlag;
		}
		bFlag=true;
		switch (iCtrlType) {
		case PACKET_TYPE_INSERT:
			if (m_NotifyInfo.iCmdDataLength >0 && m_NotifyInfo.pbt_CmdData !=null){
				
				listPacket.addLast(m_NotifyInfo);
			}
			else
				bFlag=false;
			break;
		case PACKET_TYPE_REMOVE:
			if (listPacket.size()>0){
				m_NotifyInfo.AssignNotifyInfo(listPacket.removeFirst(), 0);
			}
			else
				bFlag=false;
			break;		
		default:
			break;
		}			
		return bFlag;	
	}	
	 /*
	  * Function name：ThreadRun()
	  * Function：implementation of listener of interface ThreadRunListener
	  * Parameter for I/O：iID : thread ID
	  * all caller: implementation of interface ThreadRunListener
	  * all method:WaitAndNotify() of ThreadCtrlBase 
	  */
	@Override
	public void ThreadRun(int iID) {
		
		switch (iID) {
		//---------------------------------------------------Thread (Send Packet (Polling))------------------------------------------------
		case iSendThreadID:   
			
			//SendCmd
			CNotifyInfo m_PacketSend=new CNotifyInfo();			
			
			// With an empty queue the call pauses 10 ms and returns, so the send thread polls
			// instead of blocking.
			if (CtrlPacket(PACKET_TYPE_REMOVE, m_PacketSend) == false) {
				if (m_SendThread != null) {
					m_SendThread.sleep(10);								
				}				
				break;
			}
			// Each attempt writes the whole command and makes one read of up to 512 bytes. A reply
			// that passes checkSum goes to the main thread and ends the attempts. Otherwise the
			// thread waits 100 ms and tries again, up to iCmdRetryTimes attempts. With a count of
			// 0 the packet is taken off the queue and never sent.
			for (int i=0;i<m_PacketSend.iCmdRetryTimes;i++) {
				LogNotifyInfo(m_PacketSend);
				try {
					Log.d("Lib_Android", "[SocketBase.java] begin send...");
					out.write(m_PacketSend.pbt_CmdData);
					final int iMsgMaxSize = 512; 
					byte[] bytes = new byte[iMsgMaxSize];
					// At end of stream read returns -1; the copy below then throws, and the
					// exception is caught, so the attempt counts as failed.
					int len = is.read(bytes, 0, iMsgMaxSize);
					m_PacketAck=new CNotifyInfo();	
					m_PacketAck.AssignNotifyInfo(m_PacketSend, len);
					m_PacketAck.btNotifyCode  =RESULT_RECV_COMMAND;
					System.arraycopy(bytes, 0, m_PacketAck.pbt_CmdData, 0, len);
					if (checkSum(m_PacketAck.pbt_CmdData))
					{
						SendToMainProc(RESULT_RECV_COMMAND, 0, m_SendThread);  		
						//break main processing
						Log.d("Lib_Android", "[SocketBase.java] end send...");
						break;
					}
				} catch (Exception e) {
					Log.d("Lib_Android", "[SocketBase.java] end send with error...");
				}
				if (m_SendThread != null) {
					m_SendThread.sleep(100);
				}
						
			}		
			
					
									
			break;
			
		//---------------------------------------------------Thread (Alive (Polling))------------------------------------------------
		case iAliveThreadID:   
			
			//SendCmd
			CNotifyInfo m_NotifyInfo=new CNotifyInfo();
			// The alive command gets a single attempt.
			m_NotifyInfo.iCmdRetryTimes =1;
			m_NotifyInfo.iCmdRetryInterval =1000;

			CPacketInfoNormal m_AlivePacket=new CPacketInfoNormal();
		  // btAliveGroup and btAliveFunc are the same values the handler checks replies against.
		  m_AlivePacket.ucGroupID =btAliveGroup;
		  m_AlivePacket.ucFunctionID =btAliveFunc;
		  m_AlivePacket.nDataLength =2;
		  m_AlivePacket.nCmdCode =1;
		  m_NotifyInfo.SetCmdData(m_AlivePacket.serialize());
		  CtrlPacket(PACKET_TYPE_INSERT, m_NotifyInfo); 
		  // The counter is raised before it is read. With no replies, three cycles read 1, 2 and
		  // 3, and the third posts RESULT_DISCONNECTED. A reply in between resets the counter
		  // through the handler.
		  CtrlAliveFlag(ACTION_PLUS_ONE, 0);
		  
		  int iAliveCount = CtrlAliveFlag(ACTION_READ, 0);
		  if (iAliveCount >= 3) {
				SendToMainProc(RESULT_DISCONNECTED, 0, m_AliveThread);  	
		  }
				
			if (m_AliveThread != null) {
				m_AliveThread.sleep(10000);
			}			
									
			break;
			
							
		}	
	}
	
	private static final byte btAliveGroup = (byte)0xAF;
	private static final byte btAliveFunc = (byte)0x01;
	private int iAliveFlag = 0;
	/**
	 * Synchronized so that the alive thread's increment and the main thread's reset cannot
	 * interleave.
	 */
	private synchronized int CtrlAliveFlag(int iType, int iValue) {

		int iReturn = 0;
		if (iType == ACTION_READ) {
			iReturn = iAliveFlag;
		} else if (iType == ACTION_WRITE) {
			iAliveFlag = iValue;
		} else if (iType == ACTION_PLUS_ONE) {
			iAliveFlag++;
		}
		return iReturn;
	}
    // notify obj to Observer
    // notify obj must be CNotifyInfo
	protected synchronized void Notify(Object data){
		 setChanged();
		 Log.d("Lib_Android", "[SocketBase.java] begin notifyObservers.");
		 notifyObservers(data);
		 Log.d("Lib_Android", "[SocketBase.java] end notifyObservers.");
	}
   /*
	* Function name：LogNotifyInfo()
	* Function：show byte Array to log    
	* Parameter for Input：CNotifyInfo m_NotifyInfo       
	* others：show byte Array to log   
	*/
	public synchronized void LogNotifyInfo(CNotifyInfo m_NotifyInfo){
		// Prints the retry settings and the command bytes in hex.
		String strNotifyInfo="Type:"+Integer.toHexString(m_NotifyInfo.btNotifyType & 0xff)+" ; Code:"+Integer.toHexString(m_NotifyInfo.btNotifyCode & 0xff)+" ; ";    		
		strNotifyInfo=strNotifyInfo+"Times:"+m_NotifyInfo.iCmdRetryTimes+" ; "+"Interval:"+m_NotifyInfo.iCmdRetryInterval;		
		String strNotifyCmd="Length:"+m_NotifyInfo.iCmdDataLength+" ; ";
		
    if (m_NotifyInfo.iCmdDataLength >0){
    	for (int i=0;i<m_NotifyInfo.iCmdDataLength;i++){
    		strNotifyCmd=strNotifyCmd+Integer.toHexString(m_NotifyInfo.pbt_CmdData[i] & 0xff)+",";
    	}
    }
    
    Log.d("[Lib_Android]", "[SocketBase.java]"+strNotifyInfo+strNotifyCmd);	
	}
/*
 * Function name：checkSum()
 * Function：Confirmation of checksum  
 * Parameter for Output：boolean true if successful
 */
protected boolean checkSum(byte[] data){
	// Accepts data whose last byte equals the XOR of all earlier bytes; arrays of length 0 or 1
	// fail. A packet from MakeCheckSum or constructCmd passes. For example, AF 01 AE 00 gives
	// AF^01^AE = 00, which matches the last byte.
	boolean bFlag=false;
	if (data.length >1){
		byte byCheckResult=data[0];
		for (int i=1;i<data.length-1;i++){
			byCheckResult ^= data[i];
		}
		if (data[data.length-1]==byCheckResult)
			bFlag=true;
	}	
	return bFlag;
}
/*
 * Function name：sleep()
 * Function：simple sleep function    
 * Parameter for Input：int time    
 * others：simple sleep function  
 */
protected void sleep(int time){
	try {
		Thread.sleep(time);
	} catch (Exception e) {
	}
}
/**
 * Creates a handler on the main looper for each call and posts arg1 and arg2. Unless the handler
 * has already set bIsFinishProcCmd, it then calls WaitAndNotify(1, 10000) on the given thread. A
 * null thread skips that call.
 */
protected void SendToMainProc(int iArg1, int iArg2, ThreadCtrlBase m_Thread) {
		
	bIsFinishProcCmd = false;
	ConnectedHandler h = new ConnectedHandler(Looper.getMainLooper());
	// get a message object from msg pool
	Message m = h.obtainMessage(iMsgWhat, iArg1, iArg2, "");
	h.sendMessage(m);
    
	if (bIsFinishProcCmd == false && m_Thread != null) {
		m_Thread.WaitAndNotify(1, 10000);					
	}	
	
}
/**
 * Construct a comma command.
 * 
 * @param btGroup
 * 		Group index.
 * @param btFunc
 * 		Function index.
 * @param reserve
 * 		Reserved character array.
 * @param cmd
 * 		Content of the command.
 * @return
 * 		Return a comma command.
 */
public byte[] constructCmd(byte btGroup, byte btFunc, byte[] reserve, byte[] cmd) {
	int iReserveLength = reserve.length;
	int iCmdLength = cmd.length;
	byte byCheckResult;
	
	// Layout is group, function, reserve bytes, a two-byte command length, the command, an XOR
	// byte and a zero byte. For example, 6 reserve bytes and a 2-byte command give 14 bytes, with
	// the length bytes 02 00 at indices 8 and 9.
	byte[] data = new byte[6 + iReserveLength + iCmdLength];
	data[0] = btGroup;
	data[1] = btFunc;
	System.arraycopy(reserve, 0, data, 2, iReserveLength);
	// The length is stored low byte first; only its low 16 bits are kept.
	data[2 + iReserveLength] = (byte) (iCmdLength & 0xFF);
	data[3 + iReserveLength] = (byte) (iCmdLength >> 8);
	System.arraycopy(cmd, 0, data, 4 + iReserveLength, iCmdLength);			
	byCheckResult = data[0];
	for (int i = 1; i < data.length - 2; i++){
		byCheckResult ^= data[i];
	}
	data[data.length-2] = byCheckResult;
	data[data.length-1] = 0x00;
	
	return data;
}

/**
 * Construct a number command.
 * 
 * @param btGroup
 * 		Group index.
 * @param btFunc
 * 		Function index.
 * @param btIdentify
 * 		Identification byte.
 * @param pi_num
 * 		The seting integer.
 * @return
 * 		Return a comma command.
 */
public byte[] constructNumberCmd(byte btGroup, byte btFunc, byte btIdentify, int[] pi_num) {
	byte byCheckResult;
	// The low three bits of btIdentify give the bytes per number. Each number is stored as its
	// magnitude, low byte first, with its sign in the top bit of its last byte. For example, with
	// 2 bytes per number, -5 becomes 05 00 and then 05 80.
	int iNumLength = btIdentify & 0x07;
	int iCmdLength = iNumLength * pi_num.length;
	byte[] cmd = new byte[iCmdLength];
	int iCurNum;
	int iCurAbsNum;
	int iCurBasePos;
	
	for (int i = 0; i < pi_num.length; i++) {
		iCurNum = pi_num[i];
		iCurAbsNum = Math.abs(iCurNum);
		iCurBasePos = i * iNumLength;
		for (int j = 0; j < iNumLength; j++) {
			cmd[iCurBasePos + j] = (byte) ((iCurAbsNum >> (j * 8)) & 0xFF);
		}
		
		if (iCurNum < 0) {
			cmd[iNumLength-1+iCurBasePos] = (byte) (cmd[iNumLength-1+iCurBasePos] | (byte) 0x80);
		}	
	}

	// Layout is group, function, one byte holding 1 plus the number bytes, btIdentify, the numbers
	// and a final XOR byte, with no zero byte after it. For example, one 2-byte number gives 7
	// bytes, with 3 at index 2.
	byte[] data = new byte[5 + iCmdLength];
	data[0] = btGroup;
	data[1] = btFunc;
	data[2] = (byte) ((1 + iCmdLength) & 0xFF);
	data[3] = btIdentify;
	System.arraycopy(cmd, 0, data, 4, iCmdLength);			
	byCheckResult = data[0];
	for (int i = 1; i < data.length - 1; i++){
		byCheckResult ^= data[i];
	}
	data[data.length-1] = byCheckResult;
	
	return data;
}

	public class ObjINT {
		public int iValue = 0;
	}

}
