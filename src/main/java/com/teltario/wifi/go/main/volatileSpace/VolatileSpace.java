/*
 * Holds one shared store of runtime state: three work flags, the current sensor function type, the
 * last device, sensor-info and sensor-number packets received, the local device name, feature and
 * version bytes, and a list of sensor-info packets. getInstance builds the single instance on
 * first use, and every caller reads and writes the same fields through it. Packet setters pass the
 * argument into objects built by the constructor, so the getters keep returning those same
 * objects. Version bytes arrive packed and are split into nibbles when set. Only getInstance
 * synchronizes.
 */
package com.teltario.wifi.go.main.volatileSpace;

import com.teltario.wifi.go.main.packet.WGPktDevInfo;
import com.teltario.wifi.go.main.packet.WGPktSensorInfo;
import com.teltario.wifi.go.main.packet.WGPktSensorNumber;

import java.util.LinkedList;

public class VolatileSpace {
	public static final boolean STATUS_WORK	= true;
	public static final boolean STATUS_STOP	= false;
	
	/**
	 * Created on the first getInstance call and then kept; the constructor is protected, so only
	 * this class, its package and subclasses can build other instances.
	 */
	private static VolatileSpace m_InsVolatileSpace = null;
	
	// Status Flag
	private boolean bIsSensorWork = false;
	private boolean bIsFileToPadWork = false;
	private boolean bIsShotSendWork = false;
	
	// Receive Packet Infomation
	private WGPktDevInfo m_RemoteDevInfo = null;
	private String strSelfDeviceName = "";
	
	private WGPktSensorInfo m_RemoteSensorInfo = null;
	private WGPktSensorNumber m_RemoteSensorNumber = null;
	
	private LinkedList<WGPktSensorInfo> listSensorInfo = new LinkedList<WGPktSensorInfo>();

	public static int FUNCTYPE_UNKNOWN	= 0x00;
	public static int FUNCTYPE_SENSOR 	= 0x01;
	public static int FUNCTYPE_MIC 		= 0x02;
	
	private int iSensorCurFuncType = FUNCTYPE_UNKNOWN;

	private byte btFuncSupport= 0x00;
	
	private byte btWiFiGOMajorVersion = 0x00;
	private byte btWiFiGOSubMajorVersion = 0x00;
	private byte btWiFiGOMinorVersion = 0x00;
	
	private byte btMB_Model = 0x00;
	
	private byte btPCOSMajorVersion = 0x00;
	private byte btPCOSMinorVersion = 0x00;
		
	
	/**
	 * Builds the three packet holders once; the Set methods call copy on them and never replace
	 * them, so these fields stay non-null.
	 */
	protected VolatileSpace(){
		m_RemoteDevInfo = new WGPktDevInfo();
		
		m_RemoteSensorNumber = new WGPktSensorNumber();
		m_RemoteSensorInfo = new WGPktSensorInfo();
	}
	
	/**
	 * Synchronized so two threads racing on the first call cannot each build an instance; later
	 * calls return the stored one.
	 */
	public static synchronized VolatileSpace getInstance(){
		if(m_InsVolatileSpace == null){
			m_InsVolatileSpace = new VolatileSpace();
		}
		return m_InsVolatileSpace;
	}

	/**
	 * Clears only the three status flags; function type, packets, name, versions and the sensor
	 * list keep their values.
	 */
	public void SetToDefault(){
		// Status Flag
		bIsSensorWork = false;
		bIsFileToPadWork = false;
		bIsShotSendWork = false;
	}
	
	// localStatus
	public boolean GetIsSensorWork(){
		return bIsSensorWork;
	}
	
	public void SetIsSensorWork(boolean bValue){
		bIsSensorWork = bValue;
	}
	
	public boolean GetIsFileToPadWork(){
		return bIsFileToPadWork;
	}
	
	public void SetSensorCurFuncType(int iValue){
		iSensorCurFuncType = iValue;
	}
	
	public int GetSensorCurFuncType(){
		return iSensorCurFuncType;
	}
	
	public void SetIsFileToPadWork(boolean bValue){
		bIsFileToPadWork = bValue;
	}
	
	public boolean GetIsShotSendWork(){
		return bIsShotSendWork;
	}
	
	public void SetIsShotSendWork(boolean bValue){
		bIsShotSendWork = bValue;
	}
	
