package com.teltario.wifi.go.main.configBank;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.teltario.wifi.go.main.packet.WGPktDevInfo;

/**
 * The settings kept across starts, in the app's SharedPreferences "configBank". The remember-me
 * fields stage a name and password until the PC accepts them.
 */
public class configBank {
	private static configBank m_Instance = null;
	private SharedPreferences m_Prefs = null;

	public String StrRememberMeName = "";
	public String StrRememberMePW = "";
	public boolean bRememberMeNeedToSave = false;

	public static synchronized configBank getInstance()
	{
		if (m_Instance == null)
			m_Instance = new configBank();
		return m_Instance;
	}

	public void Initialize(Context ctx)
	{
		m_Prefs = ctx.getApplicationContext().getSharedPreferences("configBank", Context.MODE_PRIVATE);
	}

	private int getInt(String strKey, int iDefault) { return m_Prefs.getInt(strKey, iDefault); }
	private void setInt(String strKey, int iValue) { m_Prefs.edit().putInt(strKey, iValue).commit(); }
	private String getString(String strKey) { return m_Prefs.getString(strKey, ""); }
	private void setString(String strKey, String strValue) { m_Prefs.edit().putString(strKey, strValue).commit(); }
	private boolean getBoolean(String strKey, boolean bDefault) { return m_Prefs.getBoolean(strKey, bDefault); }
	private void setBoolean(String strKey, boolean bValue) { m_Prefs.edit().putBoolean(strKey, bValue).commit(); }

	public boolean getIsAutoConnect() { return getBoolean("AutoConnect", true); }

	/**
	 * Fills p_DevInfo[0] with the last device connected; its IP stays empty when there is none.
	 */
	public void getLastConnectDevice(WGPktDevInfo[] p_DevInfo)
	{
		String strDev = getString("LastConnectDevice");
		if (strDev.length() > 0)
			p_DevInfo[0].Deserialize(Base64.decode(strDev, Base64.DEFAULT));
	}

	public void setLastConnectDevice(WGPktDevInfo[] p_DevInfo)
	{
		setString("LastConnectDevice", Base64.encodeToString(p_DevInfo[0].serialize(), Base64.NO_WRAP));
	}

	public String getRememberMePW(String strDevName) { return getString("RememberMePW_" + strDevName); }
	public void setRememberMePW(String strDevName, String strPW) { setString("RememberMePW_" + strDevName, strPW); }

	public String getLastInputIP() { return getString("LastInputIP"); }
	public void setLastInputIP(String strIP) { setString("LastInputIP", strIP); }

	// Relay
	public boolean getRelayRememberEnabled() { return getBoolean("RelayRememberEnabled", false); }
	public void setRelayRememberEnabled(boolean bEnabled) { setBoolean("RelayRememberEnabled", bEnabled); }
	public String getRelayRememberAccount() { return getString("RelayRememberAccount"); }
	public void setRelayRememberAccount(String strAccount) { setString("RelayRememberAccount", strAccount); }
	public String getRelayRememberPw() { return getString("RelayRememberPw"); }
	public void setRelayRememberPw(String strPW) { setString("RelayRememberPw", strPW); }

	// Remote desktop
	public boolean getIsExtendedScreen() { return getBoolean("IsExtendedScreen", false); }
	public void setIsExtendedScreen(boolean bExtended) { setBoolean("IsExtendedScreen", bExtended); }
	public int getRDesktopVideoQuality() { return getInt("RDesktopVideoQuality", 65); }
	public void setRDesktopVideoQuality(int iQuality) { setInt("RDesktopVideoQuality", iQuality); }
	public int getRDesktopResolutionW() { return getInt("RDesktopResolutionW", 0); }
	public void setRDesktopResolutionW(int iWidth) { setInt("RDesktopResolutionW", iWidth); }
	public int getRDesktopResolutionH() { return getInt("RDesktopResolutionH", 0); }
	public void setRDesktopResolutionH(int iHeight) { setInt("RDesktopResolutionH", iHeight); }
	public int getRDesktopResolutionStep() { return getInt("RDesktopResolutionStep", 0); }
	public void setRDesktopResolutionStep(int iStep) { setInt("RDesktopResolutionStep", iStep); }

	// Sensor, microphone, keyboard and mouse, NFC file transfer
	public int getSensitive() { return getInt("Sensitive", 4); }
	public void setSensitive(int iSensitive) { setInt("Sensitive", iSensitive); }
	public int getMicFrequency() { return getInt("MicFrequency", 8000); }
	public void setMicFrequency(int iFrequency) { setInt("MicFrequency", iFrequency); }
	public int getKeyboardMousefirst() { return getInt("KeyboardMousefirst", 0); }
	public void setKeyboardMousefirst(int iFirst) { setInt("KeyboardMousefirst", iFirst); }
	public boolean getIsAlreadyNFCFileTransfer() { return getBoolean("IsAlreadyNFCFileTransfer", false); }
	public void setIsAlreadyNFCFileTransfer(boolean bAlready) { setBoolean("IsAlreadyNFCFileTransfer", bAlready); }
	public String getLastNFCFileTransferTime() { return getString("LastNFCFileTransferTTime"); }
	public void setLastNFCFileTransferTime(String strTime) { setString("LastNFCFileTransferTTime", strTime); }
}
