/*
 * Extends the notify fields with an outgoing command buffer, its length and retry settings.
 * SetCmdData and AssignNotifyInfo keep iCmdDataLength in step with the array.
 */
package com.teltario.sbinlibs.socket;

import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;

/**
 * A send request (command bytes with retry count and interval); also a notify, so observers can
 * cast it to NIONotifyInfo.
 */
public class CNotifyInfo extends NIONotifyInfo {

	public int iCmdRetryTimes = 0;
	public int iCmdRetryInterval = 0;
	public byte[] pbt_CmdData = null;
	public int iCmdDataLength = 0;

	public void SetCmdData(byte[] pbtData) {
		pbt_CmdData = pbtData;
		// A null array throws here.
		iCmdDataLength = pbtData.length;
	}

	/**
	 * Copies type, code, port and retry fields. iLen 0 takes src's data as it is; otherwise a new
	 * zeroed buffer of iLen bytes is made for the caller to fill.
	 */
	public void AssignNotifyInfo(CNotifyInfo src, int iLen) {
		btNotifyType = src.btNotifyType;
		btNotifyCode = src.btNotifyCode;
		iPort = src.iPort;
		iCmdRetryTimes = src.iCmdRetryTimes;
		iCmdRetryInterval = src.iCmdRetryInterval;
		// With iLen 0 both objects share one array, so a write through either shows in the other.
		if (iLen == 0) {
			pbt_CmdData = src.pbt_CmdData;
			iCmdDataLength = src.iCmdDataLength;
		} else {
			// The inherited pbtData field is not copied in either case.
			pbt_CmdData = new byte[iLen];
			iCmdDataLength = iLen;
		}
	}
}
