/*
 * Drives the relay connection screen: the user logs in to the relay service, lists the devices it
 * reports and picks one to connect to. Each button press or list choice calls into the shared
 * relayHelp singleton, and the results come back through the OnRelay callbacks, which are switched
 * onto the UI thread before they touch views. Two layouts share the screen: after a successful
 * login the login layout is hidden and the scan layout is shown, and a successful logout reverses
 * this. A pending push command set in globalVariable chains login, device listing and connecting
 * with no user input, through onResume, OnRelayLogin and OnRelayGetDevices.
 */
package com.teltario.wifi.go.nfc;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.sbinlibs.common.CommonFunc;
import com.teltario.sbinlibs.compound_control.ImageCheckBox;
import com.teltario.sbinlibs.dialog.CDialogFactory;
import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.listItem.DevListView;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.relay.relayHelp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;

import lib.relay.DevListInfo;

public class ConnectRelayActivity extends ConnectTabActivityBase implements CompoundButton.OnCheckedChangeListener
{
	private static final String TAG = "MEDIA";
	/**
	 * Service code that marks a relay device entry as one this screen handles; entries with any
	 * other service are filtered out, and outgoing connect requests carry the same code.
	 */
	private static final String	DEVICE_SERVICE_WIFI_GO = "0004";
	
	private RelativeLayout		layoutLogin = null;
	private EditText			editAccount = null;
	private EditText			editPassword = null;
	private ImageCheckBox 		cboxRememberMe = null; 
	private TextView			tvCreateAccount = null;
	private repeateTextButton	btnLogin = null;
	private RelativeLayout		layoutConnect = null;
	private repeateTextButton	btnScan = null;
	private repeateTextButton	btnLogout = null;

	Time today = null;
	
	private TextView tvWriteLog;

