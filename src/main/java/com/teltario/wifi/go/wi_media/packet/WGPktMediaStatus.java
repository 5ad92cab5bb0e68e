/*
 * Converts the player state to and from bytes. serialize and Deserialize walk the same fields in
 * the same order: the five texts go through WGPktMediaInfo's string helpers and the volume through
 * WGPktVolumeStatus.
 */
package com.teltario.wifi.go.wi_media.packet;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The player's state (17703; sent with 1319 seek, 1320/1321 volume, 1322 loop/shuffle): the 16-byte
 * header (iResult2 bit 8 = seekable), then iMediaMode (1 play, 2 pause, 4 busy), iMediaSetting
 * (bit0 loop, bit1 shuffle), then name, track position, duration ("HH:MM:SS"), playlist name and
 * GUID, each an int count and 260 UTF-16LE slots, then m_VolumeStatus (8 bytes).
 */
public class WGPktMediaStatus extends WGPktHeaderEx {
	public int iMediaMode;
	public int iMediaSetting;
	public char[] wszName = new char[WGPktMediaInfo.MAX_PATH];
	public int iNameLen;
	public char[] wszCurrentTrackPos = new char[WGPktMediaInfo.MAX_PATH];
	public int iCurrentTrackPosLen;
	public char[] wszTotalTrackPos = new char[WGPktMediaInfo.MAX_PATH];
	public int iTotalTrackPosLen;
	public char[] wszPlaylistName = new char[WGPktMediaInfo.MAX_PATH];
	public int iPlaylistNameLen;
	public char[] wszGUID = new char[WGPktMediaInfo.MAX_PATH];
	public int iGUIDLen;
	public WGPktVolumeStatus m_VolumeStatus = new WGPktVolumeStatus();

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			// With the 16-byte header the whole packet is 16 + 8 + 5 x 524 + 8 = 2652 bytes.
			out.write(ucHeader);
			// Both ints go through swapInt, as do the other ints in these packets.
			out.writeInt(swapInt(iMediaMode));
			out.writeInt(swapInt(iMediaSetting));
			WGPktMediaInfo.WriteWString(out, wszName, iNameLen);
			WGPktMediaInfo.WriteWString(out, wszCurrentTrackPos, iCurrentTrackPosLen);
			WGPktMediaInfo.WriteWString(out, wszTotalTrackPos, iTotalTrackPosLen);
			WGPktMediaInfo.WriteWString(out, wszPlaylistName, iPlaylistNameLen);
			WGPktMediaInfo.WriteWString(out, wszGUID, iGUIDLen);
			// Appended as WGPktVolumeStatus serializes it; Deserialize reads back exactly
			// iVolumeStatusSize bytes.
			out.write(m_VolumeStatus.serialize());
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
			iMediaMode = swapInt(in.readInt());
			iMediaSetting = swapInt(in.readInt());
			iNameLen = WGPktMediaInfo.ReadWString(in, wszName);
			iCurrentTrackPosLen = WGPktMediaInfo.ReadWString(in, wszCurrentTrackPos);
			iTotalTrackPosLen = WGPktMediaInfo.ReadWString(in, wszTotalTrackPos);
			iPlaylistNameLen = WGPktMediaInfo.ReadWString(in, wszPlaylistName);
			iGUIDLen = WGPktMediaInfo.ReadWString(in, wszGUID);
			// If the data ends before these bytes, the swallowed throw leaves the volume as it
			// was.
			byte[] ucVolume = new byte[WGPktVolumeStatus.iVolumeStatusSize];
			in.readFully(ucVolume);
			m_VolumeStatus.Deserialize(ucVolume);
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
