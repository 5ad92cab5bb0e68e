package com.teltario.wifi.go.main.globalVariable;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.teltario.wifi.go.nfc.MenuActivity;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudDevList;
import com.teltario.wifi.go.wi_move.camera.CameraHelp;
import com.teltario.wifi.go.wi_move.packet.WGPktPhoneCtrlInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * State shared by every screen for one run of the app: how the PC is reached, what an NFC tag, a
 * push or a share asked for, and where files go. The NDEF, push and share checks
 * (CheckIfValid*Msg) and foreground dispatch get their behaviour with the issues on NFC, push and
 * share.
 */
public class globalVariable {
	public static final int CONNECT_METHOD_LOCAL = 0;
	public static final int CONNECT_METHOD_RELAY = 1;
	public static final int PUSH_COMMAND_LOCAL = 0;
	public static final int PUSH_COMMAND_RELAY = 1;
	public static final int CTRLTYPE_READ = 0;
	public static final int CTRLTYPE_WRITE = 1;
	public static final int CTRLTYPE_UPDATE = 2;

	private static final String strLogTag = "PCRemote";
	private static final String strProjectFolder = "PCRemote";

	private static globalVariable m_Instance = null;
	private static MenuActivity m_MenuActivity = null;
	private CameraHelp m_CameraHelp = null;

	public WGPktCloudDevList listCloudDevices = new WGPktCloudDevList();
	public String strBackupPath = "";

	private NfcAdapter m_NfcAdapter = null;
	private int iNFCOpenTiming = 0;
	private int iNfcFuncOpen = 0;
	private String strNfcIP = "";
	private String strNfcPW = "";
	private int iPushSensor = 0;
	private int iPushRelay = PUSH_COMMAND_LOCAL;
	private String strRelayMakeCallId = "";
	private int iConnectMethod = CONNECT_METHOD_LOCAL;
	private boolean bOpenByShare = false;
	private boolean bShareCompletion = false;
	private Uri m_ShareFileURI = null;
	private boolean bIsDisconnected = false;
	private boolean bIsExtendedScreenEnabled = false;
	private long lLastRespPingTime = 0;
	private int iSensorTab = 1;

	public static synchronized globalVariable getInstance()
	{
		if (m_Instance == null)
			m_Instance = new globalVariable();
		return m_Instance;
	}

	public static void setMenuActivity(MenuActivity m_Menu) { m_MenuActivity = m_Menu; }
	public static MenuActivity getMenuActivity() { return m_MenuActivity; }

	public String GetLogTag() { return strLogTag; }

	public void WriteLog(String strLog)
	{
		Log.d(strLogTag, strLog);
	}

	// NFC
	public void InitialNfcAdapter(Activity m_Activity)
	{
		m_NfcAdapter = NfcAdapter.getDefaultAdapter(m_Activity);
	}

	public void EnableForegroundDispatch(Activity m_Activity) {}

	public void DisableForegroundDispatch(Activity m_Activity) {}

	public boolean CheckIfValidNDEFMsg(Intent intent) { return false; }

	public boolean CheckIfValidPushMsg(Intent intent) { return false; }

	public boolean CheckIfValidFileMsg(Intent intent) { return false; }

	public void SetNFCOpenTiming(int iTiming) { iNFCOpenTiming = iTiming; }
	public int GetNFCOpenTiming() { return iNFCOpenTiming; }
	public void SetNfcFuncOpen(int iFunc) { iNfcFuncOpen = iFunc; }
	public int GetNfcFuncOpen() { return iNfcFuncOpen; }
	public String GetNfcIP() { return strNfcIP; }
	public String GetNfcPW() { return strNfcPW; }

	// Push
	public void SetPushSensor(int iPush) { iPushSensor = iPush; }
	public int GetPushSensor() { return iPushSensor; }
	public void SetPushRelay(int iPush) { iPushRelay = iPush; }
	public int GetPushRelay() { return iPushRelay; }
	public String GetRelayMakeCallId() { return strRelayMakeCallId; }

