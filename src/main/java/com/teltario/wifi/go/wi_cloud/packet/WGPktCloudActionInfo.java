/*
 * Serialises a cloud action as a header followed by fixed-size fields, so every packet has the
 * same length whatever its strings hold: 16 + 4 + 4 + 512 + 4 + 4 + 512 + 4 + 520 + 8 = 1588
 * bytes. Deserialize reads back the same layout and fills the existing char arrays in place.
 */
package com.teltario.wifi.go.wi_cloud.packet;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A cloud action (2306..2314): the 16-byte header, then the source cloud and item, the target
 * cloud (or cloud bitmask for sync) and item, a title and 8 reserve bytes ([0] = sync backup).
 * IDs take 256 UTF-16 slots, the title MAX_PATH, each after its count.
 */
public class WGPktCloudActionInfo extends WGPktHeaderEx {
	public static final int MAX_ID = 256;
	public static final int MAX_PATH = 260;

	public int iSrcCloudID;
	public int iSrcItemIDLen;
	public char[] wszSrcItemID;
	public int iTargetCloudID;
	public int iTargetItemIDLen;
	public char[] wszTargetItemID;
	public int iTitleLen;
	public char[] wszTitle;
	public byte[] ucReserve = new byte[8];

	public WGPktCloudActionInfo()
	{
		// Full-size buffers by default, so Deserialize can store up to the maximum count in each
		// field.
		wszSrcItemID = new char[MAX_ID];
		wszTargetItemID = new char[MAX_ID];
		wszTitle = new char[MAX_PATH];
	}

	/**
	 * Callers may replace the char arrays by exact-length ones: only the first count chars are
	 * read, and the slots after them are written as zero.
	 */
	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			out.writeInt(swapInt(iSrcCloudID));
			out.writeInt(swapInt(iSrcItemIDLen));
			// Writes the first iSrcItemIDLen chars and zero-fills the rest; a count of 3 gives 3
			// chars and 253 zero slots, 512 bytes in all.
			for(int i=0; i<MAX_ID; i++) {
				if(i<iSrcItemIDLen)
					out.writeShort(swapChar(wszSrcItemID[i]));
				else
					out.writeShort(0);
			}
			out.writeInt(swapInt(iTargetCloudID));
			out.writeInt(swapInt(iTargetItemIDLen));
			for(int i=0; i<MAX_ID; i++) {
				if(i<iTargetItemIDLen)
					out.writeShort(swapChar(wszTargetItemID[i]));
				else
					out.writeShort(0);
			}
			out.writeInt(swapInt(iTitleLen));
			for(int i=0; i<MAX_PATH; i++) {
				if(i<iTitleLen)
					out.writeShort(swapChar(wszTitle[i]));
				else
					out.writeShort(0);
			}
			// This ucReserve belongs to the body and comes after the title; it needs at least 8
			// entries.
			out.write(ucReserve, 0, 8);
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
			iSrcCloudID = swapInt(in.readInt());
			iSrcItemIDLen = swapInt(in.readInt());
			// Every slot is consumed even past the count, so the next field starts at its fixed
			// offset. Slots past the count keep the array's older contents.
			for(int i=0; i<MAX_ID; i++) {
				if(i<iSrcItemIDLen)
					wszSrcItemID[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			iTargetCloudID = swapInt(in.readInt());
			iTargetItemIDLen = swapInt(in.readInt());
			for(int i=0; i<MAX_ID; i++) {
				if(i<iTargetItemIDLen)
					wszTargetItemID[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			iTitleLen = swapInt(in.readInt());
			// The title count is read after all 256 target slots, wherever the target ID ended.
			for(int i=0; i<MAX_PATH; i++) {
				if(i<iTitleLen)
					wszTitle[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			in.readFully(ucReserve, 0, 8);
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
