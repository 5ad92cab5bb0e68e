package com.teltario.wifi.go.nfc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.sbinlibs.network.NetworkHelp;
import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.myReceiver.dialog.dlgPushRemote;
import com.teltario.wifi.go.wi_keyboard_mouse.mouseCtrl.MouseSettings;
import com.teltario.wifi.go.wi_move.WGMicHelp;
import com.teltario.wifi.go.wi_move.WGSensorHelp;

/**
 * Entry screen: a plain connect button and, where NFC is usable, an NFC one; routes NFC, push and
 * shared-file intents into ConnectActivity or a push dialog.
 */
public class MainActivity extends Activity implements View.OnClickListener, dlgPushRemote.PushRemoteListener
{
	/********************************************************************
	 * Variable
	 *******************************************************************/
	// Display Information
	private DisplayMetrics dm = new DisplayMetrics();

	// Button
	// Connect (Traditional Connect)
	public repeateTextButton btnEnter = null;
	// Button - Splash Layout
	// Connect (NFC Connect)
	private repeateTextButton btnNFCEnter = null;
	
	private TextView tvVersion = null;
	private boolean bIsHaveNFC = false;
	private ImageView ivSplashLineNfc = null;
	private RelativeLayout layoutSplashNfc = null;
	private boolean bIsNewOpen = false;
	
	private dlgPushRemote dlgPush = null;
	/**
	 * One-shot flag, raised only by a push intent.
	 */
	private boolean bReceivePushMSG = false;
	/**
	 * Written by OnPush before either enter method runs; those map 0 to local and 1 to relay.
	 */
	private int iPushFlag = 0;
	
	/********************************************************************
	 * Override Function
	 *******************************************************************/
	// [Activity] onCreate - This function is called when the system is creating activity
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(globalVariable.getInstance().GetLogTag(), "[MainActivity-onCreate]");
		
		super.onCreate(savedInstanceState);

		// Keep screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// check if it has NFC
		bIsHaveNFC = getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
					
		// Set Activity layout
		setContentView(R.layout.activity_main);
		
		// get the current display info
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int iWidth = dm.widthPixels;
		int iHeight = dm.heightPixels;
		float fDensity = dm.density;
		Log.d(globalVariable.getInstance().GetLogTag(), "[MainActivity.java] Display Info : Width=" + iWidth + " Height=" + iHeight + " Density=" + fDensity);
		
