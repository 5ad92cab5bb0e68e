/*
 * Packs and unpacks a camera command that follows the shared WGPktHeader part. serialize writes
 * the header bytes, then three ints and the full block of name slots. Deserialize lets the header
 * read its own part, then reads the same layout from iHeaderSize on. Each value passes through
 * swapInt or swapChar, because DataOutputStream and DataInputStream are big-endian.
 */
package com.teltario.wifi.go.wi_move.packet;

import com.teltario.wifi.go.main.packet.WGPktHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A camera command from the PC on the sensor port, little-endian: the 16-byte header (nCmdID
 * 17411 take a picture, 17412 video), then int iAction (video: 1 start, 0 stop; a picture
 * ignores it), int iAutoFocus (1 focus first), int iFileNameLen and iFileNameSize UTF-16LE slots:
 * the file's name in the camera folder (none: the phone names it by the time).
 */
public class WGPktPhoneCtrlInfo extends WGPktHeader {
	public static final int iFileNameSize = 260;

	public int iAction;
	public int iAutoFocus;
	public int iFileNameLen;
	public char[] wszFileName = new char[iFileNameSize];

	/**
	 * The output is always header + 12 + 520 bytes; with the 16-byte header that is 548 bytes.
	 */
	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			out.writeInt(swapInt(iAction));
			out.writeInt(swapInt(iAutoFocus));
			out.writeInt(swapInt(iFileNameLen));
			// Slots at or past iFileNameLen go out as 0, so leftover chars from an earlier name
			// never leave; a count of 0 or less sends an all-zero block.
			for (int i = 0; i < iFileNameSize; i++)
				out.writeChar(swapChar(i < iFileNameLen ? wszFileName[i] : 0));
			out.flush();
			out.close();
			outArray.close();
			data = outArray.toByteArray();
		} catch (Exception e) {
			// Any stream failure gives null, never a partial packet.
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
			iAction = swapInt(in.readInt());
			iAutoFocus = swapInt(in.readInt());
			// Clamped to 0..iFileNameSize: 300 becomes 260 and -5 becomes 0.
			iFileNameLen = Math.max(0, Math.min(swapInt(in.readInt()), iFileNameSize));
			// All 260 slots are read whatever the count; a short buffer stops here silently and
			// keeps the rest of the old contents.
			for (int i = 0; i < iFileNameSize; i++)
				wszFileName[i] = swapChar(in.readChar());
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
