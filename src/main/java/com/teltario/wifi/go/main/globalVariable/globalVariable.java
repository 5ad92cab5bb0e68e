package com.teltario.wifi.go.main.globalVariable;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.teltario.wifi.go.nfc.MenuActivity;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudDevList;
import com.teltario.wifi.go.wi_move.camera.CameraHelp;
import com.teltario.wifi.go.wi_move.packet.WGPktPhoneCtrlInfo;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * State shared by every screen for one run of the app: how the PC is reached, what an NFC tag, a
 * push or a share asked for, and where files go.
 *
 * The three kinds of intent that open the app (MainActivity) or reach the screen in front:
 * <ul>
 * <li>NFC: ACTION_NDEF_DISCOVERED whose first message's first record is a MIME record of type
 * {@link #MIME_NFC_REMOTE} (open remote desktop, function 32) or {@link #MIME_NFC_TRANSFER} (open
 * file send, function 8), with the payload "address,password" in UTF-8: the PC's LAN address, a
 * comma, its password (may be empty). The manifest's NDEF_DISCOVERED filter on MainActivity names
 * these two types, and so does foreground dispatch. A record of another type, or a payload without
 * an address before a comma (e.g. the "RemoteDesktop" that NFC_SendNDEF beams), is not ours.</li>
 * <li>Push: action {@link #ACTION_PUSH}, sent to MainActivity by its component name, with the
 * string extras {@link #EXTRA_PUSH_IP} (the PC's LAN address), {@link #EXTRA_PUSH_PW} (its
 * password), {@link #EXTRA_PUSH_RELAY_ID} (the PC's relay DEVICE_ID) and the int extra
 * {@link #EXTRA_PUSH_SENSOR} (1: open the PC monitor of Wi-Move, else remote desktop). The user
 * then picks LAN or Relay.</li>
 * <li>Share: ACTION_SEND with one file as EXTRA_STREAM (the manifest's SEND filter on
 * MainActivity: images, videos, audio); the file is sent to the PC.</li>
 * </ul>
 */
public class globalVariable {
	public static final int CONNECT_METHOD_LOCAL = 0;
	public static final int CONNECT_METHOD_RELAY = 1;
	public static final int PUSH_COMMAND_LOCAL = 0;
	public static final int PUSH_COMMAND_RELAY = 1;
	public static final int CTRLTYPE_READ = 0;
	public static final int CTRLTYPE_WRITE = 1;
	public static final int CTRLTYPE_UPDATE = 2;

	public static final String MIME_NFC_REMOTE = "text/remote";
	public static final String MIME_NFC_TRANSFER = "text/transfer";
	public static final String ACTION_PUSH = "com.teltario.wifi.go.nfc.action.PUSH";
	public static final String EXTRA_PUSH_IP = "push_ip";
	public static final String EXTRA_PUSH_PW = "push_pw";
	public static final String EXTRA_PUSH_RELAY_ID = "push_relay_id";
	public static final String EXTRA_PUSH_SENSOR = "push_sensor";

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

	/**
	 * While m_Activity is resumed, NDEF intents of the two NFC types come to it (onNewIntent)
	 * instead of starting MainActivity. Nothing without an NFC adapter.
	 */
	public void EnableForegroundDispatch(Activity m_Activity)
	{
		if (m_NfcAdapter == null)
			return;
		Intent intent = new Intent(m_Activity, m_Activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Mutable: the NFC service fills in the tag's extras.
		PendingIntent m_PendingIntent = PendingIntent.getActivity(m_Activity, 0, intent, PendingIntent.FLAG_MUTABLE);
		IntentFilter m_Filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			m_Filter.addDataType(MIME_NFC_REMOTE);
			m_Filter.addDataType(MIME_NFC_TRANSFER);
		} catch (IntentFilter.MalformedMimeTypeException e) {}
		m_NfcAdapter.enableForegroundDispatch(m_Activity, m_PendingIntent, new IntentFilter[] { m_Filter }, null);
	}

	public void DisableForegroundDispatch(Activity m_Activity)
	{
		if (m_NfcAdapter != null)
			m_NfcAdapter.disableForegroundDispatch(m_Activity);
	}

	/**
	 * An NFC intent (format above): stores the PC's address, password and the function to open,
	 * and a LAN connect. False, storing nothing, for any other intent.
	 */
	public boolean CheckIfValidNDEFMsg(Intent intent)
	{
		if (intent == null || !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()))
			return false;
		Parcelable[] arrMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (arrMsgs == null || arrMsgs.length == 0 || ((NdefMessage) arrMsgs[0]).getRecords().length == 0)
			return false;
		NdefRecord m_Record = ((NdefMessage) arrMsgs[0]).getRecords()[0];
		String strType = new String(m_Record.getType(), Charset.forName("UTF-8"));
		int iFunc = 0;
		if (strType.equals(MIME_NFC_REMOTE))
			iFunc = 32;
		else if (strType.equals(MIME_NFC_TRANSFER))
			iFunc = 8;
		String strPayload = new String(m_Record.getPayload(), Charset.forName("UTF-8"));
		int iComma = strPayload.indexOf(',');
		if (m_Record.getTnf() != NdefRecord.TNF_MIME_MEDIA || iFunc == 0 || iComma <= 0)
			return false;
		strNfcIP = strPayload.substring(0, iComma);
		strNfcPW = strPayload.substring(iComma + 1);
		iNfcFuncOpen = iFunc;
		iPushSensor = 0;
		iPushRelay = PUSH_COMMAND_LOCAL;
		return true;
	}

	/**
	 * A push (format above): stores the PC's address, password and relay id, whether the PC
	 * monitor is asked for, and remote desktop (32) as the function to open.
	 */
	public boolean CheckIfValidPushMsg(Intent intent)
	{
		if (intent == null || !ACTION_PUSH.equals(intent.getAction()))
			return false;
		strNfcIP = intent.hasExtra(EXTRA_PUSH_IP) ? intent.getStringExtra(EXTRA_PUSH_IP) : "";
		strNfcPW = intent.hasExtra(EXTRA_PUSH_PW) ? intent.getStringExtra(EXTRA_PUSH_PW) : "";
		strRelayMakeCallId = intent.hasExtra(EXTRA_PUSH_RELAY_ID) ? intent.getStringExtra(EXTRA_PUSH_RELAY_ID) : "";
		iPushSensor = intent.getIntExtra(EXTRA_PUSH_SENSOR, 0) == 1 ? 1 : 0;
		iNfcFuncOpen = 32;
		return true;
	}

	/**
	 * A share of one file (ACTION_SEND with EXTRA_STREAM): stores its URI and marks the app as
	 * opened by a share.
	 */
	public boolean CheckIfValidFileMsg(Intent intent)
	{
		if (intent == null || !Intent.ACTION_SEND.equals(intent.getAction()))
			return false;
		Uri m_Uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (m_Uri == null)
			return false;
		m_ShareFileURI = m_Uri;
		bOpenByShare = true;
		bShareCompletion = false;
		return true;
	}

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
