package com.teltario.wifi.go.wi_file.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A file job (17921 from the PC): the file header, then the number of files in the job. Its
 * other fields come with the issue on file transfer.
 */
public class WGPktFileJobInfo extends WGPktHeaderFile {

	public int lAllFileNum;

	public WGPktFileJobInfo()
	{
		lAllFileNum = 0;
	}

	/**
	 * Copies by a serialize/Deserialize round trip.
	 */
	public void copy(WGPktFileJobInfo m_FileJobInfo)
	{
		byte[] pbFileJobInfo = m_FileJobInfo.serialize();
		Deserialize(pbFileJobInfo);
	}

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			out.writeInt(swapInt(lAllFileNum));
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
			lAllFileNum = swapInt(in.readInt());
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
