/*
 * Puts the job's GUID after the generic header so every file packet can be matched to its job.
 * Each subclass calls this class's serialize or Deserialize first and then handles its own fields
 * from iHeaderFileSize on.
 */
package com.teltario.wifi.go.wi_file.packet;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Common header of the file packets: the 16-byte WGPktHeaderEx (iCmdID at offset 0, where
 * WGPktHeader keeps nCmdID), then the job's GUID as a count and 64 UTF-16 slots.
 * Commands of a file job (iResult1 of an answer: 0 OK, else refused or failed):
 * - the PC pushes a job (the receiving sockets take these): 17921 job, 17924 list, 17922 file
 *   info, 17923 data, 17925 end; the phone answers 1537 job, 1540 list, 1538 file info, 1539 data
 *   (WGPktFileDataResp); the end has no answer.
 * - the phone sends a job (WGFileSenderCtrl): 1542 job, 1545 list, 1543 file info, 1544 data,
 *   1546 end (iResult1 1: stopped, the half file is dropped); the PC answers 17926 job, 17929
 *   list, 17927 file info, 17928 data (WGPktFileDataResp), kept apart from 17921..17925.
 */
public class WGPktHeaderFile extends WGPktHeaderEx {
	/**
	 * 64 slots hold the 36-char UUID strings that WGFileSenderCtrl uses.
	 */
	public static final int MAX_GUID = 64;
	/**
	 * The base header, 4 bytes for the count and 128 bytes of UTF-16 slots; every subclass's own
	 * fields begin at this offset.
	 */
	public static final int iHeaderFileSize = iHeaderSize + 4 + MAX_GUID * 2;

	public int iGUIDLen;
	public char[] wszGUID;

	public WGPktHeaderFile()
	{
		iGUIDLen = 0;
		wszGUID = new char[MAX_GUID];
	}

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			// Ints and chars go through swapInt and swapChar, matching the little-endian layout of
			// the other fields even though DataOutputStream writes big-endian.
			out.writeInt(swapInt(iGUIDLen));
			for(int i=0; i<MAX_GUID; i++) {
				// Unused slots are written as 0, which keeps the header at its fixed size.
				if(i<iGUIDLen)
					out.writeShort(swapChar(wszGUID[i]));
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

	/**
	 * Reads the header, then the GUID. A shorter packet (a bare 16-byte header such as 20224) keeps
	 * the GUID unchanged; null data changes nothing.
	 */
	public void Deserialize(byte[] data)
	{
		super.Deserialize(data);
		try {
			// Reading starts after the base header, which super has already read from the same
			// array.
			inArray = new ByteArrayInputStream(data, iHeaderSize, data.length - iHeaderSize);
			in = new DataInputStream(inArray);
			iGUIDLen = swapInt(in.readInt());
			// All MAX_GUID slots are read, so the stream ends exactly at iHeaderFileSize.
			for(int i=0; i<MAX_GUID; i++) {
				if(i<iGUIDLen)
					wszGUID[i] = swapChar(in.readChar());
				else
					in.readChar();
			}
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
