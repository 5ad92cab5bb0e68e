/*
 * Reads one page of media items, each cut from the stream as a fixed block of iMediaInfoSize bytes
 * and handed to WGPktMediaInfo.Deserialize.
 */
package com.teltario.wifi.go.wi_media.packet;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * One page of a playlist's media (17705-17707): the 16-byte header, then iThisIndex, iThisNum and
 * iTotalNum, then iThisNum whole WGPktMediaInfo (iMediaInfoSize bytes each, header included).
 */
public class WGPktMediaList extends WGPktHeaderEx {
	public int iThisIndex;
	public int iThisNum;
	public int iTotalNum;
	public WGPktMediaInfo[] mediaList = new WGPktMediaInfo[0];

	public void Deserialize(byte[] data)
	{
		super.Deserialize(data);
		try {
			inArray = new ByteArrayInputStream(data, iHeaderSize, data.length - iHeaderSize);
			in = new DataInputStream(inArray);
			iThisIndex = swapInt(in.readInt());
			iThisNum = swapInt(in.readInt());
			iTotalNum = swapInt(in.readInt());
			// A negative count throws here, and mediaList keeps its old value.
			mediaList = new WGPktMediaInfo[iThisNum];
			byte[] ucItem = new byte[WGPktMediaInfo.iMediaInfoSize];
			for (int i = 0; i < iThisNum; i++) {
				// If the data ends early, the entries not yet reached stay null.
				in.readFully(ucItem);
				mediaList[i] = new WGPktMediaInfo();
				mediaList[i].Deserialize(ucItem);
			}
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
