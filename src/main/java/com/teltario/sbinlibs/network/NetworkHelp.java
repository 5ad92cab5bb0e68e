/*
 * Helpers behind a lazily created singleton. isWiFiActive queries the connectivity service.
 * SendMagicPacket builds one Wake-on-LAN datagram and sends it, logging and swallowing any
 * failure.
 */
package com.teltario.sbinlibs.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Network helpers: Wi-Fi state and the Wake-on-LAN magic packet.
 */
public class NetworkHelp {

	private static NetworkHelp m_Instance = null;
	private Activity m_Activity = null;

	private NetworkHelp() {
	}

	public static synchronized NetworkHelp getInstance() {
		if (m_Instance == null)
			m_Instance = new NetworkHelp();
		return m_Instance;
	}

	public void setActivity(Activity activity) {
		m_Activity = activity;
	}

	public boolean isWiFiActive(Context context) {
		ConnectivityManager m_ConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo m_WiFiInfo = m_ConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo may return null, which counts as not connected.
		return m_WiFiInfo != null && m_WiFiInfo.isConnected();
	}

	/**
	 * Sends 6 x 0xFF and then 16 x the MAC (hex digits, separators ignored) as one UDP datagram
	 * to strIP:iPort. Blocking: call it on a worker thread.
	 */
	public void SendMagicPacket(String strIP, String strMac, int iPort) {
		byte[] pbtMac = new byte[6];
		int iDigits = 0;
		// Stops after 12 hex digits and ignores the rest; fewer digits leave the trailing bytes
		// partly or wholly 0.
		for (int i = 0; i < strMac.length() && iDigits < 12; i++) {
			int iValue = Character.digit(strMac.charAt(i), 16);
			if (iValue < 0)
				continue;
			// Two digits fill one byte: each shifts the byte left by 4 and ORs in the new nibble.
			// Example: "1F" gives 0x01, then 0x1F.
			pbtMac[iDigits / 2] = (byte) ((pbtMac[iDigits / 2] << 4) | iValue);
			iDigits++;
		}

		// 102 bytes: 6 sync bytes plus 16 copies of the 6-byte MAC.
		byte[] pbtPacket = new byte[6 + 16 * 6];
		for (int i = 0; i < 6; i++)
			pbtPacket[i] = (byte) 0xFF;
		// i runs 6, 12, ... 96, which gives exactly 16 copies.
		for (int i = 6; i < pbtPacket.length; i += 6)
			System.arraycopy(pbtMac, 0, pbtPacket, i, 6);

		DatagramSocket m_Socket = null;
		try {
			m_Socket = new DatagramSocket();
			m_Socket.send(new DatagramPacket(pbtPacket, pbtPacket.length, InetAddress.getByName(strIP), iPort));
		} catch (Exception e) {
			Log.e("[Lib_Android]", "[NetworkHelp.java] SendMagicPacket failed: " + e);
		} finally {
			// Closed in finally, so the socket is released whether the send worked or not.
			if (m_Socket != null)
				m_Socket.close();
		}
	}
}
