/*
 * Builds and parses the PC's function-status packet by letting WGPktHeader write or read the first
 * 16 bytes and then appending a fixed body. Every packet is 16 + 4 + 4 + 16 = 40 bytes long.
 */
package com.teltario.wifi.go.main.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The PC's answer to a function request (16642): the header (iResult = function id, ucReserve[0] =
 * refusal code), then iPortBase, iMaxClients and one seat byte per client (0 = free) in
 * iSeatSize slots.
 */
public class WGFuncStatus extends WGPktHeader {
	public static final int iSeatSize = 16;

	public int iPortBase;
	public int iMaxClients;
	public byte[] ucSeats = new byte[iSeatSize];

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			out.writeInt(swapInt(iPortBase));
			out.writeInt(swapInt(iMaxClients));
			// Always writes exactly iSeatSize bytes, so ucSeats needs at least that many entries;
			// if it has fewer, the write throws and serialize returns null.
			out.write(ucSeats, 0, iSeatSize);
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
			// Starts right after the header that super.Deserialize already parsed. On a short
			// packet the reads stop at the first missing field, and the fields not reached keep
			// their earlier values.
			inArray = new ByteArrayInputStream(data, iHeaderSize, data.length - iHeaderSize);
			in = new DataInputStream(inArray);
			iPortBase = swapInt(in.readInt());
			iMaxClients = swapInt(in.readInt());
			in.readFully(ucSeats, 0, iSeatSize);
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
