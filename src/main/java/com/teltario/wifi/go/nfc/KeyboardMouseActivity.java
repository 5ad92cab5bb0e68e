/*
 * Turns the screen into a remote keyboard and mouse: each button press or touch is encoded as a
 * small command packet, given an NIO header and handed to the KMWiFiSocket singleton for sending.
 * onCreate picks a layout by language and screen size, and AttachUI then wires its views. onResume
 * creates the background bitmaps and onPause releases them again. Touches on the move area become
 * relative moves scaled by speed and a setting, quick taps become left clicks and two-finger
 * pinches become zoom steps, while the scroll strip becomes wheel steps. A timer on the left key
 * turns a long press into a held left button through a main-looper handler, and socket
 * notifications that report a disconnect or a failed link end the screen through onBackPressed.
 */
package com.teltario.wifi.go.nfc;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.sbinlibs.button.repeateButton;
import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.sbinlibs.common.CommonFunc;
import com.teltario.sbinlibs.compound_control.ImageCheckBox;
import com.teltario.sbinlibs.compound_control.TextRadioButton;
import com.teltario.sbinlibs.socket.CNotifyInfo;
import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.sbinlibs.socket.NIOSocket.NIOPktHeader;
import com.teltario.sbinlibs.timer.TimerControl;
import com.teltario.sbinlibs.uiMaker.UIMaker;
import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.packet.WGPktHeaderEx;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_keyboard_mouse.dialog.dlgKeyboardMouseInstruction;
import com.teltario.wifi.go.wi_keyboard_mouse.mouseCtrl.MouseSettings;
import com.teltario.wifi.go.wi_keyboard_mouse.packet.WGKMValueInfo;
import com.teltario.wifi.go.wi_keyboard_mouse.packet.WGTextMessage;
import com.teltario.wifi.go.wi_keyboard_mouse.socket.KMWiFiSocket;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as its own listener for clicks, repeats, touches, radio changes, timer triggers and socket
 * notifications, so each shared callback dispatches on the view or type it is given.
 */
