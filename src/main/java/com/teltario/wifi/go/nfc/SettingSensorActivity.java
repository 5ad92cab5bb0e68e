/*
 * Runs the screen that turns a remote sensor function or microphone function on and off and sets
 * its options, using the shared WGSktCollection sockets. The layout is chosen in onCreate: one
 * layout has a sensitivity bar, a direction picture and four action labels, and the other has
 * microphone sample-rate radios and a microphone switch; the sensor switch is in both. The
 * activity observes the control socket on port 5050, sends commands there, and handles replies in
 * update. A status reply either picks a free seat port and connects a new socket there, or asks
 * the user whether to replace the current user; a successful connect then starts local sensor
 * registration or recording through SetFuncSwitch. State shared with other screens lives in
 * VolatileSpace (the work flag and the current function type), configBank (stored sensitivity and
 * mic rate) and WGSktCollection.iSensorPort.
 */
package com.teltario.wifi.go.nfc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.sbinlibs.common.CommonFunc;
import com.teltario.sbinlibs.dialog.CDialogFactory;
import com.teltario.sbinlibs.dialog.CDialogResultBase;
import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.sbinlibs.uiMaker.UIMaker;
import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.packet.WGFuncStatus;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;
import com.teltario.wifi.go.wi_move.SeekBarSensitive;
import com.teltario.wifi.go.wi_move.WGMicHelp;
import com.teltario.wifi.go.wi_move.WGSensorHelp;
import com.teltario.wifi.go.wi_move.packet.WGSensorActions;

import java.util.Observable;
import java.util.Observer;

import org.jraf.android.backport.switchwidget.Switch;

/**
 * Listens for clicks, bar changes, socket notifications, switch changes and dialog results, so
 * every callback below runs on this one instance and shares its fields.
 */
