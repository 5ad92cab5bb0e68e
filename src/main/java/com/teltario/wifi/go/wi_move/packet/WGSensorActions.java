/*
 * Reads four counted names after the header, always in the order up, down, left, right, through
 * ReadWString on the inherited input stream. Each direction takes 4 + 512 bytes, so the payload is
 * 2064 bytes.
 */
package com.teltario.wifi.go.wi_move.packet;

import com.teltario.wifi.go.main.packet.WGPktHeader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * The PC's action names for the four tilt directions (16898): the 16-byte header, then up, down,
 * left and right, each an int count and 256 UTF-16LE slots.
 */
public class WGSensorActions extends WGPktHeader {
	public static final int iActionSize = 256;

	public int iActionUpLen;
	public char[] wszActionUp = new char[iActionSize];
	public int iActionDownLen;
	public char[] wszActionDown = new char[iActionSize];
	public int iActionLeftLen;
	public char[] wszActionLeft = new char[iActionSize];
	public int iActionRightLen;
	public char[] wszActionRight = new char[iActionSize];

	public void Deserialize(byte[] data)
	{
		super.Deserialize(data);
		// A short or failed read ends quietly: the directions not yet reached keep their old
		// counts and chars.
		try {
			inArray = new ByteArrayInputStream(data, iHeaderSize, data.length - iHeaderSize);
			in = new DataInputStream(inArray);
			iActionUpLen = ReadWString(wszActionUp);
			iActionDownLen = ReadWString(wszActionDown);
			iActionLeftLen = ReadWString(wszActionLeft);
			iActionRightLen = ReadWString(wszActionRight);
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads a count and iActionSize slots into wsz; returns the count clamped to the slots.
	 */
	private int ReadWString(char[] wsz) throws java.io.IOException
	{
		// 1000 becomes 256 and a negative count becomes 0, so the count never passes the array.
		int iLen = Math.max(0, Math.min(swapInt(in.readInt()), iActionSize));
		// Every slot is consumed whatever the count, so the next direction starts at its fixed
		// offset.
		for (int i = 0; i < iActionSize; i++)
			wsz[i] = swapChar(in.readChar());
		return iLen;
	}
}