		// [Splash Layout]
		// get the Splash Layout - Line (Mid)
		ivSplashLineNfc = (ImageView)findViewById(R.id.splash_ivMidLine);
		// get the Splash Layout - NFC Area
		layoutSplashNfc = (RelativeLayout)findViewById(R.id.splash_layoutNfc);
		// show the Splash Layout for NFC if it has the NFC
		if (bIsHaveNFC && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
		{
			Log.d(globalVariable.getInstance().GetLogTag(), "[MainActivity.java] Support NFC");
			layoutSplashNfc.setVisibility(View.VISIBLE);
		}
		else
		{
			Log.d(globalVariable.getInstance().GetLogTag(), "[MainActivity.java] Not Support NFC");
			layoutSplashNfc.setVisibility(View.GONE);
			// Both the NFC area and its divider go GONE, not INVISIBLE, so they take no space in
			// the layout.
			ivSplashLineNfc.setVisibility(View.GONE);
		}

		// [Splash Layout - Button]
		// Connect Button
		// get the button (Connect)
		btnEnter = (repeateTextButton)findViewById(R.id.splash_btnEnter);
		btnEnter.setOnClickListener(this);

		// [Splash Layout - NFC Area Button]
		// get the button (NFC Connect)
		btnNFCEnter = (repeateTextButton)findViewById(R.id.splash_btnNFCEnter);
		btnNFCEnter.setOnClickListener(this);

		// get the version TextView
		tvVersion = (TextView)findViewById(R.id.splash_tvVersion);
				
		// get the package info
		try 
		{
			// Looked up by a fixed package name; if that lookup throws, the exception is swallowed
			// and the text keeps its layout value.
			PackageInfo info = getPackageManager().getPackageInfo("com.teltario.wifi.go.nfc", PackageManager.GET_ACTIVITIES);
			tvVersion.setText(info.versionName);
		}
		catch (Exception e) {}
		
		NetworkHelp.getInstance().setActivity(this);
		
		// construct Sensor Help
		WGSensorHelp.getInstance().setActivity(this);
		
		// construct Mic Help
		WGMicHelp.getInstance().setActivity(this);

		// Initialize the configuration
		configBank.getInstance().Initialize(this);
		// Initialize the Mouse
		MouseSettings.getInstance().Initialize(this);
		// Get NFC adapter
		globalVariable.getInstance().InitialNfcAdapter(this);
		
		Log.d(globalVariable.getInstance().GetLogTag(), "[MainActivity.java] onCreate");
		// Checked in order, NDEF, push, file: only the first match takes effect, and only the push
		// case raises bReceivePushMSG.
		if (globalVariable.getInstance().CheckIfValidNDEFMsg(getIntent())) // NDEF
		{
			// update the NFC Opening Timing
			globalVariable.getInstance().SetNFCOpenTiming(3);
		} 
		else if (globalVariable.getInstance().CheckIfValidPushMsg(getIntent())) // PUSH
		{
			// update the NFC Opening Timing
			globalVariable.getInstance().SetNFCOpenTiming(3);
			bReceivePushMSG = true;
		}
		else if(globalVariable.getInstance().CheckIfValidFileMsg(getIntent()))
		{
			globalVariable.getInstance().SetNFCOpenTiming(3);
		}
				
		bIsNewOpen = true;
	}

	// [Button] OnClick
	@Override
	public void onClick(View v)
	{
		// Compared by identity, so other methods can pass btnEnter here to open ConnectActivity.
		if (v == btnEnter)
		{
			Intent intentConnect = new Intent(this, ConnectActivity.class);
			startActivity(intentConnect);
		}
		else if (v == btnNFCEnter)
		{
			Intent intentNFC = new Intent(this, MyNFCActivity.class);
			startActivity(intentNFC);
		}
	}

	// [Activity] onPause - This function is called when the Activity is no longer in the foreground
	@Override
	public void onPause() 
	{
		super.onPause();
				
		// disable the foreground dispatch
		globalVariable.getInstance().DisableForegroundDispatch(this);		
	}
	
	// [Activity] onNewIntent - This function is called when the activity is re-launched under SingleTop mode
	@Override
	protected void onNewIntent(Intent intent) 
	{
		Log.d(globalVariable.getInstance().GetLogTag(), "[MainActivity.java] onNewIntent");
		
		// if it is NDEF message
		if (globalVariable.getInstance().CheckIfValidNDEFMsg(intent))
		{
			// update the NFC Opening Timing
			globalVariable.getInstance().SetNFCOpenTiming(1);
			bReceivePushMSG = false;
		}
		else if (globalVariable.getInstance().CheckIfValidPushMsg(intent)) // PUSH
		{
			// update the NFC Opening Timing
			globalVariable.getInstance().SetNFCOpenTiming(1);
			bReceivePushMSG = true;
		}
		else
		{
			// Set Intent
			setIntent(intent);
			// work with SingleTop mode
			super.onNewIntent(intent);
			// Here setIntent has already run, so getIntent() returns the new intent; in the two
			// branches above it is not replaced and still returns the previous one.
			if(globalVariable.getInstance().CheckIfValidFileMsg(getIntent())){
				globalVariable.getInstance().SetNFCOpenTiming(1);
			}
		}
			
		bIsNewOpen = true;
	}

