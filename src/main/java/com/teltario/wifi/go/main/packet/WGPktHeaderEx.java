/*
 * Writes and reads the alternate 16-byte header used by the cloud packets. It stands beside
 * WGPktHeader rather than under it, and its subclasses append their bodies after it in the same
 * way.
 */
package com.teltario.wifi.go.main.packet;

import com.teltario.sbinlibs.socket.NIOSocket.NIOPktBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The 16-byte header of the media, cloud and file ports, little-endian: [0-1] iCmdID, [2-3] unused,
 * [4-7] iResult1, [8-11] iResult2, [12-15] reserved. The command sits where WGPktHeader keeps
 * nCmdID, so both read the same replies alike.
 */
public class WGPktHeaderEx extends NIOPktBase {
	public static final int iHeaderSize = 16;

	public int iCmdID;
	public int iResult1;
	public int iResult2;

	public byte[] serialize()
	{
		try {
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			// Only the low 16 bits of iCmdID are written, so the command must stay within 0..65535
			// to survive a round trip.
			out.writeShort(swapShort((short) iCmdID));
			out.writeShort(0);
			out.writeInt(swapInt(iResult1));
			out.writeInt(swapInt(iResult2));
			// The last four header bytes are always zero, and Deserialize does not read them.
			out.writeInt(0);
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
		try {
			inArray = new ByteArrayInputStream(data);
			in = new DataInputStream(inArray);
			// Masking with 0xFFFF reads the short as unsigned, so a command of 40000 comes back as
			// 40000 rather than -25536.
			iCmdID = swapShort(in.readShort()) & 0xFFFF;
			in.readShort();
			iResult1 = swapInt(in.readInt());
			iResult2 = swapInt(in.readInt());
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
