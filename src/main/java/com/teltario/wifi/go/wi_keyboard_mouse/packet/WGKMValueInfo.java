/*
 * Serializes a two-value command as a fixed 24-byte packet: the header bytes from super, followed
 * by the two values.
 */
package com.teltario.wifi.go.wi_keyboard_mouse.packet;

import com.teltario.wifi.go.main.packet.WGPktHeader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * A keyboard/mouse command: the 16-byte header, then iValue1 and iValue2 as little-endian ints,
 * whose meaning depends on nCmdID (key code, button and action, x/y offset, region, wheel or zoom).
 */
public class WGKMValueInfo extends WGPktHeader {
	public int iValue1;
	public int iValue2;

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			// Both values go through swapInt like the other packets' ints. A write failure returns
			// null instead of throwing.
			out.writeInt(swapInt(iValue1));
			out.writeInt(swapInt(iValue2));
			out.flush();
			out.close();
			outArray.close();
			data = outArray.toByteArray();
		} catch (Exception e) {
			return null;
		}
		return data;
	}
}
