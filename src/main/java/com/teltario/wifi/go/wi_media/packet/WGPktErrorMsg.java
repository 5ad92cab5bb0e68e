/*
 * Reads an error text from the PC after the header's own Deserialize has run.
 */
package com.teltario.wifi.go.wi_media.packet;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * An error text from the PC (17712): the 16-byte header, then an int count and 260 UTF-16LE slots.
 */
public class WGPktErrorMsg extends WGPktHeaderEx {
	public char[] wszMsg = new char[WGPktMediaInfo.MAX_PATH];
	public int iMsgLen;

	public void Deserialize(byte[] data)
	{
		super.Deserialize(data);
		try {
			// The stream starts right after the header; data that is too short throws, the throw
			// is swallowed, and the text fields stay as they were.
			inArray = new ByteArrayInputStream(data, iHeaderSize, data.length - iHeaderSize);
			in = new DataInputStream(inArray);
			iMsgLen = WGPktMediaInfo.ReadWString(in, wszMsg);
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