public class SettingSensorActivity extends Activity implements View.OnClickListener,
																SeekBarSensitive.OnSensitiveChangedListener,
																Observer,
																CompoundButton.OnCheckedChangeListener,
																CDialogFactory.DialogListener{
	
	/**
	 * Sample rates in Hz; they are compared with configBank.getMicFrequency() and passed to
	 * StartRecord as the recording rate.
	 */
	private static int MIC_FREQUENCY_8K = 8000;
	private static int MIC_FREQUENCY_22K = 22050;
	private static int MIC_FREQUENCY_44K = 44100;
	private static int MIC_FREQUENCY_48K = 48000;
	
	/**
	 * Filled in onCreate and read in onResume, so the direction picture is scaled to this screen's
	 * density.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	
	private RelativeLayout layoutMain = null;
	
	/**
	 * Bound only in the non-Win8 layout, along with ivDirection and the four action labels; all of
	 * these stay null otherwise.
	 */
	SeekBarSensitive sbSensitive = null;

	private ImageView ivDirection = null;
	/**
	 * Created in every onResume and released in onPause, so the picture is held only while the
	 * screen is visible.
	 */
	private Bitmap bmpDirection = null;
	
	/**
	 * update checks tvTopValue for null to tell which layout is loaded before it writes action
	 * text.
	 */
	private TextView tvTopValue = null;
	private TextView tvDownValue = null;
	private TextView tvLeftValue = null;
	private TextView tvRightValue = null;
	
	/**
	 * Bound only in the Win8 layout; ChangeSettingEnabled checks the group for null, so these
	 * calls do nothing in the other layout.
	 */
	private RadioGroup rdiogMic = null;
	private RadioButton radioMic8000 = null;
	private RadioButton radioMic22050 = null;
	private RadioButton radioMic44100 = null;
	private RadioButton radioMic48000 = null;
	
	/**
	 * True only when IsOSWin8OrLater() holds and getMBModel() returns 1; it picks the layout,
	 * which fields get bound and which sensor bytes get registered.
	 */
	private boolean bIsNewSensor = false;
	
	private Switch switchSensor = null;
	
	/**
	 * Null in the non-Win8 layout, which is why every use of it checks for null first.
	 */
	private Switch switchMic = null;
	
	/**
	 * Shown when a function is requested and dismissed on connect success, connect failure or
	 * dialog cancel; it stays null until the first request.
	 */
	private ProgressDialog m_DlgProgress = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Keeps the display awake for as long as this window is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Try to get the screen resolution
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The flag must be set before setContentView and AttachUI, since both branch on it.
		boolean bIsOSWin8OrLater = VolatileSpace.getInstance().IsOSWin8OrLater();
		if (bIsOSWin8OrLater==true && VolatileSpace.getInstance().getMBModel()==1){
			bIsNewSensor = true;
		}
		
		if (bIsNewSensor){
			setContentView(R.layout.activity_setting_sensor_win8);	
		}else{
			// Attach the layout file
			setContentView(R.layout.activity_setting_sensor);	
		}
		
		// Attach UI
		AttachUI();
		
		// Registered before the request goes out, so a reply arriving on port 5050 reaches update.
		WGSktCollection.getInstance().AddObserver(5050, this);
		
		// Only the command id is set; the serialized header is sent to port 5050 and any answer is
		// handled in update.
		WGPktHeader m_Header = new WGPktHeader();
		m_Header.nCmdID = 515;
		byte pbtCmd[] = m_Header.serialize();
		WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
		
		return;
	}
	
	//******************************* UI *******************************
	
	/**
	 * This function will attach the UI and initialize them.
	 */
	public void AttachUI()
	{
		// Present in both layouts; onResume shows it and onPause hides it.
		layoutMain = (RelativeLayout) findViewById(R.id.setting_layoutSensor);
		
		if(!bIsNewSensor){
			sbSensitive = (SeekBarSensitive) findViewById(R.id.setting_sensor_sbarSensitive);
			
			ivDirection = (ImageView) findViewById(R.id.setting_sensor_ivDirection);
			
			// Maps the stored sensitivity to a bar level: 6 gives 0, 4 gives 1 and 2 gives 2; any
			// other value leaves the bar at its starting level.
			int iSensitive = configBank.getInstance().getSensitive();
			if (iSensitive == 6)
			{
				sbSensitive.setLevel(0);
			}
			else if (iSensitive == 4)
			{
				sbSensitive.setLevel(1);
			}
			else if (iSensitive == 2)
			{
				sbSensitive.setLevel(2);
			}
			sbSensitive.setSensitiveChangedListener(this);
			
			tvTopValue = (TextView) findViewById(R.id.setting_sensor_tvUpValue);
			
			tvDownValue = (TextView) findViewById(R.id.setting_sensor_tvDownValue);
			
			tvLeftValue = (TextView) findViewById(R.id.setting_sensor_tvLeftValue);
			
			tvRightValue = (TextView) findViewById(R.id.setting_sensor_tvRightValue);
		}else {

			// Win8 layout branch: binds the mic sample-rate radios and the mic switch instead of
			// the bar and labels.
			rdiogMic = (RadioGroup) findViewById(R.id.setting_sensor_radiogMic);
			
			radioMic8000 = (RadioButton) findViewById(R.id.setting_sensor_radio8000);
			
			radioMic22050 = (RadioButton) findViewById(R.id.setting_sensor_radio22050);
			
			radioMic44100 = (RadioButton) findViewById(R.id.setting_sensor_radio44100);
			
			radioMic48000 = (RadioButton) findViewById(R.id.setting_sensor_radio48000);
			
			// A rate is saved on click through onClick, not on a check change.
			radioMic8000.setOnClickListener(this);
			radioMic22050.setOnClickListener(this);
			radioMic44100.setOnClickListener(this);
			radioMic48000.setOnClickListener(this);
			
			// A stored rate that is none of the four leaves every radio unchecked.
			int iMicFrequency = configBank.getInstance().getMicFrequency();
			if (iMicFrequency == MIC_FREQUENCY_8K)
			{
				radioMic8000.setChecked(true);
			}
			else if (iMicFrequency == MIC_FREQUENCY_22K)
			{
				radioMic22050.setChecked(true);
			}
			else if (iMicFrequency == MIC_FREQUENCY_44K)
			{
				radioMic44100.setChecked(true);
			}
			else if (iMicFrequency == MIC_FREQUENCY_48K)
			{
				radioMic48000.setChecked(true);
			}
			
			// Enable Mic
			switchMic = (Switch) findViewById(R.id.setting_sensor_switchEnableMic);
			// The on and off captions come from string resources, so they follow the app's
			// language.
			switchMic.setTextOff(getResources().getString(R.string.switch_off));
			switchMic.setTextOn(getResources().getString(R.string.switch_on));
			switchMic.setOnCheckedChangeListener(this);
		}
		
		// Enable Gyroscope
		switchSensor = (Switch) findViewById(R.id.setting_sensor_switchEnableGyroscope);
		switchSensor.setTextOff(getResources().getString(R.string.switch_off));
		switchSensor.setTextOn(getResources().getString(R.string.switch_on));
		switchSensor.setOnCheckedChangeListener(this);
		
		return;
	}
	
	/**
	 * This function will listen to the click event for all UI component.
	 */
	@Override
	public void onClick(View v)
	{
		// The rate is chosen by comparing the clicked view with each radio; for example, tapping
		// radioMic22050 stores 22050, and a view matching none of them stores 8000.
		int iSelFrequency = MIC_FREQUENCY_8K;
		
		if (v == radioMic8000)
		{
			iSelFrequency = MIC_FREQUENCY_8K;
		}
		else if (v == radioMic22050)
		{
			iSelFrequency = MIC_FREQUENCY_22K;
		}
		else if (v == radioMic44100)
		{
			iSelFrequency = MIC_FREQUENCY_44K;
		}
		else if (v == radioMic48000)
		{
			iSelFrequency = MIC_FREQUENCY_48K;
		}
		
		configBank.getInstance().setMicFrequency(iSelFrequency);
		
		return;
	}
	
	//******************************* UI *******************************
	
	/**
	 * This function will notify the sensitive is changed by user.
	 */
	@Override
	public void OnSensitiveChanged(int iSensitive)
	{
		// The reported value is stored as it is; it is sent to the host only while a function is
		// working, and otherwise it is just saved for the next connect.
		configBank.getInstance().setSensitive(iSensitive);
		
		if (VolatileSpace.getInstance().GetIsSensorWork())
		{
			WGPktHeader m_Header = new WGPktHeader();
	    	m_Header.nCmdID = 514;
	    	// Reads the value back from configBank, so the packet carries exactly what was saved.
	    	m_Header.iResult = configBank.getInstance().getSensitive();
	    	byte pbtCmd[] = m_Header.serialize();
	    	WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
		}
		
		return;
	}
	
	/**
	 * This function will listen to the checked event for the sensor and mic switches.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Ignores any other compound button that might report to this listener.
		if (buttonView != switchSensor && buttonView != switchMic)
		{
			return;
		}
		
		// The function type is recorded before anything else, because SetFuncSwitch,
		// RefreshButtonStatus and the request below all read it from VolatileSpace.
		if (buttonView == switchSensor)
		{
			VolatileSpace.getInstance().SetSensorCurFuncType(VolatileSpace.FUNCTYPE_SENSOR);
		}
		else if (buttonView == switchMic)
		{
			VolatileSpace.getInstance().SetSensorCurFuncType(VolatileSpace.FUNCTYPE_MIC);
		}
		
		// Turning a switch on sends a request only while no function is working; the reply comes
		// back through update.
		if (isChecked == true)
		{
			// Request the function only when it is not working yet
			if (VolatileSpace.getInstance().GetIsSensorWork() == false)
			{
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				// The wait dialog uses identifier 8193 and is kept in m_DlgProgress so that later
				// callbacks can dismiss it.
				m_DlgProgress = (ProgressDialog) m_DlgFactory.CreateWaitDialog(this,
		        									8193, 
		        									getString(R.string.main_connecting), 
		        									true, 
		        									0);
				
				m_DlgProgress.show();
				
				WGPktHeader m_Header = new WGPktHeader();
				m_Header.nCmdID = 258;
				m_Header.iResult = 2;
				// The first reserve byte carries the chosen function type, sensor or mic, next to
				// the command id and the value 2.
				m_Header.ucReserve[0] = (byte) VolatileSpace.getInstance().GetSensorCurFuncType();
				byte pbtCmd[] = m_Header.serialize();
				WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
			}
		}
		else if (isChecked == false)
		{
			// Turning a switch off tears down the sensor socket only if a function is marked as
			// working.
			if (VolatileSpace.getInstance().GetIsSensorWork() == true)
			{	
				OnDisconnect();
			}
		}
		
		return;
	}
	
	/**
	 * This function will receive the message from NIO Socket in an asynchronous way.
	 */
	@Override
	public void update(Observable o, Object arg)
	{
		// arg is cast without a check, so every observed socket must deliver NIONotifyInfo;
		// btNotifyType 1 carries packet data and 0 carries connection events.
		NIONotifyInfo m_Notify = (NIONotifyInfo) arg;
		if (m_Notify.btNotifyType == 1) // Receive protocol command
		{
			WGPktHeader m_PktHdr = new WGPktHeader();
			// The header is parsed first only to read nCmdID; the same bytes are then parsed again
			// as the full structure for that command.
			m_PktHdr.Deserialize(m_Notify.pbtData);
			if (m_PktHdr.nCmdID == 16898 && tvTopValue != null)	// the Win8 layout has no action labels
			{
				WGSensorActions m_SensorActions = new WGSensorActions();
				m_SensorActions.Deserialize(m_Notify.pbtData);
				
				// Each action name is a fixed char buffer with a length field; only the first
				// iAction*Len characters become the label text.
				String strUpAction = String.valueOf(m_SensorActions.wszActionUp, 0, m_SensorActions.iActionUpLen);
				tvTopValue.setText(strUpAction);
				
				String strDownAction = String.valueOf(m_SensorActions.wszActionDown, 0, m_SensorActions.iActionDownLen);
				tvDownValue.setText(strDownAction);
				
				String strLeftAction = String.valueOf(m_SensorActions.wszActionLeft, 0, m_SensorActions.iActionLeftLen);
				tvLeftValue.setText(strLeftAction);
				
				String strRightAction = String.valueOf(m_SensorActions.wszActionRight, 0, m_SensorActions.iActionRightLen);
				tvRightValue.setText(strRightAction);
			}
			else if (m_PktHdr.nCmdID == 16642)
			{
				WGFuncStatus m_FuncStatus = new WGFuncStatus();
				m_FuncStatus.Deserialize(m_Notify.pbtData);
				
				// Get the available port for Sensor service
				int iConnectPort = 0;
				// Takes the first seat whose byte is 0, giving port iPortBase + index; for
				// example, base 6000 with seats {1, 0, 1} gives 6001. If no seat is free, the port
				// stays 0 and the warning path runs.
				for (int iIdx=0; iIdx<m_FuncStatus.iMaxClients; iIdx++)
				{
					if (m_FuncStatus.ucSeats[iIdx] == 0x00)
					{
						iConnectPort = m_FuncStatus.iPortBase + iIdx;
						break;
					}
				}
				
				if (iConnectPort != 0)
				{
					String strIP = WGSktCollection.getInstance().GetSktIP(5050);
					if (strIP.compareTo("") != 0)
					{
						// Stored before the socket is created, so later disconnects, onDestroy and
						// other screens all use this port.
						WGSktCollection.getInstance().iSensorPort = iConnectPort;
						
						// The socket is created and both observers are added before Connect, so
						// the connect result reaches this activity and the menu activity.
						WGSktCollection.getInstance().CreateSkt(iConnectPort, 65536);
						WGSktCollection.getInstance().AddObserver(iConnectPort, this);
						
						// Let the menu activity observe the sensor socket as well
						MenuActivity m_Menu = globalVariable.getMenuActivity();
						if (m_Menu != null)
						{
							WGSktCollection.getInstance().AddObserver(iConnectPort, 
																		m_Menu);
						}
						
						WGSktCollection.getInstance().Connect(iConnectPort, strIP);
					}
				}
				else
				{
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					// With every seat taken, the base port is kept so that the 20225 handler and
					// the cancel branch in OnDialogNotify both act on it.
					WGSktCollection.getInstance().iSensorPort = m_FuncStatus.iPortBase;
					String strMsg = getString(R.string.only_one_user) + getString(R.string.replace_user);
					// Identifier 4101 sends the user's answer to OnDialogNotify.
					m_DlgFactory.CreateMsgDialog(this, 
							4101,
							getString(R.string.main_warning), 
												strMsg, 
												2).show();
				}
			}
			else if (m_PktHdr.nCmdID == 20224)
			{
				// Only acts when the packet came in on the current sensor port; it then resets
				// both switches and unlocks the mic settings.
				if (m_Notify.iPort == WGSktCollection.getInstance().iSensorPort)
				{
					switchSensor.setChecked(false);
					switchSensor.setEnabled(true);
					if (switchMic != null)
					{
						switchMic.setChecked(false);
						switchMic.setEnabled(true);
					}
					
					ChangeSettingEnabled(true);
				}
			}
			else if (m_PktHdr.nCmdID == 20225)
			{
				// Connect to the sensor port that was kept before
				String strIP = WGSktCollection.getInstance().GetSktIP(5050);
				if (strIP.compareTo("") != 0)
				{
					// Repeats the socket setup of the seat path, but with the port already stored
					// in iSensorPort instead of a scanned seat.
					int iConnectPort = WGSktCollection.getInstance().iSensorPort;
					
					WGSktCollection.getInstance().CreateSkt(iConnectPort, 65536);
					WGSktCollection.getInstance().AddObserver(iConnectPort, this);
					
					// Let the menu activity observe the sensor socket as well
					MenuActivity m_Menu = globalVariable.getMenuActivity();
					if (m_Menu != null)
					{
						WGSktCollection.getInstance().AddObserver(iConnectPort, 
																	m_Menu);
					}
					
					WGSktCollection.getInstance().Connect(iConnectPort, strIP);
				}
			}
		}
		else if (m_Notify.btNotifyType == 0) // Receive control command
		{
			if (m_Notify.btNotifyCode == NIONotifyInfo.RESULT_CONNECT_SUCCESS)
			{
				// Records the port that actually connected, then starts local capture, and only
				// after that sends the stored sensitivity over port 5050.
				WGSktCollection.getInstance().iSensorPort = m_Notify.iPort;
				SetFuncSwitch(true);
				
		    	WGPktHeader m_Header = new WGPktHeader();
		    	m_Header.nCmdID = 514;
		    	m_Header.iResult = configBank.getInstance().getSensitive();
		    	byte pbtCmd[] = m_Header.serialize();
		    	WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
		    	
		    	if (m_DlgProgress != null)
		    	{
		    		m_DlgProgress.dismiss();
		    	}
			}
			else if (m_Notify.btNotifyCode == NIONotifyInfo.RESULT_CONNECT_FAILED)
			{
				// On failure, local capture is stopped and only the port that failed is unobserved
				// and disconnected, before the warning is shown.
				SetFuncSwitch(false);
				
				WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);
				WGSktCollection.getInstance().Disconnect(m_Notify.iPort);
				
				if (m_DlgProgress != null)
				{
					m_DlgProgress.dismiss();
				}
				
				CDialogFactory m_DlgFactory = new CDialogFactory(this);
				m_DlgFactory.CreateMsgDialog(this, 
						0,
						getString(R.string.main_warning), 
						getString(R.string.main_disconnected),1).show();
			}
		}
		
		return;
	}
	
	/**
	 * This function will notify the result of dialog was clicked by user.
	 */
	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult)
	{
		// 4101 is the seat-full warning: OK sends command 3840 with value 2 over port 5050, and
		// Cancel releases the kept base port.
		if (m_dialogResult.iIdentify == 4101)
		{
			if (m_dialogResult.btResult == CDialogResultBase.RESULT_OK)
			{
				WGPktHeader m_Header = new WGPktHeader();
		    	m_Header.nCmdID = 3840;
		    	m_Header.iResult = 2;
		    	byte pbtCmd[] = m_Header.serialize();
		    	WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
			}
			else if (m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL)
			{
				SetFuncSwitch(false);
				
				WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iSensorPort, this);
				WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iSensorPort);
				
				if (m_DlgProgress != null)
				{
					m_DlgProgress.dismiss();
				}
			}
		}
		
		return;
	}
	
	public void onResume()
	{
		super.onResume();
		
		CommonFunc.setActivity(this, 49);
		
		// Observes the control port again, since onPause removed this observer.
		WGSktCollection.getInstance().AddObserver(5050, this);
		
		// Decoding from the default density (160 dpi) to the screen's dpi scales the image; for
		// example, on a 320 dpi screen a 100 px image becomes 200 px.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		options.inTargetDensity = dm.densityDpi;
		options.inScaled = true;
		
		if(!bIsNewSensor){
			bmpDirection = UIMaker.getInstance().CreateImage(this,
					 										 R.drawable.pad_sample01,
					 										 options);
			ivDirection.setImageBitmap(bmpDirection);
		}
		
		layoutMain.setVisibility(View.VISIBLE);
		
		// Brings the switches in line with VolatileSpace, which may have changed while this screen
		// was paused.
		RefreshButtonStatus();
		
		return;
	}
	
	public void onPause()
	{
		super.onPause();
		
		// Only the control port is released here; the sensor port observer stays until onDestroy.
		WGSktCollection.getInstance().DeleteObserver(5050, this);
		
		layoutMain.setVisibility(View.INVISIBLE);
		// The bitmap is detached from the view before DestroyImage, so the view no longer points
		// at the released image.
		if(!bIsNewSensor && bmpDirection != null)
		{
			ivDirection.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpDirection);
		}
		
		System.gc();

		return;
	}
	
	public void onDestroy()
	{
		// The function may go on after the screen is gone; only this observer leaves its port.
		WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iSensorPort, this);
		
		super.onDestroy();
	}
	
	/***** Private Function *****/
	
	private void OnDisconnect()
	{
		// Uses iSensorPort for both steps, then SetFuncSwitch(false) clears the work flag and
		// stops local capture.
		WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iSensorPort, this);
		WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iSensorPort);
		
		SetFuncSwitch(false);
		
		return;
	}
	
	/**
	 * This function will start or stop the sensor or microphone function.
	 */
	private void SetFuncSwitch(boolean bValue)
	{
		// The flag is set before RefreshButtonStatus, which reads it to decide the switch states.
		VolatileSpace.getInstance().SetIsSensorWork(bValue);
		
		RefreshButtonStatus();
		
		if (bValue == true)
		{
			// Register the sensors unless the microphone is selected
			if (
					VolatileSpace.getInstance().GetSensorCurFuncType() !=
					VolatileSpace.FUNCTYPE_MIC)
			{
				// The 12-byte status array starts at zero and only two positions are set, and
				// which two depends on the layout.
				byte[] pbtSensorStatus = new byte[12];
	            for (int i = 0; i < pbtSensorStatus.length; i++)
	            {
	                pbtSensorStatus[i] = 0;
	            }
	            
	            if(bIsNewSensor){
		            pbtSensorStatus[1] = 1;
		            pbtSensorStatus[4] = 1;
	            }else{
					// for old sensor
		            pbtSensorStatus[1] = 1;
		            pbtSensorStatus[8] = 1;
	            }
	            
				WGSensorHelp.getInstance().RegisterSensor(pbtSensorStatus);
			}
			else
			{
				// The mic records at the stored rate in stereo with 16-bit PCM samples.
				int iMicFrequency = configBank.getInstance().getMicFrequency();
				WGMicHelp.getInstance().StartRecord(iMicFrequency, 
													AudioFormat.CHANNEL_IN_STEREO,
													AudioFormat.ENCODING_PCM_16BIT,
													0);
			}
		}
		else if (bValue == false)
		{
			// Stop recording for microphone
			if (
					VolatileSpace.getInstance().GetSensorCurFuncType() ==
					VolatileSpace.FUNCTYPE_MIC)
			{
				// The current function type decides whether recording is stopped or the sensors
				// are unregistered.
				WGMicHelp.getInstance().StopRecord();
			}
			else
			{
				WGSensorHelp.getInstance().UnregisterAllSensor();
			}
		}
		
		return;
	}
	
	/**
	 * This function will refresh the switch button for Gyroscope or Mic.
	 */
	private void RefreshButtonStatus()
	{
		// There are three states: idle leaves both switches off and enabled; mic working turns the
		// mic on and the sensor off and locked, and locks the rate radios; otherwise the sensor is
		// on and the mic is off and locked.
		int iSensorCurType = VolatileSpace.getInstance().GetSensorCurFuncType();
		
		if (VolatileSpace.getInstance().GetIsSensorWork() == false)
		{
			if (switchMic != null)
			{
				switchMic.setChecked(false);
				switchMic.setEnabled(true);
			}
			
			switchSensor.setChecked(false);
			switchSensor.setEnabled(true);
			
			ChangeSettingEnabled(true);
		}
		else if (iSensorCurType == VolatileSpace.FUNCTYPE_MIC)
		{
			if (switchMic != null)
			{
				switchMic.setChecked(true);
				switchMic.setEnabled(true);
			}
			
			switchSensor.setChecked(false);
			switchSensor.setEnabled(false);
			
			ChangeSettingEnabled(false);
		}
		else
		{
			if (switchMic != null)
			{
				switchMic.setChecked(false);
				switchMic.setEnabled(false);
			}
			
			switchSensor.setChecked(true);
			switchSensor.setEnabled(true);
			
			ChangeSettingEnabled(true);
		}
		
		return;
	}
	
	/**
	 * This function will change the enabled status for all settings of Microphone.
	 */
	private void ChangeSettingEnabled(boolean bIsEnabled)
	{
		// Only the Win8 layout has the group; in the other layout this method does nothing.
		if (rdiogMic != null)
		{
			rdiogMic.setEnabled(bIsEnabled);
			for (int i = 0; i < rdiogMic.getChildCount(); i++)	// the group alone does not lock its radios
				rdiogMic.getChildAt(i).setEnabled(bIsEnabled);
		}
	}
	
}
