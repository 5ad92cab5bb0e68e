/*
 * Packs up to MAX_NUM file descriptions into one packet and unpacks them. Each entry is a complete
 * WGPktFileInfo packet with its own header. serialize therefore just concatenates the entries'
 * bytes, and Deserialize cuts the body into iFileInfoSize pieces and deserializes each one
 * separately.
 */
package com.teltario.wifi.go.wi_file.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A list of the files of a job (17924 from the PC, 1545 from the phone; answers 1540 and 17929,
 * whose entries' iResult1 is 1 where the receiver has that file already): the file header,
 * iThisNum, then iThisNum whole WGPktFileInfo packets of iFileInfoSize bytes each, MAX_NUM at
 * most. Each entry carries the job's GUID.
 */
public class WGPktFileList extends WGPktHeaderFile {

	/**
	 * WGFileSenderCtrl splits longer jobs into several lists of this size.
	 */
	public static final int MAX_NUM = 64;

	public int iThisNum;
	public WGPktFileInfo[] fileList;

	public WGPktFileList()
	{
		iThisNum = 0;
		fileList = new WGPktFileInfo[0];
	}

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			out.writeInt(swapInt(iThisNum));
			for(int i=0; i<iThisNum; i++)
				out.write(fileList[i].serialize());
			out.flush();
			out.close();
			outArray.close();
			data = outArray.toByteArray();
		} catch (Exception e) {
			return null;
		}
		return data;
	}

	/**
	 * Entries that the data runs out before stay null.
	 */
	public void Deserialize(byte[] data)
	{
		super.Deserialize(data);
		try {
			inArray = new ByteArrayInputStream(data, iHeaderFileSize, data.length - iHeaderFileSize);
			in = new DataInputStream(inArray);
			iThisNum = swapInt(in.readInt());
			// The array is sized by the count the packet claims. ProcCheckFileExist skips any slot
			// left null.
			fileList = new WGPktFileInfo[iThisNum];
			for(int i=0; i<iThisNum; i++) {
				// Each entry takes exactly iFileInfoSize bytes, so 64 entries make a body of 4 +
				// 64 * iFileInfoSize bytes.
				byte[] ucEntry = new byte[WGPktFileInfo.iFileInfoSize];
				in.readFully(ucEntry);
				fileList[i] = new WGPktFileInfo();
				fileList[i].Deserialize(ucEntry);
			}
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
