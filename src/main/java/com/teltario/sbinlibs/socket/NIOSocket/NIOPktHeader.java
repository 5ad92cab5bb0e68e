/*
 * serialize swaps the length and writes it through a DataOutputStream, which yields 4
 * little-endian bytes; Deserialize reads them back and swaps again.
 */
package com.teltario.sbinlibs.socket.NIOSocket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Frame header in front of every TCP payload: iHeaderSize = 4 bytes, iDataLen (the payload length
 * in bytes, header not counted) as a little-endian int32.
 */
public class NIOPktHeader extends NIOPktBase {

	public static final int iHeaderSize = 4;

	public int iDataLen = 0;

	@Override
	public byte[] serialize() {
		try {
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			// Example: iDataLen 300 (0x12C) is written as 2C 01 00 00.
			out.writeInt(swapInt(iDataLen));
			out.flush();
			out.close();
			data = outArray.toByteArray();
			return data;
		} catch (Exception e) {
			// Returns null on failure instead of throwing.
			return null;
		}
	}

	@Override
	public void Deserialize(byte[] bytes) {
		try {
			inArray = new ByteArrayInputStream(bytes);
			in = new DataInputStream(inArray);
			// Fewer than 4 bytes end in the empty catch, which leaves iDataLen unchanged.
			iDataLen = swapInt(in.readInt());
			in.close();
		} catch (Exception e) {
		}
	}
}
