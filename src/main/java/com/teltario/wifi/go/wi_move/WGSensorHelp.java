package com.teltario.wifi.go.wi_move;

import android.app.Activity;

/**
 * Its behaviour comes with the issue on sensors and microphone. Registers the phone's sensors
 * (flags indexed by Sensor.TYPE_*) and streams their readings to the PC's sensor port; the reading
 * format is not in the code, so for now the calls do nothing.
 */
public class WGSensorHelp {
	private static WGSensorHelp m_Instance = null;
	private Activity m_Activity = null;

	public static synchronized WGSensorHelp getInstance()
	{
		if (m_Instance == null)
			m_Instance = new WGSensorHelp();
		return m_Instance;
	}

	public void setActivity(Activity activity) { m_Activity = activity; }

	public void RegisterSensor(byte[] pbtSensorStatus) {}

	public void UnregisterAllSensor() {}
}
