package com.teltario.wifi.go.wi_file.packet;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Common header of the file packets: the 16-byte WGPktHeaderEx (iCmdID at offset 0, where
 * WGPktHeader keeps nCmdID), then the job's GUID as a count and 64 UTF-16 slots.
 */
public class WGPktHeaderFile extends WGPktHeaderEx {
	public static final int MAX_GUID = 64;
	public static final int iHeaderFileSize = iHeaderSize + 4 + MAX_GUID * 2;

	public int iGUIDLen;
	public char[] wszGUID;

	public WGPktHeaderFile()
	{
		iGUIDLen = 0;
		wszGUID = new char[MAX_GUID];
	}

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			out.writeInt(swapInt(iGUIDLen));
			for(int i=0; i<MAX_GUID; i++) {
				if(i<iGUIDLen)
					out.writeShort(swapChar(wszGUID[i]));
				else
					out.writeShort(0);
			}
			out.flush();
			out.close();
			outArray.close();
			data = outArray.toByteArray();
		} catch (Exception e) {
			return null;
		}
		return data;
	}

	/**
	 * Reads the header, then the GUID. A shorter packet (a bare 16-byte header such as 20224) keeps
	 * the GUID unchanged; null data changes nothing.
	 */
	public void Deserialize(byte[] data)
	{
		super.Deserialize(data);
		try {
			inArray = new ByteArrayInputStream(data, iHeaderSize, data.length - iHeaderSize);
			in = new DataInputStream(inArray);
			iGUIDLen = swapInt(in.readInt());
			for(int i=0; i<MAX_GUID; i++) {
				if(i<iGUIDLen)
					wszGUID[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
