/*
 * Keeps one process-wide registry of socket clients keyed by an integer ID, which CreateSkt
 * compares with the port fields. CreateSkt picks the client class by that comparison, so those
 * fields should be set before sockets are created. Every other method looks the client up by ID
 * and returns false, null or an empty string when none is registered. DestroyAllSkts tears down
 * all clients and clears four of the ports.
 */
package com.teltario.wifi.go.main.socket;

import com.teltario.sbinlibs.socket.NIOSocket.NIODiscoverIPInfo;
import com.teltario.wifi.go.wi_cloud.socket.WGSktClientCloud;
import com.teltario.wifi.go.wi_file.socket.WGSktClientFile;
import com.teltario.wifi.go.wi_shot_send.socket.WGSktClientShotSend;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observer;

public class WGSktCollection {
	private static WGSktCollection m_InsWGSkt = null;
	
	/**
	 * Only the lazy creation is synchronized; the map and port fields are not guarded by any lock.
	 */
	public static synchronized WGSktCollection getInstance() {
		if (m_InsWGSkt == null) 
		{
			m_InsWGSkt = new WGSktCollection();
		}
		
		return m_InsWGSkt;
    }
	
	protected WGSktCollection() {
		mapSockets = new HashMap<Integer, WGSktClient>();
	}
	
	/**
	 * Ports double as socket IDs; 0 is the unset value, which DestroyAllSkts restores for the
	 * first four.
	 */
	public int iSensorPort = 0;
	public int iMediaPort = 0;
	public int iFileToPadPort = 0;
	public int iFileToPCPort = 0;
	public int iKeyboardMousePort = 0;
	public int iRemoteDesktopPort = 0;
	public int iShotSendPort = 0;
	public int iCloudPort = 0;
	
	private Map<Integer, WGSktClient> mapSockets = null;

	public void CreateSkt(int iSktID, int iMaxPktSize)
	{
		// An existing client under the same ID is destroyed and removed before its replacement is
		// built.
		WGSktClient m_SktClientNow = FindSocket(iSktID);
		if(m_SktClientNow != null) 
	    {
	    	Disconnect(iSktID);
	    }
		
		// The checks run in order, so while several ports are still 0, an ID of 0 matches
		// iFileToPadPort first and gets a WGSktClientFile.
		if (iSktID == iFileToPadPort) 
		{
			WGSktClientFile m_SktClient = new WGSktClientFile();
			m_SktClient.SetMaxPktSize(iMaxPktSize);
			mapSockets.put(iSktID, m_SktClient);
		}
		else if(iSktID == iShotSendPort) 
		{
			WGSktClientShotSend m_SktClient = new WGSktClientShotSend();
			m_SktClient.SetMaxPktSize(iMaxPktSize);
			mapSockets.put(iSktID, m_SktClient);
		}
		else if(iSktID == iCloudPort) 
		{
			WGSktClientCloud m_SktClient = new WGSktClientCloud();
			m_SktClient.SetMaxPktSize(iMaxPktSize);
			mapSockets.put(iSktID, m_SktClient);
		}
		else 
		{
			WGSktClient m_SktClient = new WGSktClient();
			m_SktClient.SetMaxPktSize(iMaxPktSize);
			mapSockets.put(iSktID, m_SktClient);
		}	
	}
	
	public void DestroyAllSkts()
	{
		// Each client loses its observers before Destroy. The map keeps its entries, so FindSocket
		// still returns these destroyed clients until CreateSkt or Disconnect replaces or removes
		// them.
		Collection<WGSktClient> collection = mapSockets.values();
        Iterator<WGSktClient> iterator = collection.iterator();
        while (iterator.hasNext()) 
		{
        	WGSktClient m_SktClient = iterator.next();
        	if(m_SktClient != null) 
        	{
        		m_SktClient.deleteObservers();
				m_SktClient.Destroy();
			}
		}
		
		// Only these four ports are reset; the keyboard-mouse, remote-desktop, shot-send and cloud
		// ports keep their values.
		iSensorPort = 0;
		iMediaPort = 0;
		iFileToPadPort = 0;
		iFileToPCPort = 0;
	}
	
	public boolean AddObserver(int iSktID, Observer observer)
	{
		WGSktClient m_SktClient = FindSocket(iSktID);
		if(m_SktClient == null) 
		{
			return false;
		}
		
		m_SktClient.addObserver(observer);
		return true;
	}
	public boolean DeleteObserver(int iSktID, Observer observer)
	{
		WGSktClient m_SktClient = FindSocket(iSktID);
		if(m_SktClient == null) 
		{
			return false;
		}
		
		m_SktClient.deleteObserver(observer);
		return true;
	}

	public boolean BeginFindDevice(int iSktID, NIODiscoverIPInfo m_DiscoverInfo)
	{
		WGSktClient m_SktClient = FindSocket(iSktID);
		if(m_SktClient == null)
			return false;
		
		return m_SktClient.BeginFindDevs(iSktID, m_DiscoverInfo);
	}
	public LinkedList<Object> GetDevList(int iSktID)
	{
		WGSktClient m_SktClient = FindSocket(iSktID);
		if(m_SktClient == null)
			return null;
		
		// Returns the client's own listDevs reference, or null when no client has this ID.
		return m_SktClient.listDevs;
	}
	
	public boolean Connect(int iSktID, String strIP)
	{
		WGSktClient m_SktClient = FindSocket(iSktID);
		if(m_SktClient == null) 
		{
			return false;
		}
		
		// True only means a client was found; this method does not report how the connection
		// attempt turns out.
		m_SktClient.BeginConnect(strIP, iSktID);
		return true;
	}
	public boolean Disconnect(int iSktID)
	{
		WGSktClient m_SktClient = FindSocket(iSktID);
		if(m_SktClient == null) 
		{
			return false;
		}
		
		// Unlike DestroyAllSkts, this does not remove the client's observers before Destroy.
		m_SktClient.Destroy();
		mapSockets.remove(iSktID);

		return true;
	}
	
	public boolean SendData(int iSktID, int iLen, byte[] data)
	{
		WGSktClient m_SktClient = FindSocket(iSktID);
		if(m_SktClient == null) 
		{
			return false;
		}
		
		m_SktClient.SendData(iLen, data);
		
		return true;
	}
	
	public String GetSktIP(int iSktID) 
	{
		WGSktClient m_SktClient = FindSocket(iSktID);
		if(m_SktClient == null) 
		{
			// A missing ID yields an empty string, not null.
			return "";
		}
		
		return m_SktClient.GetSktIP();
	}
	
	protected WGSktClient FindSocket(int iSktID) 
	{		
		return mapSockets.get(iSktID);
	}
}
