package com.telverel.receiver;

import android.app.Activity;
import android.graphics.Matrix;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Base of the remote-desktop receiver screen (MyReceiverActivity): panel, zoom, modifier keys and
 * the receiver's callbacks. For now it opens an empty screen and reaches no native code; its
 * behaviour (showing the PC screen) comes with the issue on remote desktop.
 */
public class Receiver extends Activity implements MOPCallback {

	public static MOPPanel panel = null;
	public static int ASUSCount = 0;

	// bitmap -> canvas, and the panel offset
	public Matrix zoomMatrix = new Matrix();
	public Matrix canvasMatrix = new Matrix();
	public String receiverName = "";

	public boolean winHoverFlag = false;
	public boolean ctrlHoverFlag = false;
	public boolean shiftHoverFlag = false;
	public boolean altHoverFlag = false;

	// The sender's input type from onLogin (Global.POIN_*)
	private int iInputType = Global.POIN_UNKNOWN;

	/**
	 * The first IPv4 address of this device that is not loopback, or null without a network.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> ifs = NetworkInterface.getNetworkInterfaces();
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

	public void initReceiver(int viewW, int viewH, int defaultResolutionProgress) {
	}

	public void connectSenderByIP(String strIP) {
	}

	public void onPointer1_Down() {
	}

	public void onAllPointer_UP() {
	}

	public void hideKeyboard() {
	}

	public void showKeyboard() {
	}

	public void hideExtendDeskButton() {
	}

	public void showExtendDeskButton() {
	}

	public void exDeskButtonHover() {
	}

	public void exDeskButtonHoverCancle() {
	}

	// Hooks for the subclass, fired by the receiver's own controls
	public void switchScreen() {
	}

	public void onVideoQualityChange(int progress) {
	}

	public void onAnnounceWidthHeightChange(int progress, int width, int height) {
	}

	/**
	 * mes 0 normal, 10 out of memory.
	 */
	public void onBeforeDestroy(int mes) {
	}

	protected void ForceFreeResource() {
	}

	/**
	 * Called before the receiver starts its own settings screen.
	 */
	public void onSettingStart() {
	}

	@Override
	public boolean onLogin(int intputType, int osType, int appType,
			int nPrimaryKey, int Sender_SDK) {
		iInputType = intputType;
		return true;
	}

	@Override
	public void onLogout(int nPrimaryKey) {
	}

	@Override
	public void onStartPlayImage(int nWidth, int nHeight, int whichType, int Sender_SDK) {
	}

	@Override
	public void onStopPlayImage(int nPrimaryKey) {
	}

	@Override
	public void onReceiverReady() {
	}

	@Override
	public void onReceiverInitFail() {
	}

	@Override
	public boolean resetResolution(int width, int height, int whichType) {
		return false;
	}
}
