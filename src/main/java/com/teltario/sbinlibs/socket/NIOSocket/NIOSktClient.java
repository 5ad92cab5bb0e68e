/*
 * Four ThreadCtrlBase workers share the one ThreadRun entry, which dispatches on their IDs. The
 * receive worker connects, starts the send worker and reads frames; the send worker drains
 * m_Sends; the discover worker sends a probe and collects replies. Every result passes through
 * AddNotify into m_Notifys, and the notify worker moves each one to the main looper, so observers
 * run only on the main thread and in queue order. bDestroyed and the synchronized CloseSkt
 * coordinate shutdown with a connect that is still in progress.
 */
package com.teltario.sbinlibs.socket.NIOSocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.teltario.sbinlibs.thread.ThreadCtrlBase;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Observable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * TCP client to the PC on port iSktID; connect, send, receive and discovery run on worker threads,
 * and observers get NIONotifyInfo on the main looper (queue m_Notifys -> mTH_Notify -> ConnectedHandler).
 * TCP frames: NIOPktHeader (4 bytes, LE int32 payload length) then the payload; a longer payload
 * than SetMaxPktSize drops the link (18); a peer close gives 20, any other link error 18.
 * Discovery (UDP): one datagram to info.iPort holding strClientKey in UTF-16LE; each reply that
 * starts with strServerKey in UTF-16LE gives its remaining bytes to OnDiscoverReply; replies are
 * taken for 3 s. The target is 255.255.255.255 unless the system property
 * "sbinlibs.discover.address" names another address (tests set 127.0.0.1).
 */
public class NIOSktClient extends Observable implements ThreadCtrlBase.ThreadRunListener {

