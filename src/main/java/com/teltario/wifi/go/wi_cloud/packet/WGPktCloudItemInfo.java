/*
 * One instance round-trips one listed item: the header, three ints, then three counted fixed-size
 * strings, for 16 + 12 + 4 + 512 + 4 + 520 + 4 + 128 = 1200 bytes. CloudItemAdapter and
 * CloudItemListView read wszTitle and wszType only up to their counts. They toggle iSelected on
 * the same instance that was deserialized.
 */
package com.teltario.wifi.go.wi_cloud.packet;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One item of a cloud folder (18690, one packet per item; 18699 carries the backup path in
 * wszID): the 16-byte header, iCloudID, iTotalNum, iCurIndex (0-based), then the ID (256 slots),
 * title (MAX_PATH) and type ("folder" or a MIME type, 64 slots), each after its count.
 * iSelected is the list's tick and is not sent.
 */
public class WGPktCloudItemInfo extends WGPktHeaderEx {
	public static final int MAX_ID = 256;
	public static final int MAX_PATH = 260;
	public static final int MAX_TYPE = 64;

	public int iCloudID;
	public int iTotalNum;
	public int iCurIndex;
	public int iIDLen;
	public char[] wszID;
	public int iTitleLen;
	public char[] wszTitle;
	public int iTypeLen;
	public char[] wszType;
	/**
	 * Neither serialize nor Deserialize touches this field, so a freshly parsed item starts
	 * unticked.
	 */
	public int iSelected = 0;

	public WGPktCloudItemInfo()
	{
		wszID = new char[MAX_ID];
		wszTitle = new char[MAX_PATH];
		wszType = new char[MAX_TYPE];
	}

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			out.writeInt(swapInt(iCloudID));
			out.writeInt(swapInt(iTotalNum));
			out.writeInt(swapInt(iCurIndex));
			out.writeInt(swapInt(iIDLen));
			// Zero-fills the slots past iIDLen so each string field keeps its fixed width.
			for(int i=0; i<MAX_ID; i++) {
				if(i<iIDLen)
					out.writeShort(swapChar(wszID[i]));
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
			out.writeInt(swapInt(iTypeLen));
			for(int i=0; i<MAX_TYPE; i++) {
				if(i<iTypeLen)
					out.writeShort(swapChar(wszType[i]));
				else
					out.writeShort(0);
			}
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
			// Starts after the header parsed by WGPktHeaderEx; the body fields follow in the order
			// serialize writes them.
			inArray = new ByteArrayInputStream(data, iHeaderSize, data.length - iHeaderSize);
			in = new DataInputStream(inArray);
			iCloudID = swapInt(in.readInt());
			iTotalNum = swapInt(in.readInt());
			iCurIndex = swapInt(in.readInt());
			iIDLen = swapInt(in.readInt());
			// Reads every slot whatever the count, so the title count lands at its fixed offset;
			// stale chars past the count stay in the array.
			for(int i=0; i<MAX_ID; i++) {
				if(i<iIDLen)
					wszID[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			iTitleLen = swapInt(in.readInt());
			for(int i=0; i<MAX_PATH; i++) {
				if(i<iTitleLen)
					wszTitle[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			// The type count is read after all 260 title slots, wherever the title ended.
			iTypeLen = swapInt(in.readInt());
			for(int i=0; i<MAX_TYPE; i++) {
				if(i<iTypeLen)
					wszType[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
