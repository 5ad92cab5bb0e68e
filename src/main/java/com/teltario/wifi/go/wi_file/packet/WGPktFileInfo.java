package com.teltario.wifi.go.wi_file.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One file of a job (17922 from the PC, and the entries of WGPktFileList): the file header, then
 * the file's path as a count and MAX_PATH UTF-16 slots. On the sending side the path is the local
 * one. Its other fields come with the issue on file transfer.
 */
public class WGPktFileInfo extends WGPktHeaderFile {
	public static final int MAX_PATH = 260;
	public static final int iFileInfoSize = iHeaderFileSize + 4 + MAX_PATH * 2;

	public int iFilePathLen;
	public char[] wszFilePath;

	public WGPktFileInfo()
	{
		iFilePathLen = 0;
		wszFilePath = new char[MAX_PATH];
	}

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			out.writeInt(swapInt(iFilePathLen));
			for(int i=0; i<MAX_PATH; i++) {
				if(i<iFilePathLen)
					out.writeShort(swapChar(wszFilePath[i]));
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
			inArray = new ByteArrayInputStream(data, iHeaderFileSize, data.length - iHeaderFileSize);
			in = new DataInputStream(inArray);
			iFilePathLen = swapInt(in.readInt());
			for(int i=0; i<MAX_PATH; i++) {
				if(i<iFilePathLen)
					wszFilePath[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
