package com.telverel.receiver;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import com.telverel.util.MstarJNIWrapper;

/**
 * Takes over the receiver's callback and context while shown, then returns them to the Receiver
 * ones on destroy, unless a newer MstarActivity holds them.
 */
public class MstarActivity extends Activity implements MOPCallback {
	SurfaceView surfaceview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mstarlayout);
		super.onCreate(savedInstanceState);
		Log.v(Global.szLog, "==========MstarActivity onCreate=======");
		surfaceview = (SurfaceView) this.findViewById(R.id.MstarPanel);
		Global.MstarContext = MstarActivity.this;
		Global.MstarMOPCallback = this;
		// Stored in Global first so stopMstarActivity can clear and restore the same slots.
		Global.receiver.setMirrorOpCallback(Global.MstarMOPCallback);
		Global.receiver.setMirrorOpContext(Global.MstarContext);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDestroy() {
		stopMstarActivity();
		super.onDestroy();
	}

	@Override
	public void onStartPlayImage(int nWidth, int nHeight,int whichType, int Sender_SDK) {
	}

	@Override
	public void onStopPlayImage(int nPrimaryKey) {
		finish();
	}

	@Override
	public void onReceiverReady() {
	}

	@Override
	public void onReceiverInitFail() {
	}

	@Override
	public boolean onLogin(int inputType, int osType, int appType,
			int nPrimaryKey, int Sender_SDK) {
		return true;
	}

	@Override
	public void onLogout(int nPrimaryKey) {
		finish();
	}

	@Override
	public boolean resetResolution(int width, int height, int comType) {
		// Any codec other than H.264 closes this screen. The result is always false.
		if (Global.CODEC_H264 != comType) {
			finish();
		}
		return false;
	}

	/**
	 * The surface is closed first, then, unless a newer MstarActivity has taken them over, the
	 * receiver is pointed back at ReceiverMOPCallback and ReceiverContext.
	 */
	private void stopMstarActivity() {
		MstarJNIWrapper.closeTVSurface();
		if (Global.MstarContext == this) {
			Global.MstarContext = null;
			Global.MstarMOPCallback = null;
			Global.receiver.setMirrorOpCallback(Global.ReceiverMOPCallback);
			Global.receiver.setMirrorOpContext(Global.ReceiverContext);
		}
	}

}
