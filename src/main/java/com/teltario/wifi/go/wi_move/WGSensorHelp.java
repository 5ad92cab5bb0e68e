/*
 * Feeds the chosen sensors to the PC. RegisterSensor picks them from the flag array and registers
 * this object with SensorManager. SensorManager then calls onSensorChanged for each reading, which
 * builds and sends one packet. UnregisterAllSensor drops every registration.
 */
package com.teltario.wifi.go.wi_move;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.socket.WGSktCollection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Registers the phone's sensors that the flags name (index = Sensor.TYPE_*, 1 registers it) and,
 * while they are registered, streams each reading to the PC's sensor port
 * (WGSktCollection.iSensorPort). A reading is a WGPktHeader, little-endian: nCmdID 769 (0x301),
 * nDataLen = 4 x the value count, iResult = the sensor's Sensor.TYPE_*, ucReserve[0] = the value
 * count; then the values as 32-bit IEEE floats (SensorEvent.values, e.g. x, y, z).
 */
public class WGSensorHelp implements SensorEventListener {
	public static final int CMD_SENSOR_READING = 769;

	private static WGSensorHelp m_Instance = null;
	private Activity m_Activity = null;
	private SensorManager m_SensorManager = null;

	public static synchronized WGSensorHelp getInstance()
	{
		if (m_Instance == null)
			m_Instance = new WGSensorHelp();
		return m_Instance;
	}

	public void setActivity(Activity activity) { m_Activity = activity; }

	/**
	 * Registers each sensor whose flag is 1 and that the phone has; replaces any earlier set.
	 */
	public void RegisterSensor(byte[] pbtSensorStatus)
	{
		// Earlier registrations are dropped first, so only the new set stays.
		UnregisterAllSensor();
		// setActivity must have been called first.
		m_SensorManager = (SensorManager) m_Activity.getSystemService(Context.SENSOR_SERVICE);
		for (int iType = 0; iType < pbtSensorStatus.length; iType++) {
			Sensor sensor = m_SensorManager.getDefaultSensor(iType);
			// Registered at the SENSOR_DELAY_GAME rate; any flag value other than 1 leaves the
			// sensor off.
			if (pbtSensorStatus[iType] == 1 && sensor != null)
				m_SensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Safe to call when nothing is registered.
	 */
	public void UnregisterAllSensor()
	{
		if (m_SensorManager != null)
			m_SensorManager.unregisterListener(this);
		m_SensorManager = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		int iCount = event.values.length;
		WGPktHeader m_Header = new WGPktHeader();
		m_Header.nCmdID = CMD_SENSOR_READING;
		// Example: an accelerometer's x, y and z give 12 bytes and a count of 3.
		m_Header.nDataLen = (short) (4 * iCount);
		m_Header.iResult = event.sensor.getType();
		m_Header.ucReserve[0] = (byte) iCount;
		// Sized exactly, so array() below holds the whole packet with no spare bytes.
		ByteBuffer buf = ByteBuffer.allocate(WGPktHeader.iHeaderSize + 4 * iCount).order(ByteOrder.LITTLE_ENDIAN);
		buf.put(m_Header.serialize());
		for (float fValue : event.values)
			buf.putFloat(fValue);
		WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iSensorPort, buf.capacity(), buf.array());
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int iAccuracy) {}
}