	// [Activity] onResume - This function is called when the Activity is on the top
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Exactly one branch runs per resume; the first two take precedence over enterConnectNFC.
		if(globalVariable.getInstance().IsOpenByShare())
		{
			dlgPush = new dlgPushRemote(this, 2);
			dlgPush.setPushRemoteListener(this);
			dlgPush.show();
		}
		else if( globalVariable.getInstance().GetShareCompletion())
		{
			// Cleared before moving to the back, so the next resume does not send the task back
			// again.
			globalVariable.getInstance().SetShareCompletion(false);
			moveTaskToBack(true);
		}
		else
		{
			enterConnectNFC();		
		}
		// Only the resume right after onCreate or onNewIntent counts as new.
		bIsNewOpen = false;
	}

	@Override
	public void onBackPressed()
	{
		// Dismiss the activity
		finish();

		super.onBackPressed();
	}
	
	/********************************************************************
	 * Public Function
	 *******************************************************************/
	public void enterConnectNFC()
	{
		if (bReceivePushMSG)
		{
			// Cleared first so later resumes do not reopen the dialog for the same push.
			bReceivePushMSG = false;
			if (globalVariable.getInstance().GetPushSensor() == 1)
			{
				dlgPush = new dlgPushRemote(this, 3);
			}
			else
			{
				dlgPush = new dlgPushRemote(this, 1);
			}
			dlgPush.setPushRemoteListener(this);
			dlgPush.show();
		}
		else if (!bIsNewOpen && globalVariable.getInstance().GetNFCOpenTiming() == 3)
		{
			globalVariable.getInstance().SetNFCOpenTiming(0);
			onBackPressed();
		}
		else if (globalVariable.getInstance().GetNfcFuncOpen() != 0)
		{
			// Reached only with no pending push; chooses a local connection, then opens
			// ConnectActivity through the Enter button's click path.
			Log.d(globalVariable.getInstance().GetLogTag(), "[MainActivity.java] onResume - Get Valid MDEF Message");
			globalVariable.getInstance().SetConnectMethod(globalVariable.CONNECT_METHOD_LOCAL);
			this.onClick(btnEnter);
		}
	}
	
	public void enterConnectPush()
	{
		// Any value other than 0 or 1 leaves push relay and connect method unchanged, yet
		// ConnectActivity is still opened.
		if(iPushFlag == 0){
			globalVariable.getInstance().SetPushRelay(globalVariable.PUSH_COMMAND_LOCAL);
			globalVariable.getInstance().SetConnectMethod(globalVariable.CONNECT_METHOD_LOCAL);
		}
		else if(iPushFlag == 1){
			globalVariable.getInstance().SetPushRelay(globalVariable.PUSH_COMMAND_RELAY);
			globalVariable.getInstance().SetConnectMethod(globalVariable.CONNECT_METHOD_RELAY);
		}
		
		this.onClick(btnEnter);
	}
	
	public void enterShareFile()
	{
		if(iPushFlag == 0){
			globalVariable.getInstance().SetPushRelay(globalVariable.PUSH_COMMAND_LOCAL);
			globalVariable.getInstance().SetConnectMethod(globalVariable.CONNECT_METHOD_LOCAL);
		}
		else if(iPushFlag == 1){
			globalVariable.getInstance().SetPushRelay(globalVariable.PUSH_COMMAND_RELAY);
			globalVariable.getInstance().SetConnectMethod(globalVariable.CONNECT_METHOD_RELAY);
		}
		
		this.onClick(btnEnter);
	}

	@Override
	public void OnPush(int iPushType, int PushMode)
	{
		// Stored before dispatch because enterConnectPush and enterShareFile read it; a PushMode
		// outside 1 to 3 stores it and does nothing else.
		iPushFlag = iPushType;
		// 1 and 3: remote push (normal / sensor), 2: share file
		if (PushMode == 1
				|| PushMode == 3)
		{
			enterConnectPush();
		}
		else if(PushMode == 2){
			enterShareFile();
		}
	}
}
