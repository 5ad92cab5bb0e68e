/*
 * Defines the common 16-byte control header that each WGPkt subclass writes first in serialize and
 * skips by iHeaderSize in Deserialize. Subclasses call super.serialize first and then rebuild
 * outArray, out and data with their body appended.
 */
package com.teltario.wifi.go.main.packet;

import android.util.Log;

import com.teltario.sbinlibs.socket.NIOSocket.NIOPktBase;
import com.teltario.wifi.go.main.globalVariable.globalVariable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The 16-byte header of every control packet, little-endian: [0-1] nCmdID, [2-3] nDataLen,
 * [4-7] iResult, [8-15] ucReserve. Derived packets append their body after it.
 */
public class WGPktHeader extends NIOPktBase {
	public static final int iHeaderSize = 16;

	public short nCmdID;
	public short nDataLen;
	public int iResult;
	public byte[] ucReserve = new byte[8];

	public byte[] serialize()
	{
		try {
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			// DataOutputStream writes big-endian, so each field is byte-swapped first to come out
			// in the little-endian layout given above.
			out.writeShort(swapShort(nCmdID));
			out.writeShort(swapShort(nDataLen));
			out.writeInt(swapInt(iResult));
			// Always writes 8 bytes, so ucReserve must keep at least 8 entries.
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
		try {
			// Reads from the start of data; body bytes after the header are left for subclasses,
			// which start at iHeaderSize.
			inArray = new ByteArrayInputStream(data);
			in = new DataInputStream(inArray);
			nCmdID = swapShort(in.readShort());
			nDataLen = swapShort(in.readShort());
			iResult = swapInt(in.readInt());
			in.readFully(ucReserve, 0, 8);
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}

	public void LogPkt()
	{
		Log.d(globalVariable.getInstance().GetLogTag(), "[WGPktHeader.java] Cmd: " + nCmdID + " DataLen: " + nDataLen + " Result: " + iResult);
	}
}
