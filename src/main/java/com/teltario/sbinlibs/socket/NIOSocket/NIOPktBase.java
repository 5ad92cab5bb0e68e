/*
 * Subclasses override serialize and Deserialize and use the transient stream fields as scratch.
 * The base versions return an empty array and do nothing.
 */
package com.teltario.sbinlibs.socket.NIOSocket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Base of the packets: stream fields for subclasses and byte swaps, since the wire is little-endian
 * while Data*Stream is big-endian.
 */
public class NIOPktBase {

	protected transient ByteArrayOutputStream outArray;
	protected transient DataOutputStream out;
	protected transient byte[] data;
	protected transient ByteArrayInputStream inArray;
	protected transient DataInputStream in;

	public byte[] serialize() {
		return new byte[0];
	}

	public void Deserialize(byte[] bytes) {
	}

	/**
	 * Example: 0x00000010 becomes 0x10000000, so writeInt then emits 10 00 00 00, the
	 * little-endian order.
	 */
	public static int swapInt(int iValue) {
		return Integer.reverseBytes(iValue);
	}

	public static short swapShort(short nValue) {
		return Short.reverseBytes(nValue);
	}

	public static char swapChar(char cValue) {
		return Character.reverseBytes(cValue);
	}
}
