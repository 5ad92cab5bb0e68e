/*
 * Converts a playlist to and from bytes: three ints, then the name through WGPktMediaInfo's string
 * helpers. With the 16-byte header, serialize writes 16 + 12 + 524 = 552 bytes.
 */
package com.teltario.wifi.go.wi_media.packet;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A playlist (17729-17731, one per message; echoed with 1313-1315 to get its media): the 16-byte
 * header, then iMediaType (1 music, 2 video, 3 photo), iTotal, iCurrent and the name (an int count
 * and 260 UTF-16LE slots).
 */
public class WGPktPlaylistInfo extends WGPktHeaderEx {
	public int iMediaType;
	public int iTotal;
	public int iCurrent;
	public char[] wszName = new char[WGPktMediaInfo.MAX_PATH];
	public int iNameLen;

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			out.writeInt(swapInt(iMediaType));
			out.writeInt(swapInt(iTotal));
			out.writeInt(swapInt(iCurrent));
			WGPktMediaInfo.WriteWString(out, wszName, iNameLen);
			out.flush();
			out.close();
			outArray.close();
			data = outArray.toByteArray();
		} catch (Exception e) {
			// null when any write throws.
			return null;
		}
		return data;
	}

	public void Deserialize(byte[] data)
	{
		super.Deserialize(data);
		try {
			inArray = new ByteArrayInputStream(data, iHeaderSize, data.length - iHeaderSize);
			in = new DataInputStream(inArray);
			iMediaType = swapInt(in.readInt());
			iTotal = swapInt(in.readInt());
			iCurrent = swapInt(in.readInt());
			// ReadWString clamps the name count to 260; data that ends early leaves the name as it
			// was.
			iNameLen = WGPktMediaInfo.ReadWString(in, wszName);
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
