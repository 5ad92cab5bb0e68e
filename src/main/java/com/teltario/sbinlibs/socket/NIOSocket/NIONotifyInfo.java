/*
 * A plain message object that NIOSktClient.AddNotify builds and observers read. The codes are byte
 * constants, so they fit btNotifyCode directly.
 */
package com.teltario.sbinlibs.socket.NIOSocket;

/**
 * What observers receive: a socket status (type 0, code 17/18/20/21) or received data (type 1,
 * pbtData = the payload without the frame header), from socket iPort.
 */
public class NIONotifyInfo {

	public final static byte RESULT_CONNECT_SUCCESS      = 17;
	// connect failed, or the link was lost
	public final static byte RESULT_CONNECT_FAILED       = 18;
	/**
	 * Comes with type 1; the other codes come with type 0 and a null pbtData.
	 */
	public final static byte RESULT_RECV_DATA            = 19;
	// the peer closed the link
	public final static byte RESULT_DISCONNECTED         = 20;
	public final static byte RESULT_FIND_DEVICES_FINISH  = 21;

	// 0 = status, 1 = data
	public byte btNotifyType = 0;
	public byte btNotifyCode = 0;
	/**
	 * Holds the client's iSktID, not a local port.
	 */
	public int iPort = 0;
	public byte[] pbtData = null;
}
