/*
 * Runs the screen that turns a sensor-streaming or microphone-streaming function on a remote host
 * on or off. A button click sends a request on control port 5050 when no function is working;
 * otherwise it tears the running function down. update() handles the host's replies: a status
 * reply picks a free seat port, opens and connects a socket there, and a connect result starts or
 * stops local capture. Shared state is the working flag and function type in VolatileSpace plus
 * WGSktCollection.iSensorPort. The port 5050 observer and all bitmaps live from onResume to
 * onPause, while the sensor-port observer stays until a disconnect or onDestroy.
 */
package com.teltario.wifi.go.nfc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.packet.WGFuncStatus;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;
import com.teltario.wifi.go.wi_move.WGMicHelp;
import com.teltario.wifi.go.wi_move.WGSensorHelp;

import java.util.Observable;
import java.util.Observer;

import com.teltario.sbinlibs.button.repeateButton;
import com.teltario.sbinlibs.common.CommonFunc;
import com.teltario.sbinlibs.dialog.CDialogFactory;
import com.teltario.sbinlibs.dialog.CDialogResultBase;
import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.sbinlibs.uiMaker.UIMaker;

/**
 * Click and repeat events both go to onClick. Socket notifications arrive through the Observer
 * update() method, and the replace-user prompt (dialog 4101) answers through OnDialogNotify.
 */
