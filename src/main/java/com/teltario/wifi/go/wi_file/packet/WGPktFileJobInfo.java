/*
 * Carries a job's totals and root folder in a fixed-length layout. WGFileSenderCtrl fills one per
 * queued job. WGFileReceiver answers the PC's job by setting iCmdID and iResult1 on the received
 * packet and sending it back.
 */
package com.teltario.wifi.go.wi_file.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A file job (17921 from the PC, 1542 from the phone; answers 1537 and 17926): the file header,
 * then the number of files, their total size (64-bit), the destination (128 the PC, else a cloud
 * ID) and the sender's root folder as a count and MAX_PATH UTF-16 slots. The receiver keeps each
 * file at its path below that root, in a sub-folder named as the root's last part (none for an
 * empty root).
 */
public class WGPktFileJobInfo extends WGPktHeaderFile {

	public int lAllFileNum;
	/**
	 * The sum of all the job's file sizes. The receiver's progress divides by it, and a value of 0
	 * makes progress report 10000 at once.
	 */
	public long llTotalSize;
	public int iDest;
	public int iRootDirLen;
	public char[] wszRootDir;

	public WGPktFileJobInfo()
	{
		lAllFileNum = 0;
		llTotalSize = 0;
		iDest = 0;
		iRootDirLen = 0;
		// Sized by WGPktFileInfo.MAX_PATH, the same slot count the serializers use for the root.
		wszRootDir = new char[WGPktFileInfo.MAX_PATH];
	}

	/**
	 * Copies by a serialize/Deserialize round trip.
	 */
	public void copy(WGPktFileJobInfo m_FileJobInfo)
	{
		// This class's fields and the GUID are read back into this object's own arrays, so the two
		// objects do not share buffers afterwards.
		Deserialize(m_FileJobInfo.serialize());
	}

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			out.writeInt(swapInt(lAllFileNum));
			out.writeLong(Long.reverseBytes(llTotalSize));
			out.writeInt(swapInt(iDest));
			// The root's length follows the count, total size and destination, 16 bytes after the
			// file header.
			out.writeInt(swapInt(iRootDirLen));
			for(int i=0; i<WGPktFileInfo.MAX_PATH; i++) {
				if(i<iRootDirLen)
					out.writeShort(swapChar(wszRootDir[i]));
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
			lAllFileNum = swapInt(in.readInt());
			llTotalSize = Long.reverseBytes(in.readLong());
			iDest = swapInt(in.readInt());
			iRootDirLen = swapInt(in.readInt());
			// All slots are read, but only the first iRootDirLen are kept.
			for(int i=0; i<WGPktFileInfo.MAX_PATH; i++) {
				if(i<iRootDirLen)
					wszRootDir[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
