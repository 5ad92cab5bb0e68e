/*
 * Serializes typed text after the common header, with a length set by the text: "hi" gives 16 + 4
 * + 2*2 = 24 bytes.
 */
package com.teltario.wifi.go.wi_keyboard_mouse.packet;

import com.teltario.wifi.go.main.packet.WGPktHeader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Text to type on the PC (1794): the 16-byte header, then iMsgLen as a little-endian int and
 * iMsgLen UTF-16LE chars of pn_TextMessage (no fixed slots: the text has no set limit).
 */
public class WGTextMessage extends WGPktHeader {
	public int iMsgLen;
	public char[] pn_TextMessage;

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			out.writeInt(swapInt(iMsgLen));
			// One UTF-16 unit is written per char, so a character outside the basic plane is two
			// chars of pn_TextMessage and counts as two in iMsgLen.
			for (int i = 0; i < iMsgLen; i++)
				out.writeShort(swapChar(pn_TextMessage[i]));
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