	public void SetConnectMethod(int iMethod) { iConnectMethod = iMethod; }
	public int GetConnectMethod() { return iConnectMethod; }

	// Share
	public void SetOpenShare(boolean bShare) { bOpenByShare = bShare; }
	public boolean IsOpenByShare() { return bOpenByShare; }
	public void SetShareCompletion(boolean bCompletion) { bShareCompletion = bCompletion; }
	public boolean GetShareCompletion() { return bShareCompletion; }
	public Uri getShareFileURI() { return m_ShareFileURI; }

	public void SetIsDisconnected(boolean bDisconnected) { bIsDisconnected = bDisconnected; }
	public boolean GetIsDisconnected() { return bIsDisconnected; }
	public void SetIsExtendedScreenEnabled(boolean bEnabled) { bIsExtendedScreenEnabled = bEnabled; }
	public boolean GetIsExtendedScreenEnabled() { return bIsExtendedScreenEnabled; }

	/**
	 * READ returns the time of the last ping reply, WRITE stores lValue (0 = none yet), UPDATE
	 * stores the current time and returns it.
	 */
	public synchronized long ControlLastRespPingTime(int iCtrlType, long lValue)
	{
		if (iCtrlType == CTRLTYPE_WRITE)
			lLastRespPingTime = lValue;
		else if (iCtrlType == CTRLTYPE_UPDATE)
			lLastRespPingTime = System.currentTimeMillis();
		return lLastRespPingTime;
	}

	/**
	 * Runs the PC's camera command: 17411 takes a picture (a JPEG) into the camera folder, 17412
	 * starts (iAction 1) or stops (0) a video there. The file is the command's name, or
	 * IMG_/VID_ and the time. The camera's preview goes to a 1-pixel view added to the activity.
	 */
	public void DoCameraAction(Activity m_Activity, WGPktPhoneCtrlInfo m_CtrlInfo)
	{
		if (m_CameraHelp == null) {
			SurfaceView svPreview = new SurfaceView(m_Activity);
			m_Activity.addContentView(svPreview, new ViewGroup.LayoutParams(1, 1));
			m_CameraHelp = new CameraHelp(svPreview);
		}
		boolean bIsAutoFocus = m_CtrlInfo.iAutoFocus == 1;
		String strName = String.valueOf(m_CtrlInfo.wszFileName, 0, m_CtrlInfo.iFileNameLen);
		String strTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		new File(GetCameraDir()).mkdirs();
		if (m_CtrlInfo.nCmdID == 17411) {
			String strFile = new File(GetCameraDir(), strName.isEmpty() ? "IMG_" + strTime + ".jpg" : strName).getPath();
			WriteLog("[Camera] take picture " + strFile + ": " + m_CameraHelp.TakePicture(strFile, bIsAutoFocus));
		} else if (m_CtrlInfo.iAction == 1) {
			String strFile = new File(GetCameraDir(), strName.isEmpty() ? "VID_" + strTime + ".mp4" : strName).getPath();
			WriteLog("[Camera] start video " + strFile + ": " + m_CameraHelp.StartRecord(strFile, bIsAutoFocus));
		} else {
			m_CameraHelp.StopRecord();
		}
	}

	public void SetSensorTab(int iTab) { iSensorTab = iTab; }
	public int GetSensorTab() { return iSensorTab; }

	// Folders
	public String GetProjectDir()
	{
		return new File(Environment.getExternalStorageDirectory(), strProjectFolder).getPath();
	}

	public String GetCameraDir()
	{
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getPath();
	}

	public String GetCloudDir()
	{
		return new File(GetProjectDir(), "Cloud").getPath();
	}

	public String GetShotSendDir()
	{
		return new File(GetProjectDir(), "ShotSend").getPath();
	}
}
