/*
 * Encodes one cloud account as a fixed 656-byte record with no header of its own. That lets
 * WGPktCloudDevList place entries back to back and cut them apart by iCloudDevInfoSize.
 */
package com.teltario.wifi.go.wi_cloud.packet;

import com.teltario.sbinlibs.socket.NIOSocket.NIOPktBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One cloud account of the PC, an entry of WGPktCloudDevList: iID (1..), iStatus (1 = logged
 * in), the name (64 slots) and the root folder's ID (256 slots), each after its count.
 */
public class WGPktCloudDevInfo extends NIOPktBase {
	public static final int MAX_NAME = 64;
	public static final int MAX_ID = 256;
	/**
	 * Must match what serialize writes: 4 + 4 + 4 + 64*2 + 4 + 256*2 = 656 bytes. If a field
	 * changes, this sum must change with it, or the list reader falls out of step.
	 */
	public static final int iCloudDevInfoSize = 4 + 4 + 4 + MAX_NAME * 2 + 4 + MAX_ID * 2;

	public int iID;
	public int iStatus;
	public int iNameLen;
	public char[] wszName;
	public int iRootIDLen;
	public char[] wszRootID;

	public WGPktCloudDevInfo()
	{
		wszName = new char[MAX_NAME];
		wszRootID = new char[MAX_ID];
	}

	@Override
	public byte[] serialize()
	{
		try {
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.writeInt(swapInt(iID));
			out.writeInt(swapInt(iStatus));
			out.writeInt(swapInt(iNameLen));
			// Zero-fills the slots past iNameLen so the record is always 656 bytes.
			for(int i=0; i<MAX_NAME; i++) {
				if(i<iNameLen)
					out.writeShort(swapChar(wszName[i]));
				else
					out.writeShort(0);
			}
			out.writeInt(swapInt(iRootIDLen));
			for(int i=0; i<MAX_ID; i++) {
				if(i<iRootIDLen)
					out.writeShort(swapChar(wszRootID[i]));
				else
					out.writeShort(0);
			}
			out.flush();
			out.close();
			outArray.close();
			// Unlike the header-based packets, the bytes are returned directly and data is not
			// set.
			return outArray.toByteArray();
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public void Deserialize(byte[] bytes)
	{
		try {
			inArray = new ByteArrayInputStream(bytes);
			in = new DataInputStream(inArray);
			iID = swapInt(in.readInt());
			iStatus = swapInt(in.readInt());
			iNameLen = swapInt(in.readInt());
			// All 64 name slots are read whatever the count, so iRootIDLen is read from its fixed
			// offset.
			for(int i=0; i<MAX_NAME; i++) {
				if(i<iNameLen)
					wszName[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			iRootIDLen = swapInt(in.readInt());
			for(int i=0; i<MAX_ID; i++) {
				if(i<iRootIDLen)
					wszRootID[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
