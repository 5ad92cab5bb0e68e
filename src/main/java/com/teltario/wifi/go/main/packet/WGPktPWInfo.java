/*
 * Carries a password as a header plus one counted UTF-16 string, using WGPktDevInfo's codec. The
 * packet is 16 + 4 + 128 = 148 bytes.
 */
package com.teltario.wifi.go.main.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The password request (259): the header, then iPasswordLen and wszPassword in iPasswordSize
 * UTF-16LE slots.
 */
public class WGPktPWInfo extends WGPktHeader {
	public static final int iPasswordSize = 64;

	public char[] wszPassword = new char[iPasswordSize];
	public int iPasswordLen;

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			// A password longer than 64 chars is cut to 64 by WriteWString's clamp.
			WGPktDevInfo.WriteWString(out, wszPassword, iPasswordLen, iPasswordSize);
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
			// A fresh 64-char array keeps ReadWString reading exactly the 64 slots on the wire,
			// even if a caller had put a shorter array here.
			wszPassword = new char[iPasswordSize];
			iPasswordLen = WGPktDevInfo.ReadWString(in, wszPassword);
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
