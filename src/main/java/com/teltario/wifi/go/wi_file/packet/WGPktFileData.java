/*
 * Lays out one data chunk after the common file header and reads it back. serialize writes the
 * header bytes from super and then appends its own fields. Deserialize lets super read the header
 * and GUID, then starts at iHeaderFileSize.
 */
package com.teltario.wifi.go.wi_file.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A chunk of the current file of a job (17923 from the PC, 1544 from the phone), routed by its
 * GUID: the file header, then llOffset (64-bit, where the chunk starts in the file), iDataLen and
 * iDataLen bytes in pbtData (at most MAX_DATA). Every file is sent as one chunk at least, an
 * empty one too.
 */
public class WGPktFileData extends WGPktHeaderFile {
	public static final int MAX_DATA = 32768;

	public long llOffset;
	public int iDataLen;
	public byte[] pbtData;

	public WGPktFileData()
	{
		llOffset = 0;
		iDataLen = 0;
		pbtData = new byte[0];
	}

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			// Long.reverseBytes makes the big-endian DataOutputStream write the offset
			// little-endian, like the ints.
			out.writeLong(Long.reverseBytes(llOffset));
			out.writeInt(swapInt(iDataLen));
			// Only iDataLen bytes are written, so a packet is iHeaderFileSize + 12 + iDataLen
			// bytes long.
			out.write(pbtData, 0, iDataLen);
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
			inArray = new ByteArrayInputStream(data, iHeaderFileSize, data.length - iHeaderFileSize);
			in = new DataInputStream(inArray);
			llOffset = Long.reverseBytes(in.readLong());
			iDataLen = swapInt(in.readInt());
			// The buffer is sized from the packet's own count before readFully fills it.
			pbtData = new byte[iDataLen];
			in.readFully(pbtData);
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
