/*
 * Keeps one TCP link to the PC for keyboard and mouse packets, run by three worker threads that
 * each call back into ThreadRun with their own ID. Connect resets the state and starts the connect
 * thread. On success that thread opens the streams, reports success through SendToMainProc, then
 * starts the send and receive threads. Each frame or link failure the receive thread sees is
 * posted to the main looper, and Notify stamps it with iPort. A new Connect or Destroy closes the
 * socket, which makes a blocked connect or read throw; a thread that has already been stopped
 * doesn't report that throw.
 */
package com.teltario.wifi.go.wi_keyboard_mouse.socket;

import android.os.Handler;
import android.os.Looper;

import com.teltario.sbinlibs.socket.CNotifyInfo;
import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.sbinlibs.socket.NIOSocket.NIOPktHeader;
import com.teltario.sbinlibs.thread.ThreadCtrlBase;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import lib.com.asus.socket.SocketBase;

/**
 * Singleton TCP transport to the PC's keyboard/mouse port, the Wi-Fi sibling of BTSocket. Packets
 * come already framed and are written as they are, without waiting for replies; no keep-alive is
 * sent. What the PC sends (replies, 20224) reaches the observers as data (type 1), the link ending
 * as code 18. Notifications carry iPort, the port connected to.
 */
public class KMWiFiSocket extends SocketBase {
	//singleton pattern codes
	private static KMWiFiSocket m_instanceKM = null;

	private KMWiFiSocket() {
		super();
		// The ID passed here is what ThreadRun switches on to run the connect step.
		m_ConnectThread = new ThreadCtrlBase(iConnectThreadID, this, true);
	}

	public synchronized static KMWiFiSocket getInstance() {
		if (m_instanceKM == null) {
			m_instanceKM = new KMWiFiSocket();
		}
		return m_instanceKM;
	}

	/**
	 * Clears the singleton and closes the link; a connect still under way ends without a notify.
	 */
	public void Destroy() {
		if (m_instanceKM != null) {
			m_instanceKM = null;
			m_ConnectThread.stopThread();
			m_ConnectThread = null;
		}
		super.Destroy();
		deleteObservers();
	}

	//Attribute
	private String strIP = "";
	private int iPort = 0;
	/**
	 * Every Connect replaces this with a new unconnected Socket, so IsSocketReady is true from the
	 * Connect call on, before the connect has finished.
	 */
	private Socket socket = null;

	public void CloseSocket() {
		super.CloseSocket();
		try {
			if (socket != null) {
				// Closing makes a connect or read blocked on this socket throw at once.
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean IsSocketReady() {
		return socket != null;
	}

	/**
	 * Starts the connect thread; the outcome comes later as notify code 17 or 18.
	 */
	@Override
	public int Connect(String strAddress, int iPortIn) {
		// The old threads and socket go first, so nothing from the previous link reaches the new
		// one.
		StopRoutineThread();
		CloseSocket();
		strIP = strAddress;
		iPort = iPortIn;
		socket = new Socket();
		m_ConnectThread.startThread();
		// Always this value; a refused or unreachable address shows up only later, as the failure
		// notify.
		return RESULT_CONNECT_SUCCESS;
	}

	/**
	 * The send thread, and the alive thread's slot as the reader: no keep-alives are sent.
	 */
	@Override
	public void StartRoutineThread() {
		m_SendThread.startThread();
		m_AliveThread.startThread();
	}

	/**
	 * Every notification passed here must be an NIONotifyInfo, or the cast throws.
	 */
	@Override
	protected synchronized void Notify(Object data) {
		((NIONotifyInfo) data).iPort = iPort;
		super.Notify(data);
	}

	@Override
	public void ThreadRun(int iID) {
		switch (iID) {
		case iConnectThreadID:
			// Kept locally, since Destroy may clear the field while this thread runs.
			ThreadCtrlBase m_Thread = m_ConnectThread;
			// Both fields are copied first, so a Connect that replaces them mid-way can't redirect
			// this pass.
			Socket skt = socket;
			if (m_Thread == null)
				break;
			try {
				// No timeout is given, so this blocks until the system gives up or the socket is
				// closed.
				skt.connect(new InetSocketAddress(strIP, iPort));
				// False when Destroy or a new Connect stopped the thread during the connect; then
				// nothing is reported.
				if (m_Thread.IsThreadRun()) {
					// Turns off Nagle's algorithm so small input packets leave at once.
					skt.setTcpNoDelay(true);
					out = skt.getOutputStream();
					is = skt.getInputStream();
					// Success is reported before the send and receive threads start.
					SendToMainProc(RESULT_CONNECT_SUCCESS, 0, m_Thread);
					StartRoutineThread();
				}
			} catch (Exception e) {
				if (m_Thread.IsThreadRun()) {
					CloseSocketData();
					SendToMainProc(RESULT_CONNECT_FAILED, 0, m_Thread);
				}
			}
			break;

		case iAliveThreadID:
			// Reads one frame (NIO header, then the packet) for the observers, on the main looper.
			ThreadCtrlBase m_Recv = m_AliveThread;
			InputStream in = is;
			// There is nothing to read until the connect step has set is.
			if (m_Recv == null || in == null)
				break;
			final NIONotifyInfo m_Notify = new NIONotifyInfo();
			try {
				DataInputStream din = new DataInputStream(in);
				byte[] pbtHeader = new byte[NIOPktHeader.iHeaderSize];
				din.readFully(pbtHeader);
				NIOPktHeader m_PktHdr = new NIOPktHeader();
				m_PktHdr.Deserialize(pbtHeader);
				// The header's iDataLen sizes the payload; 0 gives an empty frame.
				m_Notify.pbtData = new byte[m_PktHdr.iDataLen];
				din.readFully(m_Notify.pbtData);
				m_Notify.btNotifyType = 1;
			} catch (Exception e) {
				// Closed here (Destroy, a new Connect): nothing to tell.
				if (!m_Recv.IsThreadRun())
					break;
				// Stopped so the dead stream isn't read again.
				m_Recv.stopThread();
				m_Notify.btNotifyType = 0;
				m_Notify.btNotifyCode = RESULT_CONNECT_FAILED;
			}
			// Observers therefore always run on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Notify(m_Notify);
				}
			});
			break;

		case iSendThreadID:
			ThreadCtrlBase m_Send = m_SendThread;
			CNotifyInfo m_PacketSend = new CNotifyInfo();
			// When CtrlPacket yields no packet, the thread sleeps 10 ms before the next pass.
			if (m_Send == null || !CtrlPacket(PACKET_TYPE_REMOVE, m_PacketSend)) {
				if (m_Send != null)
					m_Send.sleep(10);
				break;
			}
			// Up to iCmdRetryTimes writes; another one only after a failed write.
			for (int i = 0; i < m_PacketSend.iCmdRetryTimes; i++) {
				try {
					out.write(m_PacketSend.pbt_CmdData, 0, m_PacketSend.iCmdDataLength);
					out.flush();
					break;
				} catch (Exception e) {
					// After the last failed try the packet is dropped, with no notify.
					m_Send.sleep(m_PacketSend.iCmdRetryInterval);
				}
			}
			break;
		}
	}
}
