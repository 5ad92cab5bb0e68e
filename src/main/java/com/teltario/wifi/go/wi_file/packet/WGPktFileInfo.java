/*
 * Writes and reads one file's description at a fixed length, iFileInfoSize, whatever the path's
 * length. That fixed length lets WGPktFileList cut its entries apart by size alone.
 */
package com.teltario.wifi.go.wi_file.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One file of a job (17922 from the PC, 1543 from the phone; answers 1538 and 17927; and the
 * entries of WGPktFileList): the file header, then the file's path as a count and MAX_PATH UTF-16
 * slots, its index in the job and its size (64-bit). The path is the sender's own, below the
 * job's root folder.
 */
public class WGPktFileInfo extends WGPktHeaderFile {
	public static final int MAX_PATH = 260;
	/**
	 * The file header, then 4 bytes for the count, 520 for the path slots, 4 for the index and 8
	 * for the size: iHeaderFileSize + 536.
	 */
	public static final int iFileInfoSize = iHeaderFileSize + 4 + MAX_PATH * 2 + 4 + 8;

	public int iFilePathLen;
	public char[] wszFilePath;
	public int iFileIndex;
	public long llFileSize;

	public WGPktFileInfo()
	{
		iFilePathLen = 0;
		// The path buffer always holds MAX_PATH chars, the wire slot count, so Deserialize can
		// fill it in place.
		wszFilePath = new char[MAX_PATH];
		iFileIndex = 0;
		llFileSize = 0;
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
				// Slots past the path's length are written as 0, so the packet size never depends
				// on the path.
				if(i<iFilePathLen)
					out.writeShort(swapChar(wszFilePath[i]));
				else
					out.writeShort(0);
			}
			out.writeInt(swapInt(iFileIndex));
			out.writeLong(Long.reverseBytes(llFileSize));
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
			// All MAX_PATH slots are read even for a shorter path, so the index and size after
			// them sit at fixed offsets.
			for(int i=0; i<MAX_PATH; i++) {
				if(i<iFilePathLen)
					wszFilePath[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			iFileIndex = swapInt(in.readInt());
			// Long.reverseBytes undoes the little-endian order of the 64-bit size.
			llFileSize = Long.reverseBytes(in.readLong());
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
