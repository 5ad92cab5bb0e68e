/*
 * Packs a device's identity into a header plus three counted UTF-16 strings, and reads it back the
 * same way. WriteWString and ReadWString are the shared codec that WGPktPWInfo also uses. Each
 * string takes 4 + 64*2 = 132 bytes, so a packet is 16 + 3*132 = 412 bytes. copy goes through
 * serialize and Deserialize, so the copy gets fresh char arrays instead of sharing the source's.
 */
package com.teltario.wifi.go.main.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A device's info (PC 16641, phone 513, discovery replies): the header, whose ucReserve carries
 * [0] function support, [1] OS version, [2] minor / [3] major version, [4] board model and
 * [5] extended screen, then name, IP and MAC, each an int count and iStringSize UTF-16LE slots.
 */
public class WGPktDevInfo extends WGPktHeader {
	public static final int iStringSize = 64;

	public char[] wszDevName = new char[iStringSize];
	public int iDevNameLen;
	public char[] wszIP = new char[iStringSize];
	public int iIPLen;
	public char[] wszMac = new char[iStringSize];
	public int iMacLen;

	public void copy(WGPktDevInfo m_DevInfo)
	{
		// Round-trips through bytes, so header and strings are copied; any string longer than
		// iStringSize chars comes out cut to 64.
		Deserialize(m_DevInfo.serialize());
	}

	/**
	 * The same device: the same MAC where both have one, else the same name.
	 */
	public boolean IsTheSame(WGPktDevInfo m_DevInfo)
	{
		// The MAC decides when both sides have one, and it is compared ignoring case. A device
		// without a MAC falls back to an exact, case-sensitive name match.
		if (iMacLen > 0 && m_DevInfo.iMacLen > 0)
			return String.valueOf(wszMac, 0, iMacLen).equalsIgnoreCase(String.valueOf(m_DevInfo.wszMac, 0, m_DevInfo.iMacLen));
		return String.valueOf(wszDevName, 0, iDevNameLen).equals(String.valueOf(m_DevInfo.wszDevName, 0, m_DevInfo.iDevNameLen));
	}

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			WriteWString(out, wszDevName, iDevNameLen, iStringSize);
			WriteWString(out, wszIP, iIPLen, iStringSize);
			WriteWString(out, wszMac, iMacLen, iStringSize);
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
			wszDevName = new char[iStringSize];
			iDevNameLen = ReadWString(in, wszDevName);
			wszIP = new char[iStringSize];
			iIPLen = ReadWString(in, wszIP);
			wszMac = new char[iStringSize];
			iMacLen = ReadWString(in, wszMac);
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes a count and iSize UTF-16LE slots; the count is clamped to the array and the slots.
	 */
	static void WriteWString(DataOutputStream out, char[] wsz, int iLen, int iSize) throws IOException
	{
		// iLen is bounded by the array and by iSize and floored at 0. An iLen of 70 with a 64-slot
		// array gives 64, and a negative iLen gives 0, so the count never claims more chars than
		// are written.
		int iCount = Math.max(0, Math.min(iLen, Math.min(wsz.length, iSize)));
		out.writeInt(swapInt(iCount));
		// Pads to iSize slots whatever the array size, so a short array (for example one from
		// toCharArray) still yields the fixed layout.
		for (int i = 0; i < iSize; i++)
			out.writeShort(swapChar(i < iCount ? wsz[i] : 0));
	}

	/**
	 * Reads what WriteWString wrote into wsz and returns the count.
	 */
	static int ReadWString(DataInputStream in, char[] wsz) throws IOException
	{
		// The count is clamped to wsz, but all wsz.length slots are read. wsz must therefore be
		// iStringSize long, or the next string's count is read from the wrong offset.
		int iLen = Math.max(0, Math.min(swapInt(in.readInt()), wsz.length));
		for (int i = 0; i < wsz.length; i++)
			wsz[i] = swapChar(in.readChar());
		return iLen;
	}
}
