/*
 * Converts a sensor-count message (a sensor type and a count) to and from a packet made of the
 * WGPktHeader bytes followed by an 8-byte body. serialize appends both ints, each passed through
 * swapInt, after the header bytes. Deserialize splits off iHeaderSize bytes for the header and
 * reads the two ints from the rest in the same order. copy clones another instance through that
 * byte round trip.
 */
package com.teltario.wifi.go.main.packet;

import android.util.Log;

import com.teltario.wifi.go.main.globalVariable.globalVariable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGPktSensorNumber extends WGPktHeader {
	protected String strLog = "";
	public static final int iSensorNumberSize = 24;

	public int iSensorsType;
	public int iSensorsNumber;
	
	public WGPktSensorNumber()
	{
		// The body is two 4-byte ints, 8 bytes in all.
		nDataLen = 8;
		iSensorsType = 0;
		iSensorsNumber = 0;
	}

	public void copy(WGPktSensorNumber m_SensorNumber)
	{
		// If serialize fails and returns null, Deserialize throws inside its try block and this
		// object is left unchanged.
		Deserialize(m_SensorNumber.serialize());
	}
	
	public byte[] serialize()
	{	
		try {
			byte[] ucBuf = super.serialize();
			
			byte[] ucHeader = new byte[ucBuf.length];
			System.arraycopy(ucBuf, 0, ucHeader, 0, ucHeader.length);

			outArray = new ByteArrayOutputStream();
	        out = new DataOutputStream(outArray);
	        out.writeInt(swapInt(iSensorsType));
	        out.writeInt(swapInt(iSensorsNumber));     
	        out.flush();
	        out.close();
	        outArray.close();
	        
	        byte[] ucBody = outArray.toByteArray();
	        
	        data = new byte[ucHeader.length + ucBody.length];
			System.arraycopy(ucHeader, 0, data, 0, ucHeader.length);
			System.arraycopy(ucBody, 0, data, ucHeader.length, ucBody.length);
	    
		} catch (Exception e) {
			// A failed write returns null instead of header-only or partial bytes.
			return null;
		}
		return data;
	}

	public void Deserialize(byte[] data)
	{
        try {
        	byte[] ucHeader = new byte[iHeaderSize];
			System.arraycopy(data, 0, ucHeader, 0, ucHeader.length);
			super.Deserialize(ucHeader);

			byte[] ucBody = new byte[data.length - iHeaderSize];
			System.arraycopy(data, iHeaderSize, ucBody, 0, ucBody.length);

			inArray = new ByteArrayInputStream(ucBody);
	        in = new DataInputStream(inArray);	        
	        // The order must match serialize: type first, then count. Trailing body bytes are
	        // ignored. A body under 8 bytes throws and the exception is swallowed, possibly after
	        // the type was already updated.
	        iSensorsType = swapInt(in.readInt());
	        iSensorsNumber = swapInt(in.readInt());
	        
	        in.close();
			inArray.close();
	        
        } catch (Exception e) {
        }
	}
		
	public void LogPkt()
	{
		super.LogPkt();
		
		strLog 	= "";
		strLog	+= "SensorType: " + Integer.toHexString(iSensorsType) + "\n";
		// Both values are logged in hex, so a count of 12 shows as c.
		strLog 	+= "SensorNumber: " + Integer.toHexString(iSensorsNumber) + "\n";
		Log.d(globalVariable.getInstance().GetLogTag(), "[WGPktSensorNumber.java] Sensor Number :"+strLog);
	}

}