	final Calendar mCalendar = Calendar.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_relay);
		
		layoutLogin		= 	(RelativeLayout)this.findViewById(R.id.connectrelay_layoutLogin);
		
		editAccount		= 	(EditText)this.findViewById(R.id.connectrelay_editAccount);
		editAccount.setText("");
		
		editPassword	= 	(EditText)this.findViewById(R.id.connectrelay_editPassword);
		editPassword.setText("");
		
		cboxRememberMe	= 	(ImageCheckBox)this.findViewById(R.id.connectrelay_cboxRememberMe);
		cboxRememberMe.setOnCheckedChangeListener(this);
		
		tvCreateAccount	= 	(TextView)this.findViewById(R.id.connectrelay_tvCreateAccount);
		tvCreateAccount.setMovementMethod(LinkMovementMethod.getInstance());
		
		btnLogin		= 	(repeateTextButton)this.findViewById(R.id.connectrelay_btnLogin);
		btnLogin.setOnClickListener(this);
		
		layoutConnect	=	(RelativeLayout)this.findViewById(R.id.connectrelay_layoutConnect);
		
		btnScan			= 	(repeateTextButton)this.findViewById(R.id.connectrelay_btnScan);
		btnScan.setTextAlign(Paint.Align.LEFT);
		// Converts a 36 by -5 unit offset to pixels with rounding; at density 2.0 this gives
		// (int)72.5 = 72 and (int)(-9.5) = -9, since the cast truncates toward zero.
		int iTextShiftX = (int) (36 * dm.density + 0.5f);
		int iTextShiftY = (int) (-5 * dm.density + 0.5f);
		btnScan.setTextShift(iTextShiftX, iTextShiftY);
		btnScan.setOnClickListener(this);
		
		btnLogout		= 	(repeateTextButton)this.findViewById(R.id.connectlan_btnLogout);
		btnLogout.setTextAlign(Paint.Align.LEFT);
		btnLogout.setTextShift(iTextShiftX, iTextShiftY);
		btnLogout.setOnClickListener(this);
		
		listDevice		=	(DevListView)this.findViewById(R.id.connectrelay_listDevice);
		listDevice.setDevSelectedListener(this);
		listDevice.setDevLongClickListener(this);
		
		tvWriteLog = (TextView) findViewById(R.id.connectrelay_tvWriteLog);
        today = new Time(Time.getCurrentTimezone());
        today.setToNow();
	}
	
	@Override
	public void onResume() 
	{
		// The relay connect method is recorded ahead of the base onResume, and OnDevSelected acts
		// only while this method is still set.
		globalVariable.getInstance().SetConnectMethod(globalVariable.CONNECT_METHOD_RELAY);
		super.onResume();
		
		CommonFunc.setActivity(this, 18);

		
		boolean bIsRememberEnabled = configBank.getInstance().getRelayRememberEnabled();
		cboxRememberMe.setChecked(bIsRememberEnabled);
		
		// The saved account is restored on every resume, but the password only when remember-me is
		// on. A login with remember-me off saves an empty account, so the field comes back blank.
		editAccount.setText(configBank.getInstance().getRelayRememberAccount());
		
		if (bIsRememberEnabled)
		{
			editPassword.setText(configBank.getInstance().getRelayRememberPw());
		}
		else
		{
			editPassword.setText("");
		}
		
		
		// A pending relay push command starts login at once with the restored fields. OnRelayLogin
		// then asks for devices, and OnRelayGetDevices connects to the device the push named.
		if (globalVariable.getInstance().GetPushRelay() == globalVariable.PUSH_COMMAND_RELAY)
		{
			onClick(btnLogin);
		}
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		
		Log.d(globalVariable.getInstance().GetLogTag(), "[ConnectRelayActivity.java] onBackPressed");
	}
	
	@Override 
	public void OnDevSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// The relay device ID lives in the wszIP field, as filled in by OnRelayGetDevices, so it
		// is read back from there to build the connect request.
		WGPktDevInfo m_DevInfo = listDevice.GetItem(position);
		if (m_DevInfo != null && globalVariable.getInstance().GetConnectMethod() == globalVariable.CONNECT_METHOD_RELAY)
		{
			ShowProgressDialog(8202, getString(R.string.waiting_relay_connect_to), true, 0);
			
			DevListInfo m_DevMakecall = new DevListInfo();
			
			m_DevMakecall.DEVICE_ID = String.valueOf(m_DevInfo.wszIP, 0, m_DevInfo.iIPLen);
			m_DevMakecall.DEVICE_NAME = String.valueOf(m_DevInfo.wszDevName, 0, m_DevInfo.iDevNameLen);
			m_DevMakecall.DEVICE_SERVICE = DEVICE_SERVICE_WIFI_GO;
            
			relayHelp.getInstance().Connect(m_DevMakecall);
			Log.d(globalVariable.getInstance().GetLogTag(), "[Start MakeCall]");
		}
	}

	@Override 
	public void update(Observable observable, Object data) 
	{
		super.update(observable, data);
		
		// Only notify type 1 is parsed here, into a packet header taken from the payload; every
		// type has already been passed to the base update.
		NIONotifyInfo m_Notify = (NIONotifyInfo) data;
		if (m_Notify.btNotifyType == 1)
		{
			WGPktHeader m_PktHdr = new WGPktHeader();
			m_PktHdr.Deserialize(m_Notify.pbtData);
			
		}
	}
	
	@Override
	protected void GotoMenu()
	{
		Intent intentMenu = new Intent(this, MenuActivity.class);
		if (intentMenu != null)
		{
			int iOpenFunc = globalVariable.getInstance().GetNfcFuncOpen();
			// The menu opens with the NFC function currently set in globalVariable, passed as the
			// "OpenFunc" extra.
			intentMenu.putExtra("OpenFunc", iOpenFunc);
			startActivity(intentMenu);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		if (v == btnScan)
		{
			ShowProgressDialog(8199, getString(R.string.main_find_device), false, 0);
			
			// The list is emptied before a new request because OnRelayGetDevices only appends
			// entries.
			listDevice.ClearAllItems();
			
			relayHelp.getInstance().GetDevices();
		}
		else if (v == btnLogin)
		{
			String strAccount 	= editAccount.getText().toString();
			String strPassword	= editPassword.getText().toString();
			// Both fields must be non-empty. Otherwise no relay call is made and a warning dialog
			// is shown.
			if (strAccount.compareTo("") != 0 && strPassword.compareTo("") != 0)
			{
				// The remember-me state and credentials are stored before the login call, so they
				// are kept whatever the login result.
				configBank.getInstance().setRelayRememberEnabled(cboxRememberMe.isChecked());
				
				if (cboxRememberMe.isChecked() == true)
				{
					configBank.getInstance().setRelayRememberAccount(editAccount.getText().toString());
					configBank.getInstance().setRelayRememberPw(editPassword.getText().toString());
				}
				else
				{
					configBank.getInstance().setRelayRememberAccount("");
					configBank.getInstance().setRelayRememberPw("");
				}
				
				ShowProgressDialog(8200, getString(R.string.waiting_relay_login), false, 0);						
				relayHelp.getInstance().Login(strAccount, strPassword);
			}
			else
			{
				// show messagebox
				CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
				m_DlgFactory.CreateMsgDialog(
						m_This, 
						4096,
						m_This.getString(R.string.main_warning),
						m_This.getString(R.string.warning_relay_invalid_account_password),
						1).show();
			}
		}
		else if (v == btnLogout)
		{
			// logout Wi-Fi Relay
			bIsClosing = false;
			ShowProgressDialog(8201, getString(R.string.main_relay_logout), false, 0);
			relayHelp.getInstance().Logout();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		cboxRememberMe.isChecked();
	}

	@Override
	public void OnRelayLogin(final int iResult) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On success the progress dialog stays up. It is hidden by OnRelayGetDevices once
				// the device list arrives.
				if (iResult == relayHelp.RELAYRES_SUCCESS)
				{
					// Change to scan layout
					layoutConnect.setVisibility(View.VISIBLE);
					layoutLogin.setVisibility(View.INVISIBLE);
					
					relayHelp.getInstance().GetDevices();
				}
				else
				{
					HideProgressDialog();
					
					// show messagebox
					CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
					// After a failed login the relay status is forced to logged out.
					relayHelp.getInstance().SetCurStatus(relayHelp.RELAYSTATUS_LOGOUT);
					m_DlgFactory.CreateMsgDialog(
							m_This, 
							4096,
							m_This.getString(R.string.main_warning),
							m_This.getString(R.string.warning_relay_login_failed),
							1).show();
				}
			}
		});
	}

	@Override
	public void OnRelayConnect(final int iResult) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HideProgressDialog();
				
				Log.d(globalVariable.getInstance().GetLogTag(), "Wi-Fi GO! Relay - [MakeCall Success]");
				// Once the relay call succeeds, the session is opened to the loopback address, not
				// to the device ID.
				if (iResult == relayHelp.RELAYRES_SUCCESS)
				{
					Log.d(globalVariable.getInstance().GetLogTag(), "Wi-Fi GO! Relay - [MakeCall Success]");
					DoConnect("127.0.0.1", CONNECT_TYPE_NORMAL);
					Log.d(globalVariable.getInstance().GetLogTag(), "Wi-Fi GO! Relay - [Start Connect]");
					
				}
				else
				{
					CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
					Log.d(globalVariable.getInstance().GetLogTag(), "Wi-Fi GO! Relay - [MakeCall Fail]");
					// show messagebox
					m_DlgFactory.CreateMsgDialog(
							m_This, 
							4096,
							m_This.getString(R.string.main_warning),
							m_This.getString(R.string.warning_relay_makecall_failed),
							1).show();
				}
			}
		});
	}

	@Override
	public void OnRelayLogout(final int iResult) 
	{
		// bIsClosing picks the handler: when false the result updates this screen, and otherwise
		// the base OnRelayLogout handles it.
		if (bIsClosing == false)
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {				
					if (iResult == relayHelp.RELAYRES_SUCCESS)
					{
						// A successful logout clears the device list and brings back the login
						// layout.
						listDevice.ClearAllItems();
						
						layoutLogin.setVisibility(View.VISIBLE);
						layoutConnect.setVisibility(View.INVISIBLE);
						
						HideProgressDialog();
					}
					else
					{
						HideProgressDialog();
						
						// show messagebox
						CDialogFactory m_DlgFactory = new CDialogFactory(m_This);
						m_DlgFactory.CreateMsgDialog(
								m_This, 
								4096,
								m_This.getString(R.string.main_warning),
								m_This.getString(R.string.warning_relay_logout_failed),
								1).show();
					}
				}
			});
		}
		else 
		{
			super.OnRelayLogout(iResult);
		}
	}
	
	@Override
	public void OnRelayGetDevices(final List<DevListInfo> listRelayDevice) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String strService;
				
				// Every entry returned by the relay is checked, and only those whose service
				// matches DEVICE_SERVICE_WIFI_GO are turned into list items.
				for (int i=0; i<listRelayDevice.size(); i++)
				{
					strService = listRelayDevice.get(i).DEVICE_SERVICE;
					
					if (strService.compareTo(DEVICE_SERVICE_WIFI_GO) == 0)
					{
						WGPktDevInfo m_DevInfo = new WGPktDevInfo();
						
						String strDevName = listRelayDevice.get(i).DEVICE_NAME;
						m_DevInfo.wszDevName = strDevName.toCharArray();
						m_DevInfo.iDevNameLen = strDevName.length();

						String strDevID = listRelayDevice.get(i).DEVICE_ID;
						m_DevInfo.wszIP = strDevID.toCharArray();
						m_DevInfo.iIPLen = strDevID.length();

						String statusString = listRelayDevice.get(i).DEVICE_STATUS;
						// DEVICE_STATUS "2" sets reserve byte 1 to 1, and any other status sets it
						// to 0. The list view reads this flag from the item.
						if (statusString.compareTo("2") == 0)
							m_DevInfo.ucReserve[1] = 1;
						else
							m_DevInfo.ucReserve[1] = 0;

						listDevice.AddItem(m_DevInfo);
					}
				}

				// The progress dialog from login or scan closes here, after the list is filled,
				// even when no entry matched.
				HideProgressDialog();

				// While a relay push is pending, the list is searched for the device whose ID
				// equals the stored make-call ID. Only the first match is connected, and the loop
				// then stops.
				if (globalVariable.getInstance().GetPushRelay() == globalVariable.PUSH_COMMAND_RELAY)
				{
					int iDeviceNum = listDevice.getItemNum();
					
					for (int iCount=1; iCount<=iDeviceNum; iCount++)
					{
						WGPktDevInfo m_DevInfo = listDevice.GetItem(iCount-1);
						if (m_DevInfo != null)
						{
							DevListInfo m_DevMakecall = new DevListInfo();
							
							m_DevMakecall.DEVICE_ID = String.valueOf(m_DevInfo.wszIP, 0, m_DevInfo.iIPLen);
							m_DevMakecall.DEVICE_NAME = String.valueOf(m_DevInfo.wszDevName, 0, m_DevInfo.iDevNameLen);
							m_DevMakecall.DEVICE_SERVICE = DEVICE_SERVICE_WIFI_GO;
							
							String wstrMakeCallID = globalVariable.getInstance().GetRelayMakeCallId();
							if (  wstrMakeCallID.compareTo(m_DevMakecall.DEVICE_ID) == 0)
							{
								// The push flag is set to local before connecting, so a later
								// device list does not start a second automatic connect.
								globalVariable.getInstance().SetPushRelay(globalVariable.PUSH_COMMAND_LOCAL);
								relayHelp.getInstance().Connect(m_DevMakecall);
								break;
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Appends one timestamped line (year/month/day hour:minute:second text) to Relay.txt in the
	 * download folder under external storage. The folder is created if needed, and the storage
	 * root and file path are echoed to the log text view.
	 */
	private void writeToSDFile(String strText){

        // Find the root of the external storage.
        File root = Environment.getExternalStorageDirectory();               
        tvWriteLog.append("\nExternal file system root: "+root);
         
        File dir = new File (root.getAbsolutePath() + "/download");
        dir.mkdirs();
        File file = new File(dir, "Relay.txt");
        
        try {
            // The stream is opened in append mode, so each call adds to the file instead of
            // replacing it.
            FileOutputStream f = new FileOutputStream(file, true);
            PrintWriter pw = new PrintWriter(f);
            
            String temp = new String("");
            
            String strLog = "\n";
            strLog += String.valueOf(today.year) + "/";
            strLog += String.valueOf(today.month) + "/";
            strLog += String.valueOf(today.monthDay);
            strLog += " ";
            strLog += String.valueOf(mCalendar.get(Calendar.HOUR)) + ":";
            strLog += String.valueOf(mCalendar.get(Calendar.MINUTE)) + ":";
            strLog += String.valueOf(mCalendar.get(Calendar.SECOND)) + " ";
            strLog += strText;
           
            
            pw.println(strLog);
            pw.flush();            
            pw.close();
            f.close();
        } catch (FileNotFoundException e) {
                e.printStackTrace();
            // A missing file or folder is only logged; the method still goes on to echo the file
            // path.
            Log.i(TAG, "******* File not found. Did you" +
                    " add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
        } catch (IOException e) {
                e.printStackTrace();
        }

        tvWriteLog.append("\n\nFile written to "+file);
	}

	
}
