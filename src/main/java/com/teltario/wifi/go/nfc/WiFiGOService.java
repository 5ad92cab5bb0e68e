/*
 * Runs as a sticky foreground service that keeps a map from socket ID to client connection and
 * hands itself to bound components through a local binder. Callers take the service from
 * WiFiGOServiceBinder, set the public port fields, and call CreateSkt for an ID before any other
 * per-socket call. Each of those calls looks the ID up with FindSocket and returns false, null or
 * an empty string when no client exists. Disconnect and DestroyAllSkts destroy clients and drop
 * them from the map.
 */
package com.teltario.wifi.go.nfc;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.teltario.sbinlibs.socket.NIOSocket.NIODiscoverIPInfo;
import com.teltario.wifi.go.main.socket.WGSktClient;
import com.teltario.wifi.go.wi_cloud.socket.WGSktClientCloud;
import com.teltario.wifi.go.wi_file.socket.WGSktClientFile;
import com.teltario.wifi.go.wi_shot_send.socket.WGSktClientShotSend;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observer;

public class WiFiGOService extends Service
{
	
	private WifiManager.WifiLock wifiLock = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Port fields double as socket IDs: CreateSkt compares an ID with the file, shot-send and
	 * cloud ports to pick a client subclass.
	 */
	public int iSensorPort = 0;
	public int iMediaPort = 0;
	public int iFileToPadPort = 0;
	public int iFileToPCPort = 0;
	public int iKeyboardMousePort = 0;
	public int iRemoteDesktopPort = 0;
	public int iShotSendPort = 0;
	public int iCloudPort = 0;
	/**
	 * Keyed by socket ID and created in onCreate, so every per-socket call depends on the service
	 * having been created.
	 */
	private Map<Integer, WGSktClient> mapSockets = null;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		mapSockets = new HashMap<Integer, WGSktClient>();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
	   	Notification notification = new Notification(R.drawable.icon,
	   			getText(R.string.app_name), System.currentTimeMillis());
	   	Intent notificationIntent = new Intent(this, MainActivity.class);
	   	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
	   			notificationIntent, 0);
	   	notification.setLatestEventInfo(this, 
	   			getText(R.string.app_name),
	   			getText(R.string.app_name), pendingIntent);

	   	// 通知ID不可為0，否則服務不會進入前景
	   	startForeground(1, notification);
	    // START_STICKY asks the system to restart the service after it is killed; onCreate then
	    // builds a new, empty map.
	    return START_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();		
		stopForeground(true);
	}
	
	private final IBinder mBinder = new WiFiGOServiceBinder();
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{	 
		return super.onUnbind(intent);
	}
	
	/**
	 * Binding returns the service instance itself, so callers in the same process call its methods
	 * directly.
	 */
	public class WiFiGOServiceBinder extends Binder
	{
		public WiFiGOService getService()
		{
			return WiFiGOService.this;
		}
	}	
			
	/**
	 * Replaces any client already stored under the ID, destroying it first. The first matching
	 * port wins; while those ports are still 0, an ID of 0 gets a file client.
	 */
	public void CreateSkt(int iSktID, int iMaxPktSize)
	{
		WGSktClient m_SktClientNow = FindSocket(iSktID);
		if (m_SktClientNow != null)
		{
			// 如果已經存在這個Client，先殺掉它
			Disconnect(iSktID);
		}

		if (iSktID == iFileToPadPort)
		{
			WGSktClientFile m_SktClient = new WGSktClientFile();
			m_SktClient.SetMaxPktSize(iMaxPktSize);
			mapSockets.put(iSktID, m_SktClient);
		}
		else if (iSktID == iShotSendPort)
		{
			WGSktClientShotSend m_SktClient = new WGSktClientShotSend();
			m_SktClient.SetMaxPktSize(iMaxPktSize);
			mapSockets.put(iSktID, m_SktClient);			
		}
		else if (iSktID == iCloudPort)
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
	
	/**
	 * Detaches each client's observers and destroys it, then empties the map. Only four port
	 * fields are reset to 0; the keyboard/mouse, remote desktop, shot-send and cloud ports keep
	 * their values.
	 */
	public void DestroyAllSkts()
	{
		Collection<WGSktClient> collection = mapSockets.values();
		Iterator<WGSktClient> iterator = collection.iterator();     
		while(iterator.hasNext())
		{ 
			WGSktClient m_SktClient = iterator.next();
			if (m_SktClient != null)
			{
				m_SktClient.deleteObservers();
				m_SktClient.Destroy();
			}
    	}
		mapSockets.clear();
		iSensorPort = 0;
		iMediaPort = 0;
		iFileToPadPort = 0;
		iFileToPCPort = 0;
	}

	public boolean AddObserver(int iSktID, Observer observer)
	{
		WGSktClient m_SktClient = FindSocket(iSktID);
		if (m_SktClient == null)
		{
			return false;
		}
		else
		{
			m_SktClient.addObserver(observer);
			return true;
		}
	}

	public boolean DeleteObserver(int iSktID, Observer observer)
	{
		WGSktClient m_SktClient = FindSocket(iSktID);
		if (m_SktClient == null)
		{
			return false;
		}
		else
		{
			m_SktClient.deleteObserver(observer);
			return true;
		}
	}

	public boolean BeginFindDevice(int iSktID, NIODiscoverIPInfo m_DiscoverInfo)
	{
		WGSktClient m_SktClient = FindSocket(iSktID);
		if (m_SktClient == null)
		{
			return false;
		}
		else
		{
			return m_SktClient.BeginFindDevs(iSktID, m_DiscoverInfo);
		}
	}
	
	/**
	 * Returns the client's listDevs field itself, not a copy, so later changes by the client show
	 * through to the caller.
	 */
	public LinkedList<Object> GetDevList(int iSktID)
	{
		WGSktClient m_SktClient = FindSocket(iSktID);
		if (m_SktClient == null)
		{
			return null;
		}
		else
		{
			return m_SktClient.listDevs;
		}		
	}
	
	/**
	 * True means only that a client existed and BeginConnect was called; the connection's outcome
	 * is not part of the result.
	 */
	public boolean Connect(int iSktID, String strIP)
	{
		WGSktClient m_SktClient = FindSocket(iSktID);
		if (m_SktClient == null)
		{
			return false;
		}
		else
		{
			m_SktClient.BeginConnect(strIP, iSktID);
			return true;
		}
	}

	/**
	 * Destroys the client and removes its entry; its observers are not detached here, unlike in
	 * DestroyAllSkts.
	 */
	public boolean Disconnect(int iSktID)
	{
		WGSktClient m_SktClient = FindSocket(iSktID);
		if (m_SktClient == null)
		{
			return false;
		}
		else
		{
			m_SktClient.Destroy();
			mapSockets.remove(iSktID);
			return true;
		}
	}
	
	/**
	 * iLen and data go to the client unchanged; true only means a client was found.
	 */
	public boolean SendData(int iSktID, int iLen, byte[] data)
	{
		WGSktClient m_SktClient = FindSocket(iSktID);
		if (m_SktClient == null)
		{
			return false;
		}
		else
		{
			m_SktClient.SendData(iLen, data);
			return true;
		}
	}
	
	public String GetSktIP(int iSktID) 
	{
		WGSktClient m_SktClient = FindSocket(iSktID);
		if (m_SktClient == null)
		{
			return "";
		}
		else
		{
			return m_SktClient.GetSktIP();
		}
	}
	
	protected WGSktClient FindSocket(int iSktID)
	{
		return mapSockets.get(iSktID);
	}
	
}
