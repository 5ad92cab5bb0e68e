package com.teltario.wifi.go.main;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.teltario.sbinlibs.fileHelp.FileHelp;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;
import com.teltario.wifi.go.main.socket.WGSktCollection;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Helpers shared by the screens: announcing the phone to the PC, and the kind of a file.
 * File kinds: 0 folder, 1 image, 2 audio, 3 video, 4 anything else.
 */
public class WGCommonFunc {
	public static final int FILE_TYPE_FOLDER = 0;
	public static final int FILE_TYPE_IMAGE = 1;
	public static final int FILE_TYPE_AUDIO = 2;
	public static final int FILE_TYPE_VIDEO = 3;
	public static final int FILE_TYPE_OTHER = 4;

	private static WGCommonFunc m_Instance = null;

	public static synchronized WGCommonFunc getInstance()
	{
		if (m_Instance == null)
			m_Instance = new WGCommonFunc();
		return m_Instance;
	}

	/**
	 * Sends the phone's device info (513: its model name, IPv4 address and Wi-Fi MAC) on the socket
	 * iSktID; the PC answers 16897.
	 */
	public void SendDeviceInfo(Context ctx, int iSktID)
	{
		String strName = Build.MODEL;
		String strIP = GetLocalIP();
		String strMac = "";
		WifiManager m_WifiMgr = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (m_WifiMgr != null) {
			WifiInfo m_WifiInfo = m_WifiMgr.getConnectionInfo();
			if (m_WifiInfo != null && m_WifiInfo.getMacAddress() != null)
				strMac = m_WifiInfo.getMacAddress();
		}

		WGPktDevInfo m_DevInfo = new WGPktDevInfo();
		m_DevInfo.nCmdID = 513;
		m_DevInfo.wszDevName = strName.toCharArray();
		m_DevInfo.iDevNameLen = strName.length();
		m_DevInfo.wszIP = strIP.toCharArray();
		m_DevInfo.iIPLen = strIP.length();
		m_DevInfo.wszMac = strMac.toCharArray();
		m_DevInfo.iMacLen = strMac.length();
		byte[] pbtDevInfo = m_DevInfo.serialize();
		WGSktCollection.getInstance().SendData(iSktID, pbtDevInfo.length, pbtDevInfo);
	}

	private String GetLocalIP()
	{
		try {
			for (NetworkInterface m_If : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress m_Addr : Collections.list(m_If.getInetAddresses())) {
					if (!m_Addr.isLoopbackAddress() && m_Addr instanceof Inet4Address)
						return m_Addr.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public int GetFileType(File m_File)
	{
		if (m_File.isDirectory())
			return FILE_TYPE_FOLDER;
		return GetTypeOfMime(MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileHelp.getInstance().getExtensionName(m_File.getName()).toLowerCase()));
	}

	/**
	 * strType is a cloud item's type: "folder" or a MIME type.
	 */
	public int GetCloudFileType(String strType)
	{
		if (strType.equalsIgnoreCase("folder"))
			return FILE_TYPE_FOLDER;
		return GetTypeOfMime(strType);
	}

	private int GetTypeOfMime(String strMime)
	{
		if (strMime == null)
			return FILE_TYPE_OTHER;
		if (strMime.startsWith("image/"))
			return FILE_TYPE_IMAGE;
		if (strMime.startsWith("audio/"))
			return FILE_TYPE_AUDIO;
		if (strMime.startsWith("video/"))
			return FILE_TYPE_VIDEO;
		return FILE_TYPE_OTHER;
	}
}
