/*
 * Adds one int after the file header. serialize appends it to the header bytes and Deserialize
 * reads it at iHeaderFileSize, so every answer is iHeaderFileSize + 4 bytes.
 */
package com.teltario.wifi.go.wi_file.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The answer to a chunk (1539 from the phone, 17928 from the PC): the file header, then lProgress,
 * the job's progress by bytes in hundredths of a percent (10000 = the whole job stored).
 */
public class WGPktFileDataResp extends WGPktHeaderFile {

	public int lProgress;

	public WGPktFileDataResp()
	{
		lProgress = 0;
	}

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			// The value comes from WGFileReceiver.Progress, e.g. 2500 when a quarter of the job's
			// bytes are stored.
			out.writeInt(swapInt(lProgress));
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
			// A packet too short for the int leaves lProgress as it was, because the exception is
			// swallowed.
			lProgress = swapInt(in.readInt());
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
