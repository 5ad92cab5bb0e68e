package com.teltario.wifi.go.wi_move;

import android.app.Activity;

/**
 * Its behaviour comes with the issue on sensors and microphone. Records the phone's microphone
 * (AudioRecord with the given rate, channels and encoding) and streams it to the PC's sensor port;
 * the stream format is not in the code, so for now the calls do nothing.
 */
public class WGMicHelp {
	private static WGMicHelp m_Instance = null;
	private Activity m_Activity = null;

	public static synchronized WGMicHelp getInstance()
	{
		if (m_Instance == null)
			m_Instance = new WGMicHelp();
		return m_Instance;
	}

	public void setActivity(Activity activity) { m_Activity = activity; }

	public void StartRecord(int iSampleRate, int iChannelConfig, int iAudioFormat, int iReserve) {}

	/**
	 * Safe to call when nothing is recording.
	 */
	public void StopRecord() {}
}
