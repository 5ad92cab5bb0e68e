/*
 * Turns each discovery reply into a WGPktDevInfo. It fills in a missing IP from the sender's
 * address and drops any device that IsTheSame finds already in listDevs.
 */
package com.teltario.wifi.go.main.socket;

import com.teltario.sbinlibs.socket.NIOSocket.NIOSktClient;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;

/**
 * The app's client socket to the PC: everything comes from NIOSktClient; a discovery reply
 * carries, after the server key, the PC's WGPktDevInfo, which becomes one entry of listDevs.
 */
public class WGSktClient extends NIOSktClient {

	/**
	 * A reply without its own IP takes the address it came from; a PC that already answered is
	 * not listed twice.
	 */
	@Override
	protected Object OnDiscoverReply(byte[] data, int iLen, String strFromIP)
	{
		WGPktDevInfo m_DevInfo = new WGPktDevInfo();
		m_DevInfo.Deserialize(data);
		if (m_DevInfo.iIPLen == 0) {
			// toCharArray gives an array exactly as long as the address; IsTheSame uses iIPLen and
			// WriteWString clamps to the array, so both handle it.
			m_DevInfo.wszIP = strFromIP.toCharArray();
			m_DevInfo.iIPLen = strFromIP.length();
		}
		for (Object m_Dev : listDevs) {
			if (((WGPktDevInfo) m_Dev).IsTheSame(m_DevInfo))
				return null;
		}
		return m_DevInfo;
	}
}