	/**
	 * On the main looper: what 15 with arg1 1 hands obj (a NIONotifyInfo) to the observers, unless
	 * this client was destroyed.
	 */
	public class ConnectedHandler extends Handler {
		public ConnectedHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == iMsgWhat && msg.arg1 == 1 && !bDestroyed) {
				// Observable notifies only after setChanged, and notifyObservers clears the flag
				// again.
				setChanged();
				notifyObservers(msg.obj);
			}
		}
	}

	/**
	 * FIFO of notifies: op 1 appends p[0], op 2 moves the head into p[0] (false when empty), op 3
	 * empties it.
	 */
	protected static class NotifyQueue {
		private LinkedList<NIONotifyInfo> listNotify = new LinkedList<NIONotifyInfo>();

		/**
		 * Synchronized because the receive and discover workers append while the notify worker
		 * removes. Op 3 ignores p, so Destroy passes null; any other op returns true and changes
		 * nothing.
		 */
		public synchronized boolean CtrlQueue(int iOp, NIONotifyInfo[] p) {
			if (iOp == 1) {
				listNotify.addLast(p[0]);
			} else if (iOp == 2) {
				if (listNotify.isEmpty())
					return false;
				p[0] = listNotify.removeFirst();
			} else if (iOp == 3) {
				listNotify.clear();
			}
			return true;
		}
	}

	private static final int iMsgWhat = 15;
	/**
	 * IDs given to ThreadCtrlBase and dispatched in ThreadRun; each must differ from the others.
	 */
	private static final int iTHID_Notify = 1;
	private static final int iTHID_Recv = 2;
	private static final int iTHID_Send = 3;
	private static final int iTHID_Discover = 4;
	private static final int iConnectTimeoutMs = 5000;
	private static final int iDiscoverTimeMs = 3000;

	// Devices found by the last BeginFindDevs; complete when notify 21 arrives.
	public LinkedList<Object> listDevs = new LinkedList<Object>();
	protected NotifyQueue m_Notifys = new NotifyQueue();
	protected ThreadCtrlBase mTH_Notify;
	private ThreadCtrlBase mTH_Recv;
	private ThreadCtrlBase mTH_Send;
	private ThreadCtrlBase mTH_Discover;

	private int iSktID = 0;
	private int iMaxPktSize = 64 * 1024;
	private String strConnectIP = "";
	/**
	 * Volatile because the receive worker writes it and other threads read it through GetSktIP.
	 */
	private volatile String strSktIP = "";
	/**
	 * Volatile because Destroy sets it on the caller's thread while the workers and the handler
	 * read it.
	 */
	private volatile boolean bDestroyed = false;
	/**
	 * Set and cleared only under this object's lock, in ConnectAndReceive and CloseSkt.
	 */
	private Socket m_Skt = null;
	private OutputStream m_Out = null;
	private NIODiscoverIPInfo m_DiscoverInfo = null;
	/**
	 * Unbounded: SendData only appends, and SendNext takes one frame per step.
	 */
	private LinkedBlockingQueue<byte[]> m_Sends = new LinkedBlockingQueue<byte[]>();

	public NIOSktClient() {
		mTH_Notify = new ThreadCtrlBase(iTHID_Notify, this, false);
		mTH_Recv = new ThreadCtrlBase(iTHID_Recv, this, true);
		mTH_Send = new ThreadCtrlBase(iTHID_Send, this, false);
		mTH_Discover = new ThreadCtrlBase(iTHID_Discover, this, true);
	}

	/**
	 * Largest payload accepted from the PC, in bytes.
	 */
	public void SetMaxPktSize(int iSize) {
		iMaxPktSize = iSize;
	}

	/**
	 * Connects to strIP:iSktID on a worker; the result comes as notify 17 or 18 with iPort iSktID.
	 */
	public boolean BeginConnect(String strIP, int iSktID) {
		// Always returns true; a failure arrives only as notify 18.
		strConnectIP = strIP;
		this.iSktID = iSktID;
		mTH_Notify.startThread();
		mTH_Recv.startThread();
		return true;
	}

	/**
	 * Clears listDevs and searches the LAN (see the class comment); notify 21 follows.
	 */
	public boolean BeginFindDevs(int iSktID, NIODiscoverIPInfo info) {
		// Cleared on the caller's thread before the worker starts, so the list holds only this
		// search's results.
		listDevs.clear();
		this.iSktID = iSktID;
		// The discover worker copies this once at its start; a later call sets it for the next
		// search.
		m_DiscoverInfo = info;
		mTH_Notify.startThread();
		mTH_Discover.startThread();
		return true;
	}

	/**
	 * Only queues data[0..iLen) as one frame; the send thread writes it once connected.
	 */
	public boolean SendData(int iLen, byte[] data) {
		NIOPktHeader m_Hdr = new NIOPktHeader();
		m_Hdr.iDataLen = iLen;
		// Example: iLen 5 gives a 9-byte frame, 05 00 00 00 and then the five data bytes. data
		// needs at least iLen bytes or arraycopy throws. Frames queued before a connect wait until
		// the send worker starts.
		byte[] pbtFrame = new byte[NIOPktHeader.iHeaderSize + iLen];
		System.arraycopy(m_Hdr.serialize(), 0, pbtFrame, 0, NIOPktHeader.iHeaderSize);
		System.arraycopy(data, 0, pbtFrame, NIOPktHeader.iHeaderSize, iLen);
		m_Sends.add(pbtFrame);
		return true;
	}

	/**
	 * The connected IP, or the literal "" before a connect succeeded.
	 */
	public String GetSktIP() {
		return strSktIP;
	}

	/**
	 * Does not block: stops the threads, empties the notify queue and closes the link once the send
	 * thread has written the frames already queued (at once when none runs). Messages already
	 * posted are dropped by ConnectedHandler.
	 */
	public void Destroy() {
		// Set first so AddNotify from workers that are still running queues nothing more.
		bDestroyed = true;
		mTH_Notify.stopThread();
		mTH_Recv.stopThread();
		mTH_Discover.stopThread();
		m_Notifys.CtrlQueue(3, null);
		if (mTH_Send.IsThreadRun())
			m_Sends.add(new byte[0]);
		else
			CloseSkt();
	}

	/**
	 * One step of mTH_Notify: posts the next notify to the main looper, or sleeps 10 ms.
	 */
	protected void ProcNotifyThread() {
		// A one-element array acts as the out-parameter for CtrlQueue op 2; the placeholder is
		// replaced when a notify is taken.
		NIONotifyInfo[] p_CurNotify = new NIONotifyInfo[] { new NIONotifyInfo() };
		if (m_Notifys.CtrlQueue(2, p_CurNotify)) {
			// A new Handler per notify, but all of them post to the same main-looper queue from
			// this one thread, so the order holds.
			ConnectedHandler h = new ConnectedHandler(Looper.getMainLooper());
			// what 15, arg1 1 and the notify as obj match the check in
			// ConnectedHandler.handleMessage.
			h.sendMessage(h.obtainMessage(iMsgWhat, 1, 0, p_CurNotify[0]));
		} else {
			mTH_Notify.sleep(10);
		}
	}

	@Override
	public void ThreadRun(int iID) {
		switch (iID) {
		case iTHID_Notify:
			ProcNotifyThread();
			break;
		case iTHID_Recv:
			ConnectAndReceive();
			break;
		case iTHID_Send:
			SendNext();
			break;
		case iTHID_Discover:
			FindDevs();
			break;
		}
	}

	/**
	 * One receive-worker run: connect, read frames until the link ends, then report how it ended.
	 */
	private void ConnectAndReceive() {
		Socket skt = new Socket();
		// Either this sees bDestroyed and never connects, or the socket is registered before
		// Destroy's CloseSkt, which then closes it and makes connect throw.
		synchronized (this) {
			if (bDestroyed)
				return;
			m_Skt = skt;
		}
		DataInputStream in;
		try {
			// Blocks for up to 5000 ms; a failure here queues 18, unless the client was destroyed.
			skt.connect(new InetSocketAddress(strConnectIP, iSktID), iConnectTimeoutMs);
			in = new DataInputStream(new BufferedInputStream(skt.getInputStream()));
			// Set before the send worker starts below, so SendNext finds it ready.
			m_Out = skt.getOutputStream();
		} catch (Exception e) {
			CloseSkt();
			AddNotify(0, NIONotifyInfo.RESULT_CONNECT_FAILED, null);
			return;
		}
		// Set only on success, so GetSktIP keeps its previous value after a failed connect.
		strSktIP = strConnectIP;
		AddNotify(0, NIONotifyInfo.RESULT_CONNECT_SUCCESS, null);
		// Started only now, so frames queued earlier are written only after a successful connect.
		mTH_Send.startThread();

		byte btCode;
		try {
			byte[] pbtHeader = new byte[NIOPktHeader.iHeaderSize];
			while (true) {
				// readFully blocks until the whole header arrives; a peer close before or inside
				// it throws EOFException.
				in.readFully(pbtHeader);
				NIOPktHeader m_Hdr = new NIOPktHeader();
				m_Hdr.Deserialize(pbtHeader);
				// A header with the top bit set reads as negative. Such lengths, and ones above
				// the limit, end the link with 18 before anything is allocated. Example: with the
				// 64 KiB default, a length of 65537 drops the link.
				if (m_Hdr.iDataLen < 0 || m_Hdr.iDataLen > iMaxPktSize) {
					btCode = NIONotifyInfo.RESULT_CONNECT_FAILED;
					break;
				}
				// A zero length gives an empty payload, which is still reported as 19.
				byte[] pbtData = new byte[m_Hdr.iDataLen];
				in.readFully(pbtData);
				// Each payload is a new array handed to observers without another copy.
				AddNotify(1, NIONotifyInfo.RESULT_RECV_DATA, pbtData);
			}
		} catch (EOFException e) {
			// EOF means the peer closed the stream, so notify 20.
			btCode = NIONotifyInfo.RESULT_DISCONNECTED;
		} catch (IOException e) {
			// Any other IOException, including the socket being closed here by CloseSkt, gives 18.
			btCode = NIONotifyInfo.RESULT_CONNECT_FAILED;
		}
		// Closing also stops the send worker.
		CloseSkt();
		AddNotify(0, btCode, null);
	}

	/**
	 * One send-worker step, which writes at most one frame.
	 */
	private void SendNext() {
		try {
			// Blocks while the queue is empty; an InterruptedException ends the step with nothing
			// sent.
			byte[] pbtFrame = m_Sends.take();
			// The empty frame is Destroy's: what was queued before it is written.
			if (pbtFrame.length == 0)
				CloseSkt();
			else
				m_Out.write(pbtFrame);
		} catch (InterruptedException e) {
		} catch (IOException e) {
			// Closing ends the receive loop, which reports the drop.
			CloseSkt();
		}
	}

	/**
	 * Discover-worker body: one probe, then replies until the time is up, the worker stops or an
	 * IO error occurs.
	 */
	private void FindDevs() {
		// Copied to a local once, so a new BeginFindDevs during the search cannot switch keys
		// partway through.
		NIODiscoverIPInfo info = m_DiscoverInfo;
		DatagramSocket ds = null;
		try {
			// The byte length of the server key marks where the device data starts. Example: key
			// "AB" is 4 bytes, so a 10-byte reply passes its last 6 bytes on.
			byte[] pbtServerKey = info.strServerKey.getBytes("UTF-16LE");
			byte[] pbtClientKey = info.strClientKey.getBytes("UTF-16LE");
			InetAddress addr = InetAddress.getByName(System.getProperty("sbinlibs.discover.address", "255.255.255.255"));
			ds = new DatagramSocket();
			ds.setBroadcast(true);
			ds.send(new DatagramPacket(pbtClientKey, pbtClientKey.length, addr, info.iPort));

			// One 64 KiB buffer is reused for every reply; copyOfRange below keeps each device's
			// bytes separate.
			byte[] buf = new byte[64 * 1024];
			long lEnd = System.currentTimeMillis() + iDiscoverTimeMs;
			// Also ends early once the discover worker is stopped.
			while (mTH_Discover.IsThreadRun()) {
				long lLeft = lEnd - System.currentTimeMillis();
				if (lLeft <= 0)
					break;
				// The timeout shrinks on each pass, so the search as a whole stays within 3000 ms
				// rather than 3000 ms per reply. Example: a reply at 2200 ms leaves 800 ms for the
				// next receive.
				ds.setSoTimeout((int) lLeft);
				DatagramPacket pkt = new DatagramPacket(buf, buf.length);
				// A timeout ends the search through the catch below.
				ds.receive(pkt);
				// Negative when the reply is shorter than the server key; such replies are
				// skipped.
				int iLen = pkt.getLength() - pbtServerKey.length;
				// iLen is checked first so the decoded prefix lies inside the received bytes, not
				// in stale buffer contents.
				if (iLen >= 0 && new String(buf, 0, pbtServerKey.length, "UTF-16LE").equals(info.strServerKey)) {
					Object dev = OnDiscoverReply(Arrays.copyOfRange(buf, pbtServerKey.length, pkt.getLength()), iLen,
							pkt.getAddress().getHostAddress());
					if (dev != null)
						listDevs.add(dev);
				}
			}
		} catch (IOException e) {
		}
		// Reached after a timeout, a stop or an IO error, so a failed search still reports 21
		// unless the client was destroyed.
		if (ds != null)
			ds.close();
		AddNotify(0, NIONotifyInfo.RESULT_FIND_DEVICES_FINISH, null);
	}

	/**
	 * Turns a discovery reply (the bytes after the server key) into an entry of listDevs; null
	 * skips it. The base keeps nothing.
	 */
	protected Object OnDiscoverReply(byte[] data, int iLen, String strFromIP) {
		return null;
	}

	/**
	 * Synchronized with the registration in ConnectAndReceive. It may run on the receive, send or
	 * caller thread, and a second call finds m_Skt null and only stops the send worker again.
	 */
	private synchronized void CloseSkt() {
		mTH_Send.stopThread();
		if (m_Skt != null) {
			try {
				m_Skt.close();
			} catch (IOException e) {
			}
			m_Skt = null;
		}
	}

	private void AddNotify(int iType, int iCode, byte[] pbtData) {
		// After Destroy nothing is queued, so observers never hear of the close that Destroy
		// caused.
		if (bDestroyed)
			return;
		NIONotifyInfo m_Notify = new NIONotifyInfo();
		// Narrowing to byte keeps the value for every code used here, all below 128.
		m_Notify.btNotifyType = (byte) iType;
		m_Notify.btNotifyCode = (byte) iCode;
		// Every notify carries the ID from the last BeginConnect or BeginFindDevs call.
		m_Notify.iPort = iSktID;
		m_Notify.pbtData = pbtData;
		m_Notifys.CtrlQueue(1, new NIONotifyInfo[] { m_Notify });
	}
}
