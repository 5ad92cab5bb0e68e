/*
 * Converts a renderer to and from bytes as two fixed texts, through WGPktMediaInfo's string
 * helpers. With the header this is 16 + 2 x 524 = 1064 bytes. cbxRender matches renderers on the
 * UDN read here.
 */
package com.teltario.wifi.go.wi_media.packet;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A renderer (17681 found, 17682 gone; sent back with 1298 to select it): the 16-byte header, then
 * its name and UDN (the UPnP device id), each an int count and 260 UTF-16LE slots.
 */
public class WGPktRenderInfo extends WGPktHeaderEx {
	public char[] wszName = new char[WGPktMediaInfo.MAX_PATH];
	public int iNameLen;
	public char[] wszUDN = new char[WGPktMediaInfo.MAX_PATH];
	public int iUDNLen;

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			WGPktMediaInfo.WriteWString(out, wszName, iNameLen);
			// Written after the name, the same order Deserialize reads in.
			WGPktMediaInfo.WriteWString(out, wszUDN, iUDNLen);
			out.flush();
			out.close();
			outArray.close();
			data = outArray.toByteArray();
		} catch (Exception e) {
			return null;
		}
		return data;
	}

	public void Deserialize(byte[] data)
	{
		super.Deserialize(data);
		try {
			inArray = new ByteArrayInputStream(data, iHeaderSize, data.length - iHeaderSize);
			in = new DataInputStream(inArray);
			iNameLen = WGPktMediaInfo.ReadWString(in, wszName);
			// Data that ends early leaves the UDN as it was.
			iUDNLen = WGPktMediaInfo.ReadWString(in, wszUDN);
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
