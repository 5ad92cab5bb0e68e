/*
 * Converts one sensor reading (a type code plus name, value, unit and level strings) to and from a
 * fixed-size byte packet that follows the WGPktHeader bytes. serialize writes the header bytes,
 * then the type, then each string as a length followed by exactly 256 two-byte slots padded with
 * zeros. Deserialize splits off iHeaderSize bytes for the header and reads that same layout back.
 * copy clones another instance by feeding its serialize output into Deserialize, and IsTheSame
 * matches two readings by name alone. The stream and data fields used along the way are inherited,
 * and each call replaces them.
 */
package com.teltario.wifi.go.main.packet;

import android.util.Log;

import com.teltario.wifi.go.main.globalVariable.globalVariable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;

public class WGPktSensorInfo extends WGPktHeader implements Serializable{
	private static final long serialVersionUID = -7060210544600464481L;
	protected String strLog = "";

	public static final int iSensorInfoSize = 2084;

	public int iSensorsType;
	public int iSensorsName;
	public char[] wszSensorsName;
	public int iSensorsValue;
	public char[] wszSensorsValue;
	public int iSensorsUnit;
	public char[] wszSensorsUnit;
	public int iSensorsLevel;
	public char[] wszSensorsLevel;
	
	public WGPktSensorInfo()
	{
		// Body length is five 4-byte ints (the type plus four length fields) and four 256-char
		// strings at 2 bytes per char: 20 + 2048 = 2068, the number of bytes serialize writes
		// after the header.
		nDataLen = 2068;
		iSensorsType = 0;
		iSensorsName = 0;
		// Each buffer holds at most 256 chars; the matching int field, not a terminator, says how
		// many of them are in use.
		wszSensorsName = new char[256];
		for(int i=0; i<256; i++)
			wszSensorsName[i] = '\0';
		
		iSensorsValue = 0;
		wszSensorsValue = new char[256];
		for(int i=0; i<256; i++) 
			wszSensorsValue[i] = '\0';
		
		iSensorsUnit = 0;
		wszSensorsUnit = new char[256];
		for(int i=0; i<256; i++) 
			wszSensorsUnit[i] = '\0';
		
		iSensorsLevel = 0;
		wszSensorsLevel = new char[256];
		for(int i=0; i<256; i++)
			wszSensorsLevel[i] = '\0';
	}

	public void copy(WGPktSensorInfo m_SensorInfo)
	{
		// Copies through a full byte round trip; Deserialize leaves this object's chars past each
		// new length as they were.
		Deserialize(m_SensorInfo.serialize());
	}
	public boolean IsTheSame(WGPktSensorInfo m_SensorInfo)
	{
		boolean bIsTheSame = true;
		
		// Only the names are compared, using just the first iSensorsName chars of each; a length
		// outside 0..256 makes String.valueOf throw.
		String strNameThis = String.valueOf(wszSensorsName, 0, iSensorsName);
		String strName = String.valueOf(m_SensorInfo.wszSensorsName, 0, m_SensorInfo.iSensorsName);
		if(strNameThis.compareTo(strName)!=0)
			bIsTheSame = false;

		return bIsTheSame;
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
	        out.writeInt(swapInt(iSensorsName));
	        // Always emits 256 slots: the first iSensorsName chars, then zero shorts. A name
	        // "Temp" with length 4 gives 4 chars and 252 zeros, so each string section is 4 + 512
	        // = 516 bytes whatever the length. A length over 256 still stops at slot 256.
	        for(int i=0; i<256; i++) {
	        	if(i<iSensorsName) 
	        		out.writeShort(swapChar(wszSensorsName[i]));
	        	else 
	        		out.writeShort((short) 0x0000);
	        }
	        out.writeInt(swapInt(iSensorsValue));
	        for(int i=0; i<256; i++) {
	        	if(i<iSensorsValue)
	        		out.writeShort(swapChar(wszSensorsValue[i]));
	        	else 
	        		out.writeShort((short) 0x0000);
	        }
	        out.writeInt(swapInt(iSensorsUnit));
	        for(int i=0; i<256; i++) {
	        	if(i<iSensorsUnit) 
	        		out.writeShort(swapChar(wszSensorsUnit[i]));
	        	else 
	        		out.writeShort((short) 0x0000);
	        }
	        out.writeInt(swapInt(iSensorsLevel));
	        for(int i=0; i<256; i++) {
	        	if(i<iSensorsLevel) 
	        		out.writeShort(swapChar(wszSensorsLevel[i]));
	        	else 
	        		out.writeShort((short) 0x0000);
	        }	        
	        out.flush();
	        out.close();
	        outArray.close();
	        
	        byte[] ucBody = outArray.toByteArray();
	        
	        // The packet is also kept in the inherited data field before being returned.
	        data = new byte[ucHeader.length + ucBody.length];
			System.arraycopy(ucHeader, 0, data, 0, ucHeader.length);
			System.arraycopy(ucBody, 0, data, ucHeader.length, ucBody.length);
	    
		} catch (Exception e) {
			// Any stream failure yields null rather than a partial packet.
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

			// Everything after the header is treated as body. A buffer shorter than iHeaderSize
			// throws in the copy above and is swallowed below, so no fields change.
			byte[] ucBody = new byte[data.length - iHeaderSize];
			System.arraycopy(data, iHeaderSize, ucBody, 0, ucBody.length);
			
			inArray = new ByteArrayInputStream(ucBody);
	        in = new DataInputStream(inArray);	        
	        iSensorsType = swapInt(in.readInt());
	        iSensorsName = swapInt(in.readInt());
	        // Slots past the length are still read and discarded so the stream stays aligned with
	        // the next int. Array entries beyond the length keep their earlier contents.
	        for(int i=0; i<256; i++) {
	        	if(i<iSensorsName)
	        		wszSensorsName[i] = swapChar(in.readChar());
	        	else 
	        		in.readChar();
	        }
	        
	        iSensorsValue = swapInt(in.readInt());
	        for(int i=0; i<256; i++) {
	        	if(i<iSensorsValue)
	        		wszSensorsValue[i] = swapChar(in.readChar());
	        	else 
	        		in.readChar();
	        }
	        
	        iSensorsUnit = swapInt(in.readInt());
	        for(int i=0; i<256; i++) {
	        	if(i<iSensorsUnit)
	        		wszSensorsUnit[i] = swapChar(in.readChar());
	        	else 
	        		in.readChar();
	        }
	        
	        iSensorsLevel = swapInt(in.readInt());
	        for(int i=0; i<256; i++) {
	        	if(i<iSensorsLevel) 
	        		wszSensorsLevel[i] = swapChar(in.readChar());
	        	else 
	        		in.readChar();
	        }
	        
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
		strLog	+= "\n";
		// String.valueOf on the whole array prints all 256 slots, including the padding and any
		// leftover chars beyond the length.
		strLog 	+= "Name: (" + iSensorsName + ")" + String.valueOf(wszSensorsName) + "\n";
		strLog 	+= "Value: (" + iSensorsValue + ")" + String.valueOf(wszSensorsValue) + "\n";
		strLog 	+= "Unit: (" + iSensorsUnit + ")" + String.valueOf(wszSensorsUnit) + "\n";
		strLog 	+= "Level: (" + iSensorsLevel + ")" + String.valueOf(wszSensorsLevel) + "\n";
		Log.d(globalVariable.getInstance().GetLogTag(), "[WGPktSensorInfo.java] Sensor Info :"+strLog);
	}

}