public class KeyboardMouseActivity extends BaseActivity implements Observer, View.OnClickListener,
																   repeateButton.RepeatListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener,
																   TimerControl.TriggerListener {
	/**
	 * The what value of the hold message posted from Trigger; MouseMsgHandler itself branches only
	 * on arg1.
	 */
	protected static final int iMsgWhat = 10;

	//****** UI Definitions ******//
	private DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Looked up only on screens smaller than large, where one panel is shown at a time; it stays
	 * null on large and xlarge screens, where both panels are shown together, and onCheckedChanged
	 * checks for that.
	 */
	protected RadioGroup rdiogKM = null;
	protected TextRadioButton radioKeyboard = null, radioMouse = null;
	protected ImageButton btnHelp = null, btnSetting = null;

	protected RelativeLayout layoutKeyboard = null;
	protected repeateTextButton sendBtn = null, clearBtn = null;
	protected EditText editText;
	/**
	 * These get a repeat listener and no click listener, so their keys go out when onRepeat
	 * forwards the view to onClick.
	 */
	protected repeateButton escBtn = null,
					   	    backBtn = null,
							tabBtn = null,
							enterBtn = null,
							deleteBtn = null,
							homeBtn = null,
							endBtn = null,
					        upBtn = null,
					        leftBtn = null,
					        downBtn = null,
					        rightBtn = null;

	protected RelativeLayout layoutMouse = null;
	/**
	 * Its check state stands for a latched left mouse button: checking it sends a press and
	 * unchecking it sends a release. AttachUI hides it and its label.
	 */
	protected ImageCheckBox HoldLeft = null;
	protected TextView tvHoldLeft = null;
	/**
	 * Only one of the two is visible at a time, and onClick swaps them. Which one is visible picks
	 * both the zoom command in zoom and the pinch distance per zoom step in onTouch.
	 */
	protected repeateButton btnZoomMode1 = null, btnZoomMode2 = null;
	protected repeateButton btnWindowsKey = null, btnSwitchWindow = null;
	/**
	 * Single-finger drags here give relative moves, short taps give left clicks and two-finger
	 * pinches give zoom steps.
	 */
	protected ImageView moveArea = null;
	protected ImageView scrollArea = null;
	protected repeateButton gotoTopLeft = null, gotoTopRight = null, gotoCenter = null, gotoBottomLeft = null, gotoBottomRight = null;
	protected repeateButton leftKey = null, rightKey = null;

	// ****** Graphics ****** //
	private ImageView ivBg1 = null;
	/**
	 * Bitmaps are decoded in onResume and handed back to UIMaker in onPause, so they exist only
	 * while the screen is in the foreground.
	 */
	private Bitmap bmpBg1 = null;
	private ImageView ivMark = null;
	private Bitmap bmpMark = null;
	private ImageView ivKBBgUp = null;
	private Bitmap bmpKBBgUp = null;
	private ImageView ivKBBgDown = null;
	private Bitmap bmpKBBgDown = null;
	private ImageView ivMSMoveArea = null;
	private Bitmap bmpMSMoveArea = null;

	// ****** Variable Definitions ******//
	private dlgKeyboardMouseInstruction m_dlgInstruction = null;
	/**
	 * Times a press on leftKey; if the press outlasts its first delay, Trigger latches the left
	 * button.
	 */
	private TimerControl m_LeftKeyDownTimer = null;
	/**
	 * Type tag given to the timer and compared in Trigger to tell its callback apart.
	 */
	private int iIDLeftKeyDownTmr = 85;
	/**
	 * arg1 value that tells MouseMsgHandler to latch the left button.
	 */
	private byte MOUSEMSG_HOLD_LEFT_KEY = 1;

	/**
	 * True when the default locale's language is French; it selects the French layouts.
	 */
	private boolean bIsFranceFormat = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while this screen is shown, so the remote link stays usable without
		// touching the screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
							 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		bIsFranceFormat = IsFranceFormat();
		// Keeps only the screen-size class bits of screenLayout, so the value can be compared with
		// the SCREENLAYOUT_SIZE constants.
		final int iScreenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Picks one of four layouts. For example, a French locale on an xlarge tablet gets
		// activity_keyboard_mouse_france_large, and any other language on a normal phone gets
		// activity_keyboard_mouse.
		if (bIsFranceFormat)
		{
			if (iScreenLayout != Configuration.SCREENLAYOUT_SIZE_LARGE &&
				iScreenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE)
			setContentView(R.layout.activity_keyboard_mouse_france);
			else
				setContentView(R.layout.activity_keyboard_mouse_france_large);
		} else
		{
			if (iScreenLayout != Configuration.SCREENLAYOUT_SIZE_LARGE &&
				iScreenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE)
				setContentView(R.layout.activity_keyboard_mouse);
			else
				setContentView(R.layout.activity_keyboard_mouse_large);
		}

		// Fills dm before any touch handling or bitmap decoding, because onTouch divides by its
		// density and onResume scales by its densityDpi.
		getWindowManager().getDefaultDisplay().getMetrics(this.dm);

		// Shows the instruction dialog only while the stored flag is 0, then sets it to 1, so the
		// dialog appears once per stored configuration.
		if (configBank.getInstance().getKeyboardMousefirst() == 0) {
			m_dlgInstruction = new dlgKeyboardMouseInstruction(this, R.style.DialogInstruction);
			m_dlgInstruction.show();
			configBank.getInstance().setKeyboardMousefirst(1);
		}
		AttachUI();
		// Loads the mouse settings whose values 0 and 1 later scale move speed and wheel amount.
		MouseSettings.getInstance().Load();
		// These registrations are removed in onBackPressed, or else in onDestroy.
		WGSktCollection.getInstance().AddObserver(5050, this);
		KMWiFiSocket.getInstance().addObserver(this);
		IsFranceFormat();
	}

	/**
	 * Looks up and wires the views of the layout chosen in onCreate, so it must run after
	 * setContentView; the fields it sets are read by the later callbacks.
	 */
	public void AttachUI() {
		// Mode select button
		final int iScreenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Mirrors the size test in onCreate: only the smaller layouts have the keyboard/mouse
		// radio group.
		if (iScreenLayout != Configuration.SCREENLAYOUT_SIZE_LARGE &&
			iScreenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			rdiogKM = (RadioGroup) findViewById(R.id.km_radiog);
			rdiogKM.setOnCheckedChangeListener(this);
			radioKeyboard = (TextRadioButton)findViewById(R.id.km_radioKeyboard);
			radioMouse = (TextRadioButton)findViewById(R.id.km_radioMouse);
		}
		btnHelp = (ImageButton)findViewById(R.id.km_btnHelp);
		btnHelp.setOnClickListener(this);
		btnSetting = (ImageButton)findViewById(R.id.km_btnSetting);
		btnSetting.setOnClickListener(this);

		// Keyboard
		layoutKeyboard = (RelativeLayout)findViewById(R.id.keyboardLayout);
		sendBtn = (repeateTextButton)findViewById(R.id.keyboard_btnSend);
		sendBtn.setOnClickListener(this);
		clearBtn = (repeateTextButton)findViewById(R.id.keyboard_btnClear);
		clearBtn.setOnClickListener(this);
		editText = (EditText)findViewById(R.id.keyboard_editText);

		// A held key fires first after a delay of 500 and then every 100, in the units
		// repeateButton uses.
		int iRepeateFirstDelay = 500;
		int iRepeatePeriod = 100;
		escBtn = (repeateButton)findViewById(R.id.keyboard_btnEsc);
		escBtn.setRepeatListener(this);
		escBtn.SetFirstDelaySec(iRepeateFirstDelay);
		escBtn.SetTimerPeriod(iRepeatePeriod);
		backBtn = (repeateButton)findViewById(R.id.keyboard_btnBack);
		backBtn.setRepeatListener(this);
		backBtn.SetFirstDelaySec(iRepeateFirstDelay);
		backBtn.SetTimerPeriod(iRepeatePeriod);
		tabBtn = (repeateButton)findViewById(R.id.keyboard_btnTab);
		tabBtn.setRepeatListener(this);
		tabBtn.SetFirstDelaySec(iRepeateFirstDelay);
		tabBtn.SetTimerPeriod(iRepeatePeriod);
		enterBtn = (repeateButton)findViewById(R.id.keyboard_btnEnter);
		enterBtn.setRepeatListener(this);
		enterBtn.SetFirstDelaySec(iRepeateFirstDelay);
		enterBtn.SetTimerPeriod(iRepeatePeriod);
		deleteBtn = (repeateButton)findViewById(R.id.keyboard_btnDelete);
		deleteBtn.setRepeatListener(this);
		deleteBtn.SetFirstDelaySec(iRepeateFirstDelay);
		deleteBtn.SetTimerPeriod(iRepeatePeriod);
		homeBtn = (repeateButton)findViewById(R.id.keyboard_btnHome);
		homeBtn.setRepeatListener(this);
		homeBtn.SetFirstDelaySec(iRepeateFirstDelay);
		homeBtn.SetTimerPeriod(iRepeatePeriod);
		endBtn = (repeateButton)findViewById(R.id.keyboard_btnEnd);
		endBtn.setRepeatListener(this);
		endBtn.SetFirstDelaySec(iRepeateFirstDelay);
		endBtn.SetTimerPeriod(iRepeatePeriod);
		upBtn = (repeateButton)findViewById(R.id.keyboard_btnUp);
		upBtn.setRepeatListener(this);
		upBtn.SetFirstDelaySec(iRepeateFirstDelay);
		upBtn.SetTimerPeriod(iRepeatePeriod);
		leftBtn = (repeateButton)findViewById(R.id.keyboard_btnLeft);
		leftBtn.setRepeatListener(this);
		leftBtn.SetFirstDelaySec(iRepeateFirstDelay);
		leftBtn.SetTimerPeriod(iRepeatePeriod);
		downBtn = (repeateButton)findViewById(R.id.keyboard_btnDown);
		downBtn.setRepeatListener(this);
		downBtn.SetFirstDelaySec(iRepeateFirstDelay);
		downBtn.SetTimerPeriod(iRepeatePeriod);
		rightBtn = (repeateButton)findViewById(R.id.keyboard_btnRight);
		rightBtn.setRepeatListener(this);
		rightBtn.SetFirstDelaySec(iRepeateFirstDelay);
		rightBtn.SetTimerPeriod(iRepeatePeriod);

		// Mouse
		layoutMouse = (RelativeLayout)findViewById(R.id.mouseLayout);
		// HoldLeft and its label start hidden; the latch is driven from leftKey touches and
		// MouseMsgHandler rather than by tapping the box.
		HoldLeft = (ImageCheckBox)findViewById(R.id.mouse_cboxHoldLeft);
		HoldLeft.setVisibility(View.INVISIBLE);
		tvHoldLeft = (TextView)findViewById(R.id.mouse_tvHoldLeft);
		tvHoldLeft.setVisibility(View.INVISIBLE);
		// Each check change sends key code 1, the same code leftKey clicks send. Checking sends
		// action 2 and unchecking sends action 3, and leftKey's background follows the state. For
		// example, a tap while latched sends (1,1), after which SendMouseKeyPressed unchecks the
		// box, so this listener also sends (1,3).
		HoldLeft.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				short nMouseKeyCode = 1;
				short nMouseKeyAction;
				if (HoldLeft.isChecked())
				{
					leftKey.setBackgroundResource(R.color.km_mouse_btn_left_check_selector);
					nMouseKeyAction = 2;
				}
				else {
					leftKey.setBackgroundResource(R.color.km_mouse_btn_left_selector);
					nMouseKeyAction = 3;
				}

				SendMouseKeyPressed(nMouseKeyCode, nMouseKeyAction);
			}
		});
		btnZoomMode1 = (repeateButton)findViewById(R.id.mouse_btnZoomMode1);
		btnZoomMode1.setOnClickListener(this);
		btnZoomMode2 = (repeateButton)findViewById(R.id.mouse_btnZoomMode2);
		btnZoomMode2.setOnClickListener(this);

		btnWindowsKey = (repeateButton)findViewById(R.id.mouse_btnWindowsKey);
		btnWindowsKey.setOnClickListener(this);
		btnSwitchWindow = (repeateButton)findViewById(R.id.mouse_btnSwitchWindow);
		btnSwitchWindow.setOnClickListener(this);

		moveArea = (ImageView)findViewById(R.id.mouse_ivMoveArea);
		// The move area and the scroll strip share this activity's onTouch, which tells them apart
		// by view identity.
		moveArea.setOnTouchListener(this);
		scrollArea = (ImageView)findViewById(R.id.mouse_ivScrollArea);
		scrollArea.setBackgroundResource( R.drawable.km_mouse_roller );
		scrollArea.setOnTouchListener(this);

		gotoTopLeft = (repeateButton)findViewById(R.id.mouse_btnTopLeft);
		gotoTopLeft.setOnClickListener(this);
		gotoTopRight = (repeateButton)findViewById(R.id.mouse_btnTopRight);
		gotoTopRight.setOnClickListener(this);
		gotoCenter = (repeateButton)findViewById(R.id.mouse_btnCenter);
		gotoCenter.setOnClickListener(this);
		gotoBottomLeft = (repeateButton)findViewById(R.id.mouse_btnBottomLeft);
		gotoBottomLeft.setOnClickListener(this);
		gotoBottomRight = (repeateButton)findViewById(R.id.mouse_btnBottomRight);
		gotoBottomRight.setOnClickListener(this);

		leftKey = (repeateButton)findViewById(R.id.mouse_btnLeftKey);
		// leftKey gets a touch listener instead of a click listener, so that press and release can
		// be timed for the long-press latch.
		leftKey.setOnTouchListener(this);
		rightKey = (repeateButton)findViewById(R.id.mouse_btnRightKey);
		rightKey.setOnClickListener(this);

		ivBg1 = (ImageView)findViewById(R.id.km_ivBg1);
		ivMark = (ImageView)findViewById(R.id.km_ivMark);
		ivKBBgUp = (ImageView)findViewById(R.id.keyboard_ivBgUp);
		ivKBBgDown = (ImageView)findViewById(R.id.keyboard_ivBgDown);
		// Uses the same id as moveArea, so the move-area bitmap is drawn on the touch surface
		// itself.
		ivMSMoveArea = (ImageView)findViewById(R.id.mouse_ivMoveArea);

		// ======= Timer Setting ===== //
		m_LeftKeyDownTimer = new TimerControl();
		m_LeftKeyDownTimer.SetTriggerType(iIDLeftKeyDownTmr);
		m_LeftKeyDownTimer.setTriggerListener(this);
		m_LeftKeyDownTimer.SetFirstDelaySec(1000);
	}

	// ***** Socket Procedures ***** //
	protected byte[] AddNIOHeader(byte[] ucRawData, int iLength) {
		byte[] returnValue = null;

		// Null data, or data shorter than iLength, gives a null result instead of a packet.
		if (ucRawData != null &&
				ucRawData.length >= iLength) {
			NIOPktHeader m_PktHdr = new NIOPktHeader();
			m_PktHdr.iDataLen = iLength;

			byte[] ucNIOHead = m_PktHdr.serialize();
			byte[] Combined = new byte[ucNIOHead.length + iLength];
			System.arraycopy(ucNIOHead, 0, Combined, 0, ucNIOHead.length);
			System.arraycopy(ucRawData, 0, Combined, ucNIOHead.length, iLength);

			returnValue = Combined;
		}

		return returnValue;
	}

	/**
	 * Sends the whole string as a single command 1794 text message.
	 */
	private void SendText(CharSequence s)
    {
		// convert String to char-array
        String strText = s.toString();
		// Copies the characters into an array, because WGTextMessage holds the text as a char
		// array.
		char[] array_Text = new char[strText.length()];
		strText.getChars(0, strText.length(), array_Text, 0);

		WGTextMessage m_TextMsg = new WGTextMessage();
		m_TextMsg.nCmdID = 1794;
		// The length is the number of chars, not the number of serialized bytes.
		m_TextMsg.iMsgLen = array_Text.length;
		m_TextMsg.pn_TextMessage = array_Text;
		byte[] pbtTextMsg = m_TextMsg.serialize();

		// Frames the whole serialized message, so the NIO header's data length equals the message
		// size.
		byte[] btSend = AddNIOHeader(pbtTextMsg, pbtTextMsg.length);

		CNotifyInfo m_NotifyInfo = new CNotifyInfo();
		// Every send in this class uses these same retry settings and the same CtrlPacket call
		// with first argument 1.
		m_NotifyInfo.iCmdRetryTimes = 3;
		m_NotifyInfo.iCmdRetryInterval = 10;
		m_NotifyInfo.SetCmdData(btSend);		
		KMWiFiSocket.getInstance().CtrlPacket(1, m_NotifyInfo);
	}

	/**
	 * Common path for value commands: it builds a WGKMValueInfo with one command ID and two ints,
	 * frames it with AddNIOHeader and queues it on KMWiFiSocket.
	 */
	private void SendKMValueInfo(short nCmd, int iValue1, int iValue2)
	{
		WGKMValueInfo m_KMValueInfo = new WGKMValueInfo();
		m_KMValueInfo.nCmdID = nCmd;
		m_KMValueInfo.iValue1 = iValue1;
		m_KMValueInfo.iValue2 = iValue2;

		byte[] pbtKMValueInfo = m_KMValueInfo.serialize();
		byte[] btSend = AddNIOHeader(pbtKMValueInfo, pbtKMValueInfo.length);

		CNotifyInfo m_NotifyInfo = new CNotifyInfo();
		m_NotifyInfo.iCmdRetryTimes = 3;
		m_NotifyInfo.iCmdRetryInterval = 10;
		m_NotifyInfo.SetCmdData(btSend);
		KMWiFiSocket.getInstance().CtrlPacket(1, m_NotifyInfo);
	}

	/**
	 * Sends command 1809 with the key code and action; actions 1, 2 and 3 are used for click,
	 * latch and release.
	 */
	public void SendMouseKeyPressed(int iMouseKeyCode, int iMouseKeyAction)
	{
		SendKMValueInfo((short)1809, iMouseKeyCode, iMouseKeyAction);
		// A click (action 1) always clears the left-button latch afterwards, so a tap also ends a
		// held left button.
		if (iMouseKeyAction == 1) {
			HoldLeft.setChecked(false);
		}
	}

	protected void SendMouseMove(int iOffsetX, int iOffsetY)
	{
		SendKMValueInfo((short)1810, iOffsetX, iOffsetY);
	}

	/**
	 * Region IDs used by the locate buttons are 1, 3, 5, 7 and 9, going from top-left to
	 * bottom-right.
	 */
	protected void SendMouseMoveToRegion(int iRegionID)
	{
		SendKMValueInfo((short)1811, iRegionID, 0);
	}

	/**
	 * The wheel amount is setting value 1, cast to short and negated for downward scrolls, and
	 * goes out as command 1812.
	 */
	protected void SendMouseWheelScroll(boolean bIsScrollUp)
	{
		short nScrollAmount = (short)MouseSettings.getInstance().GetValue(1);
		if (!bIsScrollUp)
			nScrollAmount *= -1;

		SendKMValueInfo((short)1812, nScrollAmount, 0);
	}

	/**
	 * Same as SendMouseWheelScroll, but multiplied by the step count. For example, setting 3 with
	 * level 2 downward sends -6.
	 */
	protected void SendMouseWheelScroll_Level(boolean bIsScrollUp, int iScrollLevel)
	{
		short nScrollAmount = (short)MouseSettings.getInstance().GetValue(1);
		if (!bIsScrollUp)
			nScrollAmount *= -1;

		SendKMValueInfo((short)1812, nScrollAmount * iScrollLevel, 0);
	}

	/**
	 * On screens without the radio group this does nothing. Otherwise it shows the panel for the
	 * checked mode and hides the other one.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(rdiogKM != null) {
			if(radioKeyboard.isChecked()) {
				layoutKeyboard.setVisibility(View.VISIBLE);
				layoutMouse.setVisibility(View.INVISIBLE);
			}
			else
				if(radioMouse.isChecked()) {
					layoutKeyboard.setVisibility(View.INVISIBLE);
					layoutMouse.setVisibility(View.VISIBLE);
				}
		}
	}

	// **** Mouse Acceleration **** // 
	float fVelocityIndex = 0.0f;
	/**
	 * Sum of the dp distances moved since the last ACTION_DOWN; dividing it by the time since then
	 * gives the average drag speed.
	 */
	float fCumulativeOffset = 0.0f;
	
	private float fLastPosX = 0.0f;
	private float fLastPosY = 0.0f;
	private float fDownPosX = 0.0f;
	private float fDownPosY = 0.0f;
	/**
	 * Time of the last ACTION_DOWN on the move area; it is used both for speed and for tap
	 * detection.
	 */
	private long lDownTime = 0;

	/**
	 * Multiplier used when the speed is below every threshold in fV.
	 */
	float fM0 = 0.0f; // V0
	/**
	 * Speed thresholds in ascending order; GetMultiple relies on that order when it scans from the
	 * top.
	 */
	float[] fV = new float[5]; // v1-5
	/**
	 * fM[i] is the multiplier for speeds at or above fV[i].
	 */
	float[] fM = new float[5]; // M1-5

	/**
	 * Scans from the highest threshold down and returns the multiplier of the first one the speed
	 * reaches. With the table set on ACTION_DOWN, a speed of 6 skips 10 and 7, matches 5 and
	 * returns 4, while a speed of 0.5 matches nothing and returns fM0, which is 2.
	 */
	private float GetMultiple(float fVelocity)
	{
		float fReturnValue = fM0; // M0
		for (int i = 4; i >= 0; i--)
		{
			if (fVelocity >= fV[i])
			{
				fReturnValue = fM[i];
				break;
			}

		}

		return fReturnValue;
	}

	/**
	 * Finger spacing at the previous pinch event; it is first set when the second finger goes
	 * down.
	 */
	private float fOldDist = 0.0f;
	/**
	 * Pinch distance not yet turned into zoom steps. Its sign gives the direction, and it is reset
	 * when the direction reverses or the finger lifts.
	 */
	private float fAccumulateStretch = 0.0f;
	/**
	 * Distance between the first two pointers, so it is only called while two pointers are down.
	 */
	private float spacing(MotionEvent event) {
		   float x = event.getX(0) - event.getX(1);
		   float y = event.getY(0) - event.getY(1);
		   return FloatMath.sqrt(x * x + y * y);
		}

	/**
	 * Sends 120 per level, negated for zoom out. For example, zooming in by 2 levels sends 240,
	 * with command 1825 when mode 2 is showing and 1813 otherwise.
	 */
	private void zoom(boolean bIsZoomOut, int iLevel)
	{
		short nZoomAmount = 120;
		if (bIsZoomOut)
			nZoomAmount *= -1;
		if( btnZoomMode1.getVisibility() == View.INVISIBLE)
			SendKMValueInfo((short)1825, nZoomAmount * iLevel, 0);
		else
			SendKMValueInfo((short)1813, nZoomAmount * iLevel, 0);
	}
	// **** Mouse Acceleration **** // 	
	
	
	private float fScrollLastPosY = 0.0f;
	private float fScrollAccumulateOffsetY = 0.f;
	/**
	 * Returns true for the move area and the scroll strip so later events of the gesture keep
	 * arriving; leftKey events also go through the activity's onTouchEvent.
	 */
	@Override
	public boolean onTouch( View m_view, MotionEvent event ) {
		int iPointerCount = event.getPointerCount();
		// Masking removes the pointer index bits, so that POINTER_DOWN and POINTER_UP for any
		// finger match their cases.
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		// Mouse Move
		if( m_view == moveArea )
		{
			switch (action) {
				case MotionEvent.ACTION_DOWN :
					// **** Mouse Acceleration **** //
					fM0 = 2.0f;
					fV[0] = 1.0f;
					fV[1] = 3.0f;
					fV[2] = 5.0f;
					fV[3] = 7.0f;
					fV[4] = 10.0f;
					fM[0] = 2.0f;
					fM[1] = 3.0f;
					fM[2] = 4.0f;
					fM[3] = 5.0f;
					fM[4] = 6.0f;

					fLastPosX = event.getX();
					fLastPosY = event.getY();

					fDownPosX = event.getX();
					fDownPosY = event.getY();
					lDownTime = System.currentTimeMillis();

					// Starting a new touch resets the speed average, so each drag measures its own
					// speed.
					fCumulativeOffset = 0.0f;
					break;
				case MotionEvent.ACTION_MOVE :
					if (iPointerCount == 1) {
						// **** Mouse Acceleration **** //
						long lCurMoveTime = System.currentTimeMillis();
						float fCurPosX = event.getX();
						float fCurPosY = event.getY();

						// Offsets are converted to dp so speed does not depend on pixel density.
						// For example, 30 px at density 3 gives 10 dp.
						float fOffsetX = (fCurPosX - fLastPosX) / this.dm.density;
						float fOffsetY = (fCurPosY - fLastPosY) / this.dm.density;
						long lTimeOffset = lCurMoveTime - lDownTime;
						float fVelocity = 0.0f;
						// When no time has passed, the speed stays 0, which maps to multiplier
						// fM0; this also avoids dividing by zero.
						if (lTimeOffset > 0) {
							double dDistance = Math.sqrt(fOffsetX * fOffsetX + fOffsetY * fOffsetY);
							fCumulativeOffset += dDistance;
							fVelocity = fCumulativeOffset / lTimeOffset;
						}
						// Speed is in dp per millisecond times 10. For example, 50 dp over 100 ms
						// gives 5, which gets multiplier 4.
						fVelocity *= 10.0f;

						float fMultiple = GetMultiple(fVelocity);
						fOffsetX = fOffsetX * fMultiple;
						fOffsetY = fOffsetY * fMultiple;

						// Setting value 0 is a percentage. For example, 150 with a 3 dp move at
						// multiplier 4 gives 3 × 4 × 1.5 = 18.
						float fMoveFactor = MouseSettings.getInstance().GetValue(0) / 100.f;
						fOffsetX = fOffsetX * fMoveFactor;
						fOffsetY = fOffsetY * fMoveFactor;
						// **** Mouse Acceleration **** //
						SendMouseMove((int) fOffsetX, (int) fOffsetY);

						// **** Mouse Acceleration **** //
						fLastPosX = fCurPosX;
						fLastPosY = fCurPosY;
					}
					else if (iPointerCount == 2) {

						// Pinch distance per zoom step in px: 10 normally and 30 while mode 2 is
						// showing.
						int iZoomPerLv = 10;
						if( btnZoomMode2.getVisibility() == View.VISIBLE )
							iZoomPerLv = 30;

						float fNewDist = spacing(event);
						float fOffsetDist = fNewDist - fOldDist;

						// A product of zero or more means the same direction, or a fresh start, so
						// the distance adds up; a reversal drops the old remainder.
						if( (fAccumulateStretch * fOffsetDist) >= 0 )
							fAccumulateStretch += fOffsetDist;
						else
							fAccumulateStretch = fOffsetDist;

						// For example, with 10 per step an accumulated +25 gives 2 zoom-in steps
						// and keeps 5 as the remainder.
						if( Math.abs(fAccumulateStretch) >= iZoomPerLv ) {
							int iDistLevel = (int)(Math.abs(fAccumulateStretch)/iZoomPerLv);

							if( fAccumulateStretch > 0 ) { // Zoom In
								zoom(false, iDistLevel);
								fAccumulateStretch -= (iDistLevel * iZoomPerLv);
							}
							else  { // Zoom Out
								zoom(true, iDistLevel);
								fAccumulateStretch += (iDistLevel * iZoomPerLv);
							}
						}

						// The next move measures its change from this spacing.
						fOldDist = fNewDist;
					}
					break;
				case MotionEvent.ACTION_UP :
					// **** Mouse Acceleration **** //
					long lUpTime = System.currentTimeMillis();
					float fUpOffsetX = event.getX() - fDownPosX;
					float fUpOffsetY = event.getY() - fDownPosY;
					float fDistanceSquareUp = (fUpOffsetX * fUpOffsetX) + (fUpOffsetY * fUpOffsetY);
					// A tap is a release within 500 ms of touch-down that has moved less than 10
					// px, checked as a squared distance under 100. It sends a left click.
					if ((lUpTime - lDownTime) < 500 && fDistanceSquareUp < 10 * 10) {
						SendMouseKeyPressed(1, 1);
					}
					// **** Mouse Acceleration **** //


					// To reset zoom reference.
					fAccumulateStretch = 0;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					int iActDownIndex = event.getActionIndex();
					int iDownPointerId = event.getPointerId(iActDownIndex);
					// Records the starting spacing only when exactly two fingers are down, so the
					// first pinch move measures from it.
					if (iPointerCount == 2) {
						fOldDist = spacing(event);
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					int iActUpIndex = event.getActionIndex();
					int iUpPointerId = event.getPointerId(iActUpIndex);
					break;

			}
		}
		else if( m_view == scrollArea ) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					fScrollLastPosY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Scroll works in raw px along y, with 5 px per wheel step.
					float fScrollThisPosY = event.getY();
					float fOffsetY = fScrollThisPosY - fScrollLastPosY;

					int iScrollPerLv = 5;
					// Same-sign offsets add up, and a change of direction restarts the count from
					// the new offset.
					if( (fScrollAccumulateOffsetY*fOffsetY) >= 0 )
						fScrollAccumulateOffsetY += fOffsetY;
					else
						fScrollAccumulateOffsetY = fOffsetY;

					// For example, an accumulated +12 px gives 2 downward steps, sending setting
					// value 1 × -2, and keeps 2 px as the remainder.
					if( Math.abs(fScrollAccumulateOffsetY) >= iScrollPerLv )
					{
						int iWheelLevel = (int)(Math.abs(fScrollAccumulateOffsetY)/iScrollPerLv);

						if( fScrollAccumulateOffsetY > 0 ) { // Scroll down
							SendMouseWheelScroll_Level(false, iWheelLevel);
							fScrollAccumulateOffsetY -= (iWheelLevel*iScrollPerLv);
						}
						else  { // Scroll up
							SendMouseWheelScroll_Level(true, iWheelLevel);
							fScrollAccumulateOffsetY += (iWheelLevel*iScrollPerLv);
						}
					}

					// The next offset is measured from this position.
					fScrollLastPosY = fScrollThisPosY;
					break;
				case MotionEvent.ACTION_UP:
					// Lifting the finger discards any partial step.
					fScrollAccumulateOffsetY = 0.f;
					break;
			}
		}
		else
		if( m_view == leftKey )
		{
			switch (action)
			{
				case MotionEvent.ACTION_DOWN :
					// Cleared on each press; MouseMsgHandler sets it if the long-press latch fires
					// during this press.
					bIsHoldLeftChanged = false;
					if( HoldLeft.isChecked() == false )
					{
						// The long-press timer runs only when the button is not already latched.
						m_LeftKeyDownTimer.SetFirstDelaySec(1000);
						m_LeftKeyDownTimer.StartTimer();
					}
					break;
				case MotionEvent.ACTION_UP :
					// Stopping the timer first means a release before its delay never latches.
					m_LeftKeyDownTimer.StopTimer();

					// If not latched, the release sends a click. If it was latched before this
					// press, the release unlatches, which sends the release action. If it was
					// latched during this press, it stays held.
					if( HoldLeft.isChecked() == false )
					{
						SendMouseKeyPressed(1, 1);
					}
					else
					{
						if( !bIsHoldLeftChanged )
							HoldLeft.setChecked(false);
					}
					break;
			}
			return super.onTouchEvent(event);
		}

		// Consumes the event for the move area and the scroll strip.
		return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
	
	/**
	 * Enables or disables the five locate buttons together.
	 */
	public void CtrlLocateBtnEnabled( boolean bIsEnabled ) {
		gotoTopLeft.setEnabled(bIsEnabled);
		gotoTopRight.setEnabled(bIsEnabled);
		gotoCenter.setEnabled(bIsEnabled);
		gotoBottomLeft.setEnabled(bIsEnabled);
		gotoBottomRight.setEnabled(bIsEnabled);
	}
	
	/**
	 * Setting the check state goes through HoldLeft's listener, which sends the matching press or
	 * release.
	 */
	public void HoldMouseLeftKey( boolean bIsHold )
	{
		HoldLeft.setChecked(bIsHold);
	}
	
	/**
	 * Dispatches on view identity. The keyboard keys reach this method through onRepeat, and the
	 * other buttons through their click listeners.
	 */
	@Override
	public void onClick(View v) {		
		if( v == sendBtn ) {
			// Sends only non-empty text, but the field is cleared either way.
			if (editText.getText().length() > 0)
				SendText(editText.getText());
			editText.setText("");
		}
		else if( v == clearBtn ) {
			editText.setText("");			
		}
		// Keyboard - repeate button
		else if( v == escBtn ) {
			// Keyboard keys go out as command 1793, with the key code in the first value and 0 in
			// the second.
			SendKMValueInfo((short)1793, 27, 0);
		}
		else if( v == backBtn ) {
			SendKMValueInfo((short)1793, 8, 0);
		}
		else if( v == tabBtn ) {
			SendKMValueInfo((short)1793, 9, 0);
		}
		else if( v == enterBtn ) {
			SendKMValueInfo((short)1793, 13, 0);
		}
		else if( v == deleteBtn ) {
			SendKMValueInfo((short)1793, 46, 0);
		}
		else if( v == homeBtn ) {
			SendKMValueInfo((short)1793, 36, 0);
		}
		else if( v == endBtn ) {
			SendKMValueInfo((short)1793, 35, 0);
		}
		else if( v == upBtn ) {
			SendKMValueInfo((short)1793, 38, 0);
		}
		else if( v == leftBtn ) {
			SendKMValueInfo((short)1793, 37, 0);
		}
		else if( v == downBtn ) {
			SendKMValueInfo((short)1793, 40, 0);
		}
		else if( v == rightBtn ) {
			SendKMValueInfo((short)1793, 39, 0);
		}	
		// Mouse - left key
		else if( v == leftKey ) {
			SendMouseKeyPressed(1, 1);
		}
		// Mouse - right key
		else if( v == rightKey ) {
			SendMouseKeyPressed(2, 1);
		}
		// Mouse - locate	
		else if( v == gotoTopLeft ) 
		{
			// Locate buttons send command 1811 with the region ID of each corner or the center.
			SendMouseMoveToRegion(1);
		}
		else if( v == gotoTopRight ) 
		{
			SendMouseMoveToRegion(3);
		}
		else if( v == gotoCenter ) 
		{
			SendMouseMoveToRegion(5);
		}
		else if( v == gotoBottomLeft ) 
		{
			SendMouseMoveToRegion(7);
		}
		else if( v == gotoBottomRight ) 
		{
			SendMouseMoveToRegion(9);
		}
		else if( v == btnZoomMode1 ) 
		{
			// Switching to mode 2 shows btnZoomMode2, which makes zoom use command 1825 and 30 px
			// per step, and then sends 1826.
			btnZoomMode1.setVisibility(View.INVISIBLE);
			btnZoomMode2.setVisibility(View.VISIBLE);

			SendKMValueInfo((short)1826, 0, 0);
		}
		else if( v == btnZoomMode2 ) 
		{
			// Switching back restores command 1813 and 10 px per step, and sends 1827.
			btnZoomMode1.setVisibility(View.VISIBLE);
			btnZoomMode2.setVisibility(View.INVISIBLE);

			SendKMValueInfo((short)1827, 0, 0);
		}
		else if( v == btnWindowsKey ) 
		{
			SendKMValueInfo((short)1793, 91, 0); // Keycode 91: Windows key
		}
		else if( v == btnSwitchWindow ) 
		{
			// Sends a bare header with command 1814 and no value fields, framed and queued like
			// the other commands.
			WGPktHeader m_Header = new WGPktHeader();
			m_Header.nCmdID = 1814;
			byte[] pbtHeader = m_Header.serialize();
			byte[] btSend = AddNIOHeader(pbtHeader, pbtHeader.length);
	    	
			CNotifyInfo m_NotifyInfo = new CNotifyInfo();
			m_NotifyInfo.iCmdRetryTimes = 3;
			m_NotifyInfo.iCmdRetryInterval = 10;
			m_NotifyInfo.SetCmdData(btSend);		
			KMWiFiSocket.getInstance().CtrlPacket(1, m_NotifyInfo);			
		}
		else if(v == btnHelp) {
			// Opens TabWGActivity on its help tab, with OpenFunc 16.
			Intent intentTab = new Intent(this, TabWGActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("OpenType", TabWGActivity.TABTYPE_HELP);
			bundle.putInt("OpenFunc", 16);
			intentTab.putExtras(bundle);
			startActivity(intentTab);			
		}
		else if(v == btnSetting) {
			Intent intentTab = new Intent(this, TabWGActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("OpenType", TabWGActivity.TABTYPE_SETTING);
			bundle.putInt("OpenFunc", 16);
			intentTab.putExtras(bundle);
			startActivity(intentTab);
		}
	}

	@Override
	public void onRepeat(View view, int Type, int value) {
		// Each repeat tick is treated as one more click on the same view.
		onClick(view);	
	}

	/**
	 * Checks only the language of the default locale, so any French-speaking region counts.
	 */
	public boolean IsFranceFormat()
	{
		boolean bIsFrance = false;

		Locale LocalLangs = Locale.getDefault();
		String language = LocalLangs.getLanguage();
		String country = LocalLangs.getCountry().toLowerCase();
		if (language.equals("fr"))
			bIsFrance = true;

		return bIsFrance;
	}
	
	@Override
	public void onResume() {
	  super.onResume();
	  // Registers this activity with CommonFunc; MouseMsgHandler's toast later gets its context
	  // from there.
	  CommonFunc.setActivity(this,96);
	  // Reloaded here as well as in onCreate, so the move and scroll settings are current each
	  // time the screen returns.
	  MouseSettings.getInstance().Load();
	  
      // start to draw gui
	  BitmapFactory.Options opts = new BitmapFactory.Options();
	  // Scales the images from the default 160 dpi to the device density. For example, a 480 dpi
	  // screen scales them by 3.
	  opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
	  opts.inTargetDensity = dm.densityDpi;
	  opts.inScaled = true;
	  
	  bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.main_bg_down01, opts);
	  ivBg1.setImageBitmap(bmpBg1);
	  bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.keyboard_small_icon, opts);
	  ivMark.setImageBitmap(bmpMark);
	  bmpKBBgUp = UIMaker.getInstance().CreateImage(this, R.drawable.km_key_frame01, opts);
	  ivKBBgUp.setImageBitmap(bmpKBBgUp);
	  bmpKBBgDown = UIMaker.getInstance().CreateImage(this, R.drawable.km_key_frame03, opts);
	  ivKBBgDown.setImageBitmap(bmpKBBgDown);
	  bmpMSMoveArea = UIMaker.getInstance().CreateImage(this, R.drawable.km_mouse_mousearea, opts);
	  ivMSMoveArea.setImageBitmap(bmpMSMoveArea);
	  
	  // Small screens show only the panel whose radio is checked; large screens show both panels.
	  final int iScreenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	  if (iScreenLayout != Configuration.SCREENLAYOUT_SIZE_LARGE &&
		  iScreenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE)
	  {
		  if(radioKeyboard.isChecked()) {		
			layoutKeyboard.setVisibility(View.VISIBLE);
		  }
		  else
			if(radioMouse.isChecked()) {
				layoutMouse.setVisibility(View.VISIBLE);
			}
	  }
	  else
	  {
		  layoutKeyboard.setVisibility(View.VISIBLE);
		  layoutMouse.setVisibility(View.VISIBLE);
	  }
	}

	@Override
	public void onPause() {
	  super.onPause();
	  final int iScreenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	  if (iScreenLayout != Configuration.SCREENLAYOUT_SIZE_LARGE &&
		  iScreenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE)
	  {
	      // Hides whichever panels onResume made visible, before their images are released.
	      if(radioKeyboard.isChecked())
			  layoutKeyboard.setVisibility(View.INVISIBLE);
	      else
	    	if(radioMouse.isChecked())
	    	  layoutMouse.setVisibility(View.INVISIBLE);
	  }
	  else
	  {
		  layoutKeyboard.setVisibility(View.INVISIBLE);
		  layoutMouse.setVisibility(View.INVISIBLE);
	  }
	  // start to destroy source
	  if( bmpBg1 != null ) {
		  ivBg1.setImageBitmap(null);
		  UIMaker.getInstance().DestroyImage(bmpBg1);
	  }
	  if( bmpMark != null ) {
		  ivMark.setImageBitmap(null);
		  UIMaker.getInstance().DestroyImage(bmpMark);
	  }
	  if(bmpKBBgUp != null) {
		  ivKBBgUp.setImageBitmap(null);
		  UIMaker.getInstance().DestroyImage(bmpKBBgUp);
	  }
	  if(bmpKBBgDown != null) {
		  ivKBBgDown.setImageBitmap(null);
		  UIMaker.getInstance().DestroyImage(bmpKBBgDown);
	  }
	  if(bmpMSMoveArea != null) {
		  ivMSMoveArea.setImageBitmap(null);
		  UIMaker.getInstance().DestroyImage(bmpMSMoveArea);
	  }
	  
	  System.gc();
	}

	
	protected void ForceFreeResource() {
		
	}

	@Override
	public void onDestroy() {
		// Also when no Back came first (a rotation): neither socket keeps a destroyed observer.
		WGSktCollection.getInstance().DeleteObserver(5050, this);
		KMWiFiSocket.getInstance().deleteObserver(this);
		ForceFreeResource();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
        WGSktCollection.getInstance().DeleteObserver(5050, this);
		// Back removes the notification observer and tears down the keyboard/mouse socket before
		// finishing; onDestroy later removes both observers again.
		KMWiFiSocket.getInstance().Destroy();

		super.onBackPressed();		
	}
	
	@Override
	public void update(Observable o, Object arg) {
		// Expects every notification from either socket to carry an NIONotifyInfo.
		NIONotifyInfo m_Notify = (NIONotifyInfo)arg;
		// Type 1 notifications carry packet data, whose header gives the command ID.
		if (m_Notify.btNotifyType == 1) {
    		WGPktHeaderEx m_PktHdrEx = new WGPktHeaderEx();
    		m_PktHdrEx.Deserialize(m_Notify.pbtData);
    		
    		// Remote side disconnected
    		if (m_PktHdrEx.iCmdID == 20224) {

				onBackPressed();
    		}
		}
		// So does the keyboard/mouse link ending.
		else if (o instanceof KMWiFiSocket && m_Notify.btNotifyCode == NIONotifyInfo.RESULT_CONNECT_FAILED)
			onBackPressed();
	}

	// **** Timer Jobs **** //
	private boolean bIsHoldLeftChanged = false;
	@Override
	public void Trigger(int iType, int iValue) {
		// Fires once per press: the timer is stopped at once, so it cannot trigger again until the
		// next ACTION_DOWN restarts it.
		if( iType == iIDLeftKeyDownTmr ) 
		{
			m_LeftKeyDownTimer.StopTimer();

			// Posts to the main looper so HoldLeft and the toast are changed on the UI thread,
			// whatever thread the timer calls back on.
			MouseMsgHandler h = new MouseMsgHandler(Looper.getMainLooper());
			Message m = h.obtainMessage(iMsgWhat, MOUSEMSG_HOLD_LEFT_KEY, 0, null);
			h.sendMessage(m);
		}
	}

    /**
     * Carries the long-press latch from the timer callback onto the main thread.
     */
    protected class MouseMsgHandler extends Handler {
        public MouseMsgHandler(Looper looper) {
            super(looper);
        }

		@Override
        public void handleMessage(Message msg)
        {
        	try
        	{
                if( msg.arg1 == MOUSEMSG_HOLD_LEFT_KEY )
                {
                	// The flag is set before checking the box, so the matching ACTION_UP keeps the
                	// new latch instead of clearing it. Checking the box sends the press action
                	// through its listener.
                	bIsHoldLeftChanged = true;
                	HoldLeft.setChecked(true);

					// The toast uses the activity registered with CommonFunc in onResume.
					Toast.makeText(CommonFunc.getActivity(), getString(R.string.km_mouse_holdleft), Toast.LENGTH_SHORT).show();
                }
        	}
        	catch(Exception e)
        	{

			}
        }
    }
	// **** Timer Jobs **** //
}
