/*
 * onCreate fills the static state in Global, wires the MOPReceiver to this activity and the panel,
 * and picks a decoder. Nothing is allocated until the panel reports its size through initReceiver.
 * Its first call allocates the buffers and starts the library, the render thread and a thread that
 * drains Global.pointQueue; later calls and the resolution buttons go through SetResolution.
 * SetResolution rebuilds the canvas bitmap under MOPReceiver.mDrawLock and tells the library. UI
 * work in the library's callbacks is posted with runOnUiThread. onDestroy stops both threads and
 * calls Release only if initialisation finished.
 */
package com.telverel.receiver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.telverel.receiverutil.MOPReceiver;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Base of the remote-desktop receiver screen (MyReceiverActivity): sets up Global, the MOPReceiver
 * and the MOPPanel, shows the PC screen the receiver library hands over, and has its own controls
 * (extended desk, keyboard, receiver settings, quality, resolution) that fire the hooks below.
 * Extras read: "ASUSReceiver" (the PC's address; set when another app starts it), "LAUNCH_TYPE",
 * "DEFAULT_VIDEO_QUALITY_PROGRESS" (1..100), "DEFAULT_VIDEO_RESOLUTION_PROGRESS" (0, 50, 100) and
 * "DEFAULT_RESOLUTION_ADJUST_ENABLE". The frame asked of the PC is the panel's size times
 * (100 + resolution progress) / 100; the panel shows it scaled to fit.
 * Pictures are decoded with Android's BitmapFactory ("Android SDK"); a SoC decoder is offered, and
 * taken by default, only on the hardware it belongs to.
 */
public class Receiver extends Activity implements MOPCallback {

	/**
	 * Static and set in onCreate, so null until then; onDestroy does not clear it.
	 */
	public static MOPPanel panel = null;
	public static int ASUSCount = 0;

	// bitmap -> canvas, and the panel offset
	public Matrix zoomMatrix = new Matrix();
	/**
	 * Set by Announce to map the announce-sized canvas onto the display. A 1280x720 panel at step
	 * 50 gets a 1920x1080 canvas and a scale of 1280/1920 = 0.667 each way.
	 */
	public Matrix canvasMatrix = new Matrix();
	/**
	 * Build.MODEL, passed to the library by setName in initReceiver.
	 */
	public String receiverName = "";

	public boolean winHoverFlag = false;
	public boolean ctrlHoverFlag = false;
	public boolean shiftHoverFlag = false;
	public boolean altHoverFlag = false;

	// The sender's input type from onLogin (Global.POIN_*)
	private int iInputType = Global.POIN_UNKNOWN;

	private ToggleButton btnExtendDesk = null;
	private SeekBar sbarQuality = null;
	private RadioGroup rdiogResolution = null;
	/**
	 * Stored by SetResolution even before init; later panel-size calls reapply it.
	 */
	private int iResolutionProgress = 0;
	/**
	 * True only once initReceiver's first call got past the allocations. It gates the re-entry
	 * path, SetResolution's work and the Release in onDestroy.
	 */
	private boolean bInited = false;
	/**
	 * Created in initReceiver's first call and interrupted in onDestroy.
	 */
	private Thread m_PointThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiver_main);
		// Preferences come first, because PickDecoder reads the saved decoder from them below.
		Global.mySharePreference = PreferenceManager.getDefaultSharedPreferences(this);
		Global.editor = Global.mySharePreference.edit();
		Global.ReceiverContext = this;
		Global.ReceiverMOPCallback = this;
		// The library gets this activity as callback and context, then the panel, before
		// initReceiver can run.
		Global.receiver = new MOPReceiver(this);
		Global.receiver.setMirrorOpCallback(this);
		Global.receiver.setMirrorOpContext(this);
		panel = (MOPPanel) findViewById(R.id.receiver_panel);
		Global.receiver.setMirrorOpPanel(panel);
		// Global's fields are static and outlive an earlier instance in the same process, so the
		// session state is reset here.
		Global.mState = Global.STATE_STANDBY;
		Global.ProjectionWidth = 0;
		Global.ProjectionHeight = 0;
		Global.multiTouch = false;
		Global.pointQueue = new LinkedBlockingQueue<PointerInfo>();
		// 32-bit pixels: BitmapFactory decodes to ARGB_8888 and the panel draws that
		Global.screenColorDepth = 32;
		receiverName = Build.MODEL;
		PickDecoder();

		Bundle extras = getIntent().getExtras();
		// Without extras, an empty bundle makes every read below fall back to its default.
		if (extras == null)
			extras = new Bundle();
		// Only whether this extra is present counts here; its value is not read.
		Global.isASUSReceiver = extras.getString("ASUSReceiver") != null;
		// Set when the key is absent, whatever value it would carry.
		Global.isInternalReceiver = !extras.containsKey("LAUNCH_TYPE");
		int iQuality = extras.getInt("DEFAULT_VIDEO_QUALITY_PROGRESS", 65);
		iResolutionProgress = extras.getInt("DEFAULT_VIDEO_RESOLUTION_PROGRESS", 0);
		boolean bResolutionAdjust = extras.getBoolean("DEFAULT_RESOLUTION_ADJUST_ENABLE", true);
		// With adjustment off, the step is forced to 0, so the frame matches the panel (factor
		// 100/100).
		if (!bResolutionAdjust)
			iResolutionProgress = 0;
		panel.setDefaultResolutionProgress(iResolutionProgress);

		btnExtendDesk = (ToggleButton) findViewById(R.id.receiver_btnExtendDesk);
		btnExtendDesk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchScreen();
			}
		});
		((Button) findViewById(R.id.receiver_btnKeyboard)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Global.isKeyboardShow changes only when the runnable posted by showKeyboard or
				// hideKeyboard runs.
				if (Global.isKeyboardShow)
					hideKeyboard();
				else
					showKeyboard();
			}
		});
		((Button) findViewById(R.id.receiver_btnSettings)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The hook runs before the settings screen covers this one.
				onSettingStart();
				startActivity(new Intent(Receiver.this, ConfigPreference.class));
			}
		});
		// The bar holds quality - 1, as the settings page does
		sbarQuality = (SeekBar) findViewById(R.id.receiver_sbarQuality);
		sbarQuality.setProgress(iQuality - 1);
		sbarQuality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// This fires once, when the finger lifts, not while dragging; bar 64 sends quality 65.
			public void onStopTrackingTouch(SeekBar seekBar) {
				onVideoQualityChange(seekBar.getProgress() + 1);
			}
		});
		rdiogResolution = (RadioGroup) findViewById(R.id.receiver_radiogResolution);
		// Any step other than 100 or 50 checks the 0 button.
		int iRadio = iResolutionProgress == 100 ? R.id.receiver_radio100
				: iResolutionProgress == 50 ? R.id.receiver_radio50 : R.id.receiver_radio0;
		((RadioButton) findViewById(iRadio)).setChecked(true);
		rdiogResolution.setEnabled(bResolutionAdjust);
		// Disabling a ViewGroup does not disable its children, so each button is disabled too.
		for (int i = 0; i < rdiogResolution.getChildCount(); i++)
			rdiogResolution.getChildAt(i).setEnabled(bResolutionAdjust);
		// The listener is attached after the initial check, so that check does not call
		// SetResolution.
		rdiogResolution.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int iCheckedId) {
				if (iCheckedId == R.id.receiver_radio100)
					SetResolution(100);
				else if (iCheckedId == R.id.receiver_radio50)
					SetResolution(50);
				else if (iCheckedId == R.id.receiver_radio0)
					SetResolution(0);
			}
		});
	}

	/**
	 * The decoders this device offers: Android's, and a SoC decoder only on its own hardware (read
	 * from /proc/cpuinfo, Build.HARDWARE and Build.MODEL). The saved choice stands when offered.
	 */
	private void PickDecoder() {
		// Null when /proc/cpuinfo can't be read or has no Hardware line; Is rejects a null value.
		String strCpu = CpuHardware();
		String strHw = Build.HARDWARE;
		String strModel = Build.MODEL;
		ArrayList<String> list = new ArrayList<String>();
		// Always offered, and always first.
		list.add("Android SDK");
		if (Is(strCpu, Global.CPUHardWares.AMLOGIC) || Is(strHw, Global.BuildHardWares.AMLOGIC) || Is(strModel, Global.ModelNames.AMLOGIC))
			list.add("AmLogic");
		if (Is(strCpu, Global.CPUHardWares.QVOD1) || Is(strCpu, Global.CPUHardWares.QVOD2) || Is(strHw, Global.BuildHardWares.QVOD)
				|| Is(strModel, Global.ModelNames.QVOD) || Is(strModel, Global.ModelNames.QVOD2))
			list.add("QVOD");
		Global.isHiDecoder = Is(strCpu, Global.CPUHardWares.HISI3716) || Is(strHw, Global.BuildHardWares.HISI3716)
				|| Is(strModel, Global.ModelNames.HISI3716);
		if (Global.isHiDecoder)
			list.add("HiSi");
		// This sets only a flag and adds no list entry. The flag feeds SetSupport264 and
		// resetResolution.
		Global.isMstar6a801Decoder = Is(strCpu, Global.CPUHardWares.MSTAR6A801) || Is(strHw, Global.BuildHardWares.MSTAR6A801)
				|| Is(strModel, Global.ModelNames.MSTAR6A801);
		Global.decodeJPGItem = list.toArray(new String[0]);
		String strSaved = Global.mySharePreference.getString(getString(R.string.PREF_DECODERAPI), null);
		// A saved choice that is not offered, or none, gives the entry added last. A device
		// matching a hardware check therefore defaults to that decoder, and any other device to
		// "Android SDK"; when several checks match, the one added latest wins.
		Global.curJPGDecodeMethod = list.contains(strSaved) ? strSaved : list.get(list.size() - 1);
	}

	private static boolean Is(String strValue, String strName) {
		// Null values and zero-length names never match; case is ignored.
		return strValue != null && strName.length() > 0 && strValue.equalsIgnoreCase(strName);
	}

	private static String CpuHardware() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			try {
				String line;
				// The first Hardware line with a colon after position 0 wins. "Hardware : XYZ"
				// gives "XYZ".
				while ((line = reader.readLine()) != null)
					if (line.startsWith("Hardware") && line.indexOf(':') > 0)
						return line.substring(line.indexOf(':') + 1).trim();
			} finally {
				// In finally, so the reader is also closed when the loop returns early.
				reader.close();
			}
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * The first IPv4 address of this device that is not loopback, or null without a network.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> ifs = NetworkInterface.getNetworkInterfaces();
			// Interfaces and addresses are taken in the order the system lists them; a null
			// enumeration ends the search at once.
			while (ifs != null && ifs.hasMoreElements()) {
				Enumeration<InetAddress> addrs = ifs.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
						return addr.getHostAddress();
				}
			}
		} catch (SocketException e) {
		}
		return null;
	}

	public int getInputType() {
		return iInputType;
	}

	/**
	 * From the panel's surfaceChanged: the first call allocates the buffers (room for the largest
	 * resolution), starts the receiver library, the render thread and the touch-point sender, and
	 * announces the frame size; later calls only follow the new panel size.
	 */
	public void initReceiver(int viewW, int viewH, int defaultResolutionProgress) {
		// Stored before the re-entry check, so SetResolution's Announce uses the new panel size.
		Global.displayWidth = viewW;
		Global.displayHeight = viewH;
		// Later calls rebuild only the frame; buffers and threads stay as made the first time.
		if (bInited) {
			SetResolution(iResolutionProgress);
			return;
		}
		// The first call takes the step the panel passes, replacing any set earlier.
		iResolutionProgress = defaultResolutionProgress;
		try {
			// The largest step (100) doubles both sides, which is four times the view area. At
			// 1280x720 that is 3,686,400 pixels, so each byte buffer below holds 14,745,600 bytes
			// (4 per pixel).
			int iMaxPixels = 4 * viewW * viewH;
			Global.jpgBuffer = ByteBuffer.allocateDirect(iMaxPixels * 4);
			Global.jpgTemp = new byte[iMaxPixels * 4];
			Global.colors = new byte[iMaxPixels * 4];
			Global.bufferAndroidAPI = IntBuffer.allocate(iMaxPixels);
			// Inside the try, since Announce's bitmap can also run out of memory.
			Announce(iResolutionProgress);
		} catch (OutOfMemoryError e) {
			Log.e(Global.szLog, "Receiver::initReceiver " + e);
			// On out of memory, both hooks run and bInited stays false. Nothing below starts, and
			// onDestroy skips Release.
			ForceFreeResource();
			onBeforeDestroy(10);
			return;
		}
		bInited = true;
		// The direct buffer allocated above goes to the library before its Init.
		Global.receiver.InitJpgDirectBuffer(Global.jpgBuffer);
		Global.receiver.setName(receiverName);
		// H.264 is offered under the same condition resetResolution uses to take H.264 over.
		Global.receiver.SetSupport264(Global.isMstar6a801Decoder || Global.isKonkaTVReceiver);
		panel.startRenderThread();
		// take() blocks until MOPPanel queues a sample; the interrupt from onDestroy ends the
		// loop.
		m_PointThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						PointerInfo p = Global.pointQueue.take();
						panel.sendTouchEvent(p.point.x, p.point.y, p.pointerId, p.action);
					}
				} catch (InterruptedException e) {
				}
			}
		}, "ReceiverPoints");
		// As a daemon thread it never keeps the process alive.
		m_PointThread.setDaemon(true);
		m_PointThread.start();
		// Init gets the announce size Announce just computed, and the hook then hears the starting
		// frame.
		Global.receiver.Init(Global.announceWidth, Global.announceHeight, getFilesDir().getPath(), '0', '1', '0', '0', false,
				Global.curJPGDecodeMethod);
		onAnnounceWidthHeightChange(iResolutionProgress, Global.announceWidth, Global.announceHeight);
	}

	/**
	 * A new frame size for the resolution progress: a new bitmap under the draw lock, then the
	 * library and the hook hear of it.
	 */
	private void SetResolution(int progress) {
		// Stored first, so a step chosen before init is kept, and returns before touching bitmaps
		// that don't exist yet.
		iResolutionProgress = progress;
		if (!bInited)
			return;
		// Announce swaps Global.canvasBitmap and Global.canvas. Doing it under
		// MOPReceiver.mDrawLock keeps other holders of that lock from seeing a half-replaced pair,
		// and finally releases the lock even if createBitmap throws.
		MOPReceiver.mDrawLock.lock();
		try {
			Announce(progress);
		} finally {
			MOPReceiver.mDrawLock.unlock();
		}
		// Called after the lock is released.
		Global.receiver.SetScreenSize(Global.announceWidth, Global.announceHeight);
		onAnnounceWidthHeightChange(progress, Global.announceWidth, Global.announceHeight);
	}

	private void Announce(int progress) {
		// Integer maths truncates: a width of 1366 at step 50 gives 2049, and 1365 gives 2047.
		int w = Global.displayWidth * (100 + progress) / 100;
		int h = Global.displayHeight * (100 + progress) / 100;
		Global.announceWidth = w;
		Global.announceHeight = h;
		Global.cus_FrameBufferwidth = w;
		Global.cus_FrameBufferheight = h;
		Global.canvasW = w;
		Global.canvasH = h;
		Global.canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Global.canvas = new Canvas(Global.canvasBitmap);
		canvasMatrix.setScale((float) Global.displayWidth / w, (float) Global.displayHeight / h);
	}

	/**
	 * Asks the receiver library to connect to the PC's screen sender.
	 */
	public void connectSenderByIP(String strIP) {
		// An empty or null address, or no library yet, does nothing.
		if (Global.receiver != null && strIP != null && strIP.length() > 0)
			Global.receiver.ConnectSenderByIP(strIP);
	}

	public void onPointer1_Down() {
	}

	public void onAllPointer_UP() {
	}

	public void hideKeyboard() {
		// Posted to the UI thread, so callers on any thread may use it.
		runOnUiThread(new Runnable() {
			public void run() {
				panel.imm.hideSoftInputFromWindow(panel.getWindowToken(), 0);
				Global.isKeyboardShow = false;
			}
		});
	}

	public void showKeyboard() {
		runOnUiThread(new Runnable() {
			public void run() {
				panel.requestFocus();
				panel.imm.showSoftInput(panel, 0);
				Global.isKeyboardShow = true;
			}
		});
	}

	public void hideExtendDeskButton() {
		btnExtendDesk.setVisibility(View.GONE);
	}

	public void showExtendDeskButton() {
		btnExtendDesk.setVisibility(View.VISIBLE);
	}

	public void exDeskButtonHover() {
		// setChecked changes the toggle without firing its click listener, so switchScreen does
		// not run.
		btnExtendDesk.setChecked(true);
	}

	public void exDeskButtonHoverCancel() {
		btnExtendDesk.setChecked(false);
	}

	// Hooks for the subclass, fired by the receiver's own controls
	public void switchScreen() {
	}

	/**
	 * progress: the picture quality, 1..100.
	 */
	public void onVideoQualityChange(int progress) {
	}

	/**
	 * progress: the resolution step (0, 50, 100); width and height of the frame asked for.
	 */
	public void onAnnounceWidthHeightChange(int progress, int width, int height) {
	}

	/**
	 * mes 0 normal, 10 out of memory.
	 */
	public void onBeforeDestroy(int mes) {
	}

	/**
	 * initReceiver calls it on out of memory, just before onBeforeDestroy(10).
	 */
	protected void ForceFreeResource() {
	}

	/**
	 * Called before the receiver starts its own settings screen.
	 */
	public void onSettingStart() {
	}

	/**
	 * Back says first that the screen is about to close (onBeforeDestroy(0)), while the session
	 * still stands; the Back that follows closes it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means holding Back calls the hook only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			onBeforeDestroy(0);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Ends the blocked take() in the point thread.
		if (m_PointThread != null)
			m_PointThread.interrupt();
		panel.closeRenderThread();
		// Release only follows a completed initReceiver.
		if (bInited)
			Global.receiver.Release();
		bInited = false;
		// The static state returns to standby for the next instance.
		Global.mState = Global.STATE_STANDBY;
		super.onDestroy();
	}

	@Override
	public boolean onLogin(int inputType, int osType, int appType,
			int nPrimaryKey, int Sender_SDK) {
		// Kept for getInputType; the method returns true for every login.
		iInputType = inputType;
		// A sender that injects touches takes the raw touch points
		Global.multiTouch = inputType == Global.POIN_TOUCH_INJECTION;
		return true;
	}

	@Override
	public void onLogout(int nPrimaryKey) {
		// Clears the touch mode onLogin may have set.
		Global.multiTouch = false;
	}

	@Override
	public void onStartPlayImage(int nWidth, int nHeight, int whichType, int Sender_SDK) {
	}

	@Override
	public void onStopPlayImage(int nPrimaryKey) {
	}

	@Override
	public void onReceiverReady() {
		Global.isReceiverReady = true;
	}

	@Override
	public void onReceiverInitFail() {
		// finish must run on the UI thread, so it is posted.
		Global.isReceiverReady = false;
		runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	/**
	 * H.264 on an MStar TV goes to its own surface (MstarActivity).
	 */
	@Override
	public boolean resetResolution(int width, int height, int whichType) {
		// Only H.264 with one of those flags is taken over: this returns true after posting the
		// switch, and otherwise false with nothing done.
		if (whichType != Global.CODEC_H264 || !(Global.isMstar6a801Decoder || Global.isKonkaTVReceiver))
			return false;
		runOnUiThread(new Runnable() {
			public void run() {
				onSettingStart();
				startActivity(new Intent(Receiver.this, MstarActivity.class));
			}
		});
		return true;
	}
}
