/*
 * Converts one media item to and from bytes, and holds the string helpers used by every text field
 * in these media packets. WriteWString and ReadWString always move 4 + 2 x 260 = 524 bytes,
 * whatever the text's length. serialize and Deserialize walk the fields in the same order and must
 * stay matched.
 */
package com.teltario.wifi.go.wi_media.packet;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One media item (a WGPktMediaList entry; 1316 play, 17704 playable flag): the 16-byte header, then
 * name and GUID (each an int count and 260 UTF-16LE slots), iSelLayer, three WGMediaLayer and
 * ucReserve ([0] nonzero = not playable). iPlaying (1 = now playing) is kept on the phone only.
 */
public class WGPktMediaInfo extends WGPktHeaderEx {
	public static final int MAX_PATH = 260;
	/**
	 * With the 16-byte header this is 16, plus 1048 for name and GUID, plus 4, plus the three
	 * layers, plus 4 reserve bytes.
	 */
	public static final int iMediaInfoSize = iHeaderSize + 2 * (4 + 2 * MAX_PATH) + 4 + 3 * WGMediaLayer.iMediaLayerSize + 4;

	public char[] wszName = new char[MAX_PATH];
	public int iNameLen;
	public char[] wszGUID = new char[MAX_PATH];
	public int iGUIDLen;
	public int iSelLayer;
	public WGMediaLayer[] p_MediaLayer = new WGMediaLayer[3];
	public byte[] ucReserve = new byte[4];
	/**
	 * Not serialized; MediaListView sets it.
	 */
	public int iPlaying;

	public WGPktMediaInfo()
	{
		// Created here so that Deserialize can fill each layer in place.
		for (int i = 0; i < p_MediaLayer.length; i++)
			p_MediaLayer[i] = new WGMediaLayer();
	}

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			WriteWString(out, wszName, iNameLen);
			WriteWString(out, wszGUID, iGUIDLen);
			out.writeInt(swapInt(iSelLayer));
			for (int i = 0; i < p_MediaLayer.length; i++)
				out.write(p_MediaLayer[i].serialize());
			out.write(ucReserve, 0, 4);
			out.flush();
			out.close();
			outArray.close();
			data = outArray.toByteArray();
		} catch (Exception e) {
			// null when any write throws.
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
			iNameLen = ReadWString(in, wszName);
			iGUIDLen = ReadWString(in, wszGUID);
			iSelLayer = swapInt(in.readInt());
			byte[] ucLayer = new byte[WGMediaLayer.iMediaLayerSize];
			for (int i = 0; i < p_MediaLayer.length; i++) {
				in.readFully(ucLayer);
				p_MediaLayer[i].Deserialize(ucLayer);
			}
			// Data that ends early throws before this point, and the swallowed throw leaves the
			// remaining fields as they were.
			in.readFully(ucReserve, 0, 4);
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes a count and MAX_PATH UTF-16LE slots; the count is clamped to the array and the slots.
	 */
	static void WriteWString(DataOutputStream out, char[] wsz, int iLen) throws IOException
	{
		// Example: iLen 300 gives 260, -5 gives 0, and 10 with a 260-char array gives 10.
		int iCount = Math.max(0, Math.min(iLen, Math.min(wsz.length, MAX_PATH)));
		out.writeInt(swapInt(iCount));
		// Slots past the count are written as 0, which keeps the size fixed.
		for (int i = 0; i < MAX_PATH; i++)
			out.writeShort(swapChar(i < iCount ? wsz[i] : 0));
	}

	/**
	 * Reads what WriteWString wrote into wsz and returns the count, clamped to wsz.
	 */
	static int ReadWString(DataInputStream in, char[] wsz) throws IOException
	{
		// A count above wsz.length is cut to it, and a negative count becomes 0.
		int iLen = Math.max(0, Math.min(swapInt(in.readInt()), wsz.length));
		// All 260 slots are always read, so the next field starts in the right place; slots past
		// wsz.length are dropped.
		for (int i = 0; i < MAX_PATH; i++) {
			char c = swapChar(in.readChar());
			if (i < wsz.length)
				wsz[i] = c;
		}
		return iLen;
	}
}