	// Receive Packet Information
	public WGPktDevInfo GetRemoteDevInfo(){
		return m_RemoteDevInfo;
	}
	
	/**
	 * Passes the argument to copy on the held object instead of storing it, so GetRemoteDevInfo
	 * keeps returning the object built in the constructor; the other two packet setters follow the
	 * same pattern.
	 */
	public void SetRemoteDevInfo(WGPktDevInfo m_DevInfo){
		m_RemoteDevInfo.copy(m_DevInfo);
	}
	
	
	public WGPktSensorInfo GetRemoteSensorInfo(){
		return m_RemoteSensorInfo;
	}
	
	public void SetRemoteSensorInfo(WGPktSensorInfo m_SensorInfo){
		m_RemoteSensorInfo.copy(m_SensorInfo);
	}
	
	public WGPktSensorNumber GetRemoteSensorNumber(){
		return m_RemoteSensorNumber;
	}
	
	public void SetRemoteSensorNumber(WGPktSensorNumber m_SensorNumber){
		m_RemoteSensorNumber.copy(m_SensorNumber);
	}
	
	public String GetSelfDeviceName(){
		return strSelfDeviceName;
	}
	
	public void SetSelfDeviceName(String strName){
		// Builds a new String from the characters of strName; a null name throws
		// NullPointerException from toCharArray and leaves the old name in place.
		strSelfDeviceName = String.copyValueOf(strName.toCharArray(), 0, strName.length());
	}
	
	public void setFuncSupport(byte btValue){
		btFuncSupport = btValue;
	}
	
	public byte getFuncSupport(){
		return btFuncSupport;
	}
		
	/**
	 * The major byte packs two nibbles, so 0x12 gives major 1 and sub-major 2; the minor byte is
	 * stored as given.
	 */
	public void setWiFiGOVersion(byte btValueMajor, byte btValueMinor){
		btWiFiGOMajorVersion = (byte)(btValueMajor>>4);
		btWiFiGOSubMajorVersion = (byte)(btValueMajor&0x0F);
		btWiFiGOMinorVersion = btValueMinor;
	}
	
	public byte getWiFiGOMajorVersion(){
		return btWiFiGOMajorVersion;
	}
	
	public byte getWiFiGOSubMajorVersion(){
		return btWiFiGOSubMajorVersion;
	}
	
	public byte getWiFiGOMinorVersion(){
		return btWiFiGOMinorVersion;
	}
	
	public void setMBModel(byte btValue){
		btMB_Model = btValue;
	}
	
	public byte getMBModel(){
		return btMB_Model;
	}

	
	public void setPCOSVersion(byte btValue){
		// High and low nibbles, each masked to 0 to 15: 0x62 gives 6 and 2, which IsOSWin8OrLater
		// accepts, while 0x61 gives 6 and 1 and is rejected.
		btPCOSMajorVersion = (byte)((btValue>>4)&0x0F);
		btPCOSMinorVersion = (byte)(btValue&0x0F);
	}
	
	public byte getPCOSMajorVersion(){
		return btPCOSMajorVersion;
	}
	
	public byte getPCOSMinorVersion(){
		return btPCOSMinorVersion;
	}
	
	/**
	 * 6.2, 6.3 and any later major version (10.0) return true.
	 */
	public boolean IsOSWin8OrLater(){
		boolean bRet = false;
		if(btPCOSMajorVersion > 6 || (btPCOSMajorVersion == 6 && btPCOSMinorVersion >= 2)){
			bRet = true;
		}

		return bRet;
	}
	
	public LinkedList<WGPktSensorInfo> GetSensorList(){
		// Returns the live list, not a copy, so callers' changes show here; AddToSensorList
		// appends without checking for duplicates.
		return listSensorInfo;
	}
	
	public void AddToSensorList(WGPktSensorInfo m_SensorInfoSave){
		listSensorInfo.add(m_SensorInfoSave);
	}
	
	public void DeleteSensorList(WGPktSensorInfo m_SensorInfoDelete){
		for(int i =0; i < listSensorInfo.size(); i++){
			// remove(i--) steps the index back so the element shifted into slot i is tested next;
			// every element for which IsTheSame returns true is removed, and an empty list or no
			// match changes nothing.
			if(listSensorInfo.get(i).IsTheSame(m_SensorInfoDelete))
				listSensorInfo.remove(i--);
		}
	}
}