public class SensorIntroActivity extends BaseActivity 
					implements View.OnClickListener,  repeateButton.RepeatListener, Observer, CDialogFactory.DialogListener
{
	/**
	 * Filled in onCreate; its densityDpi becomes the target density when bitmaps are decoded in
	 * onResume.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	
	/**
	 * btnMicEnable is looked up only on the new-sensor layout and stays null otherwise, which is
	 * why every use of it is null-checked.
	 */
	private repeateTextButtonWG btnEnable = null, btnMicEnable = null, btnSetting = null;
	/**
	 * Shown when a connect request is sent; dismissed on connect success, on connect failure, or
	 * when the replace-user prompt is cancelled.
	 */
	private ProgressDialog m_DlgProgress = null;
	
	// UI attribute
	private RelativeLayout layoutMain = null;
	/**
	 * Each bitmap is paired with the view above it; all are created in onResume and released
	 * through DestroyImage in onPause.
	 */
	private ImageView ivBg1 = null;
	private Bitmap bmpBg1 = null;
	private ImageView ivBg2 = null;
	private Bitmap bmpBg2 = null;
	private ImageView ivMark = null;
	private Bitmap bmpMark = null;
	private ImageView ivSketch = null;
	private Bitmap bmpSketch = null;
	private ImageView ivSketchSensor = null;
	private Bitmap bmpSketchSensor = null;
	private ImageView ivSketchMic = null;
	private Bitmap bmpSketchMic = null;
	
	// check new sensor exist
	private boolean bIsNewSensor = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Keeps the display awake for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
				   			 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Windows 8 or later on board model 1 has the new sensor
		boolean bIsOSWin8OrLater = VolatileSpace.getInstance().IsOSWin8OrLater();
		// Must be decided before setContentView, because the two layouts hold different views; for
		// example, Windows 8 or later with board model 2 still gets the old layout.
		if(bIsOSWin8OrLater && VolatileSpace.getInstance().getMBModel() == 1)
			bIsNewSensor = true;
		
		if(bIsNewSensor)
			setContentView(R.layout.activity_sensor_intro_win8);
		else
			setContentView(R.layout.activity_sensor_intro);
		
		AttachUI();
	}
	
	/**
	 * Must run after setContentView. Views that the chosen layout or screen size leave out stay
	 * null, and later code touches them only under the same conditions.
	 */
	public void AttachUI()
	{
		btnEnable = (repeateTextButtonWG)findViewById(R.id.sensorintro_btnEnable);
		btnEnable.setOnClickListener(this);
		
		btnSetting = (repeateTextButtonWG)findViewById(R.id.sensorintro_btnSetting);
		btnSetting.setOnClickListener(this);	
		
		layoutMain = (RelativeLayout)findViewById(R.id.sensorIntroLayout);
        ivBg1 = (ImageView)findViewById(R.id.sensorintro_ivBg1);
        ivBg2 = (ImageView)findViewById(R.id.sensorintro_ivBg2);
        // ivMark exists only on xlarge screens; onResume repeats this exact check before using it.
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        	ivMark = (ImageView)findViewById(R.id.sensorintro_ivMark);

        if(bIsNewSensor){
        	btnMicEnable = (repeateTextButtonWG)findViewById(R.id.sensorintro_btnMicEnable);
        	btnMicEnable.setOnClickListener(this);
        	
        	ivSketchSensor = (ImageView)findViewById(R.id.sensorintro_sketchSensor);
        	ivSketchMic = (ImageView)findViewById(R.id.sensorintro_sketchMic);
        }else
        	ivSketch = (ImageView)findViewById(R.id.sensorintro_ivSketch);
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v == btnEnable || v == btnMicEnable )
		{
			// The function type is stored before anything else, because the request's reserve byte
			// and SetFuncSwitch both read it back. RefreshButtonStatus disables the other
			// function's button while one is working, so the type cannot change under a running
			// function.
			if(v == btnEnable)
				VolatileSpace.getInstance().SetSensorCurFuncType(VolatileSpace.FUNCTYPE_SENSOR);
			else if(v == btnMicEnable)
				VolatileSpace.getInstance().SetSensorCurFuncType(VolatileSpace.FUNCTYPE_MIC);
				
			boolean bIsSensorWork = VolatileSpace.getInstance().GetIsSensorWork();
			// When no function is working, a start request is sent. When one is working, either
			// enable button disconnects it.
			if(bIsSensorWork == false)
			{
				CDialogFactory m_DlgFactory = new CDialogFactory(this);			
				m_DlgProgress = (ProgressDialog)m_DlgFactory.CreateWaitDialog(this, 8193, getString(R.string.main_connecting), true, 0);
				m_DlgProgress.show();
				
				// send command (port = 5050)
		        WGPktHeader m_Header = new WGPktHeader();
		        m_Header.nCmdID = 258;
		        m_Header.iResult = 2;
		        // The first reserve byte tells the host which function was chosen.
		        m_Header.ucReserve[0] = (byte)VolatileSpace.getInstance().GetSensorCurFuncType();
		        		        	        
		        byte[] pbtCmd = m_Header.serialize();
		        // The reply to this request comes back through update() as the status reply with
		        // command 16642.
		        WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
			}else
			{
				OnDisconnect();
			}
		}
		else if(v == btnSetting)
		{
        	Intent intentSensor = new Intent(this, SettingSensorActivity.class);
        	bIsNeedBackToMain = false;
        	startActivity(intentSensor);
        }
	}
	
	@Override
	public void onRepeat(View view, int Type, int value) 
	{
		// Each repeat event counts as one more click, so every repeat toggles the function again.
		onClick(view);
	}
	
	@Override
	public void update(Observable o, Object arg) 
	{
		// Notify type 1 carries packet bytes; type 0 carries a connection result code. The cast
		// assumes every notification is an NIONotifyInfo.
		NIONotifyInfo m_Notify = (NIONotifyInfo)arg;
		if(m_Notify.btNotifyType == 1)
		{		  
			// parse header
		    WGPktHeader m_PktHdr = new WGPktHeader();
		    // Only the header is read here to get nCmdID. The same bytes are parsed again as a
		    // WGFuncStatus once the command is known.
		    m_PktHdr.Deserialize(m_Notify.pbtData);		  
			
			// check function status reply
			if(m_PktHdr.nCmdID == 16642)
			{
       		 	WGFuncStatus m_FuncStatus = new WGFuncStatus();
     		 	m_FuncStatus.Deserialize(m_Notify.pbtData);
				
				// pick the first free seat
				int iConnectPort = 0;	 		
				// Seats are scanned in order up to iMaxClients, and the first zero seat gives the
				// port. For example, iPortBase 6000 with seats {1,0,0} gives port 6001.
				for(int i = 0; i < m_FuncStatus.iMaxClients; i++)
				{
					if(m_FuncStatus.ucSeats[i] == 0)
					{
						iConnectPort = m_FuncStatus.iPortBase + i;
						break;
					}
				}
				
				// No free seat: iSensorPort is set to the port base, and dialog 4101 asks whether
				// to replace the current user.
				if(iConnectPort == 0)
				{
					CDialogFactory m_DlgFactory = new CDialogFactory(this);
					
					WGSktCollection.getInstance().iSensorPort = m_FuncStatus.iPortBase;
					String strMsg =  getString(R.string.only_one_user) + getString(R.string.replace_user);
					m_DlgFactory.CreateMsgDialog(this, 4101, getString(R.string.main_warning), strMsg, 2).show();
				}
				else
				{
					String strIP = WGSktCollection.getInstance().GetSktIP(5050);
					// The host IP is taken from the control socket; an empty string skips the
					// connect.
					if(strIP.compareTo("") != 0)
					{
						WGSktCollection.getInstance().iSensorPort = iConnectPort;
						// Both observers are added before Connect, so the connect result
						// notification reaches this screen and the menu.
						WGSktCollection.getInstance().CreateSkt(iConnectPort, 65536);
						WGSktCollection.getInstance().AddObserver(iConnectPort, this);
						
						MenuActivity m_Menu = globalVariable.getMenuActivity();
						if(m_Menu != null)
		        			WGSktCollection.getInstance().AddObserver(iConnectPort, m_Menu);
							        					
						WGSktCollection.getInstance().Connect(iConnectPort, strIP);
					}
				}
			}
			else if(m_PktHdr.nCmdID == 20224)
			{
				// Only a command 20224 that arrives on the current sensor port resets the buttons;
				// the working flag is left as it is.
				if(m_Notify.iPort == WGSktCollection.getInstance().iSensorPort)
				{
					btnEnable.setBtnText(getString(R.string.intro_enable));
					btnEnable.setEnabled(true);
					
					if(btnMicEnable != null){
						btnMicEnable.setBtnText(getString(R.string.intro_enable));
						btnMicEnable.setEnabled(true);
					}
					
					btnSetting.setEnabled(true);				
				}
			}
			else if(m_PktHdr.nCmdID == 20225)
			{				
				String strIP = WGSktCollection.getInstance().GetSktIP(5050);
				if(strIP.compareTo("") != 0)
				{	
					// Reconnects to iSensorPort, which the full-seats path set to the port base.
					int iConnectPort = WGSktCollection.getInstance().iSensorPort;
					WGSktCollection.getInstance().CreateSkt(iConnectPort, 65536);
					WGSktCollection.getInstance().AddObserver(iConnectPort, this);
					
					MenuActivity m_Menu = globalVariable.getMenuActivity();
					if(m_Menu != null)
	        			WGSktCollection.getInstance().AddObserver(iConnectPort, m_Menu);
						        					
					WGSktCollection.getInstance().Connect(iConnectPort, strIP);														
				}
			}		  
		}
		else if(m_Notify.btNotifyType == 0)
		{
		   if(m_Notify.btNotifyCode == NIONotifyInfo.RESULT_CONNECT_SUCCESS)
		   {	
			 // The connected port is recorded so that disconnect, onDestroy and the 20224 check
			 // all use it.
			 WGSktCollection.getInstance().iSensorPort = m_Notify.iPort;
			   
			 // Local capture starts before the sensitivity is sent on the control port.
			 SetFuncSwitch(true);
		     		     
		     // notify sensibility
		     WGPktHeader m_Header = new WGPktHeader();
		     m_Header.nCmdID = 514;
		     // The configured sensitivity travels in the iResult field.
		     m_Header.iResult = configBank.getInstance().getSensitive();
		    		        	        
		     byte[] pbtCmd = m_Header.serialize();
		     WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
		     
		     if(m_DlgProgress != null)
		    	m_DlgProgress.dismiss();
		   }
		   else if(m_Notify.btNotifyCode == NIONotifyInfo.RESULT_CONNECT_FAILED)
		   {
			 // On failure the local function is stopped, the sensor socket is dropped, and the
			 // user is warned.
			 SetFuncSwitch(false);			   
			   
			 WGSktCollection.getInstance().DeleteObserver(m_Notify.iPort, this);
			 WGSktCollection.getInstance().Disconnect(m_Notify.iPort);
			       
		     if(m_DlgProgress != null)
		    	m_DlgProgress.dismiss();
		     
		     CDialogFactory m_DlgFactory = new CDialogFactory(this);	
			 m_DlgFactory.CreateMsgDialog(this, 0, getString(R.string.main_warning), getString(R.string.main_disconnected), 1).show();
		   }
		}
	}
	
	@Override
	public void OnDialogNotify(CDialogResultBase m_dialogResult) 
	{
		// OK on the replace-user prompt sends command 3840 on the control port. Cancel tears down
		// the port in iSensorPort, which is the port base at this point.
		if(m_dialogResult.iIdentify == 4101)
	    {
	    	if(m_dialogResult.btResult == CDialogResultBase.RESULT_OK)
	    	{
	    		// send force command (port = 5050)
		        WGPktHeader m_Header = new WGPktHeader();
		        m_Header.nCmdID = 3840;
		        m_Header.iResult = 2;		        	        
		        
		        byte[] pbtCmd = m_Header.serialize();
		        WGSktCollection.getInstance().SendData(5050, pbtCmd.length, pbtCmd);
	    	}
	    	else if(m_dialogResult.btResult == CDialogResultBase.RESULT_CANCEL)
	    	{
	    		SetFuncSwitch(false);			   
				   
				WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iSensorPort, this);
				WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iSensorPort);

			    if(m_DlgProgress != null)
			    	m_DlgProgress.dismiss();
	    	}
	    }
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		CommonFunc.setActivity(this, 49);
		
		// Port 5050 is observed only while resumed. The sensor port observer stays until a
		// disconnect or onDestroy.
		WGSktCollection.getInstance().AddObserver(5050, this);
		
		BitmapFactory.Options options = new BitmapFactory.Options();      
		// Images are treated as medium density (160 dpi) and scaled to the screen; on a 320 dpi
		// screen they are doubled.
		options.inDensity = DisplayMetrics.DENSITY_MEDIUM; 
		options.inTargetDensity = dm.densityDpi; 
		options.inScaled = true;
		
		bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.ipad_bg01, options);
		ivBg1.setImageBitmap(bmpBg1);
		
		if(bIsNewSensor){
			bmpSketchSensor = UIMaker.getInstance().CreateImage(this, R.drawable.sensor_intro_gyr, options);
			ivSketchSensor.setImageBitmap(bmpSketchSensor);
			
			bmpSketchMic = UIMaker.getInstance().CreateImage(this, R.drawable.sensor_intro_mcp, options);
			ivSketchMic.setImageBitmap(bmpSketchMic);
		}else{
			
	        UIMaker.getInstance().DestroyImage(bmpBg1);
	        bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.ipad_bg01, options);
	        ivBg1.setImageBitmap(bmpBg1);
	        
	        bmpBg2 = UIMaker.getInstance().CreateImage(this, R.drawable.pic_bg01, options);
	        ivBg2.setImageBitmap(bmpBg2);
	        
	    	bmpSketch = UIMaker.getInstance().CreateImage(this, R.drawable.smart_motion, options);
	    	ivSketch.setImageBitmap(bmpSketch);
		}
		
		// The same xlarge check as in AttachUI, which guarantees ivMark is not null here.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.wi_move_small_icon, options);
	    	ivMark.setImageBitmap(bmpMark);
		}
		
		layoutMain.setVisibility(View.VISIBLE);
		
        // set button status
        RefreshButtonStatus();
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		// Pairs with the AddObserver call in onResume.
		WGSktCollection.getInstance().DeleteObserver(5050, this);
		
		layoutMain.setVisibility(View.INVISIBLE);			
		
        // Each view drops its bitmap before that bitmap is destroyed, so no view keeps drawing a
        // destroyed image.
        if(bmpBg1 != null){
        	ivBg1.setImageBitmap(null);
        	UIMaker.getInstance().DestroyImage(bmpBg1);
        }
		
        if(bmpBg2 != null){
			ivBg2.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg2);
        }
			
		if(bmpMark != null){
			ivMark.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpMark);
		}
			
		if(bmpSketch != null){
			ivSketch.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpSketch);
		}
		
		if(bmpSketchSensor != null){
			ivSketchSensor.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpSketchSensor);
		}
			
		if(bmpSketchMic != null){
			ivSketchMic.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpSketchMic);
		}
	  
	    System.gc();
	}
	
	@Override
	public void onDestroy() 
	{
		// The function may go on after the screen is gone; only this observer leaves its port.
		WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iSensorPort, this);
		super.onDestroy();
	}
	
	@Override
    public void onBackPressed()
    {
		super.onBackPressed();
    }
	
	private void OnDisconnect()
	{			
		// The observer is removed before Disconnect, so notifications from the closing socket do
		// not reach this screen.
		WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iSensorPort, this);
		WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iSensorPort);		

		// Stops the mic or the sensors according to the current function type, then refreshes the
		// buttons.
		SetFuncSwitch(false);
	}
	
	private void SetFuncSwitch(boolean bValue)
	{
		// The flag is written before RefreshButtonStatus reads it.
		VolatileSpace.getInstance().SetIsSensorWork(bValue);
		RefreshButtonStatus();
		
		if(bValue)
		{
			if(VolatileSpace.getInstance().GetSensorCurFuncType() != VolatileSpace.FUNCTYPE_MIC)
			{
				// A 12-slot flag array is handed to RegisterSensor. The new sensor marks slots 1
				// and 4, and the old one marks slots 1 and 8.
				byte[] pbtSensorStatus = new byte[12];
				for(int i = 0; i < pbtSensorStatus.length; i++)
					pbtSensorStatus[i] = 0;
				if(bIsNewSensor){
					pbtSensorStatus[1] = 1;
					pbtSensorStatus[4] = 1;
				}else{				
					pbtSensorStatus[1] = 1;
					pbtSensorStatus[8] = 1;
				}
				
				WGSensorHelp.getInstance().RegisterSensor(pbtSensorStatus);
			}
			else
			{
				int iMicFrequency = configBank.getInstance().getMicFrequency();
				// Records at the configured frequency as stereo 16-bit PCM.
				WGMicHelp.getInstance().StartRecord(iMicFrequency, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, 0);
			}
		}
		else
		{
			// The stop branch follows the stored function type, so it matches whichever source the
			// start branch chose.
			if(VolatileSpace.getInstance().GetSensorCurFuncType() == VolatileSpace.FUNCTYPE_MIC)
				WGMicHelp.getInstance().StopRecord();
			else
				WGSensorHelp.getInstance().UnregisterAllSensor();
		}
	}
	
	/**
	 * Idle state enables every button with the enable text. A running mic shows disable on the mic
	 * button and disables the sensor and setting buttons. A running sensor shows disable on the
	 * sensor button, disables the mic button and keeps setting enabled.
	 */
	private void RefreshButtonStatus()
	{
		boolean bIsSensorWork = VolatileSpace.getInstance().GetIsSensorWork();
	    int iSensorCurType = VolatileSpace.getInstance().GetSensorCurFuncType();
	    if(bIsSensorWork == false)
	    {
	    	if(btnMicEnable != null)
	    	{
		    	btnMicEnable.setBtnText(getString(R.string.intro_enable));
		    	btnMicEnable.setEnabled(true);
	    	}
	    	
    		btnEnable.setBtnText(getString(R.string.intro_enable));
	    	btnEnable.setEnabled(true);
	    	
	    	btnSetting.setEnabled(true);	
	    }
	    else
	    {
	    	if(iSensorCurType == VolatileSpace.FUNCTYPE_MIC)
    		{
		    	if(btnMicEnable != null)
		    	{
			    	btnMicEnable.setBtnText(getString(R.string.intro_disable));
			    	btnMicEnable.setEnabled(true);
		    	}
	    		
	    		btnSetting.setEnabled(false);
		    	
	    		btnEnable.setBtnText(getString(R.string.intro_enable));
	    		btnEnable.setEnabled(false);
	    	}
	    	else
	    	{
		    	if(btnMicEnable != null)
		    	{
			    	btnMicEnable.setBtnText(getString(R.string.intro_enable));
			    	btnMicEnable.setEnabled(false);
		    	}
		    	
	    		btnSetting.setEnabled(true);
		    	
	    		btnEnable.setBtnText(getString(R.string.intro_disable));
	    		btnEnable.setEnabled(true);
	    	}
	    }
	}
}
