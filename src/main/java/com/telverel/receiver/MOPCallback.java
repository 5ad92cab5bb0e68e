/*
 * Events a receiver host handles: sender login and logout, image playback start and stop, receiver
 * readiness or init failure, and resolution resets.
 */
package com.telverel.receiver;


public interface MOPCallback {

	public boolean onLogin(int inputType, int osType, int appType,
			int nPrimaryKey, int Sender_SDK);

	public void onLogout(int nPrimaryKey);

	public void onStartPlayImage(int nWidth, int nHeight, int whichType, int Sender_SDK);

	public void onStopPlayImage(int nPrimaryKey);

	public void onReceiverReady();

	public void onReceiverInitFail();

	public boolean resetResolution(int width, int height,int whichType);

}
