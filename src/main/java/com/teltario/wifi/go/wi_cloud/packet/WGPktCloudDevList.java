/*
 * Packs a count of cloud accounts followed by that many fixed-size entries. Reading cuts each
 * entry out by iCloudDevInfoSize and hands it to WGPktCloudDevInfo. Callers must skip the null
 * slots of p_CloudDevInfo.
 */
package com.teltario.wifi.go.wi_cloud.packet;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The PC's cloud accounts (18689): the 16-byte header, iDevNum, then iDevNum WGPktCloudDevInfo
 * entries of iCloudDevInfoSize bytes each. An empty entry (iID 0: no cloud in that slot) and the
 * entries the data runs out before stay null.
 */
public class WGPktCloudDevList extends WGPktHeaderEx {

	public int iDevNum;
	public WGPktCloudDevInfo[] p_CloudDevInfo;

	public WGPktCloudDevList()
	{
		iDevNum = 0;
		p_CloudDevInfo = new WGPktCloudDevInfo[0];
	}

	public byte[] serialize()
	{
		try {
			byte[] ucHeader = super.serialize();
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			out.write(ucHeader);
			out.writeInt(swapInt(iDevNum));
			// Writes iDevNum entries, so p_CloudDevInfo must hold that many non-null entries. For
			// 2 accounts the packet is 16 + 4 + 2*656 = 1332 bytes.
			for(int i=0; i<iDevNum; i++)
				out.write(p_CloudDevInfo[i].serialize());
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
			inArray = new ByteArrayInputStream(data, iHeaderSize, data.length - iHeaderSize);
			in = new DataInputStream(inArray);
			iDevNum = swapInt(in.readInt());
			p_CloudDevInfo = new WGPktCloudDevInfo[iDevNum];
			for(int i=0; i<iDevNum; i++) {
				// Each entry is read into its own buffer, so a field misread inside one entry
				// cannot shift where the next one starts.
				byte[] ucEntry = new byte[WGPktCloudDevInfo.iCloudDevInfoSize];
				in.readFully(ucEntry);
				p_CloudDevInfo[i] = new WGPktCloudDevInfo();
				p_CloudDevInfo[i].Deserialize(ucEntry);
				// An entry with iID 0 still consumes its 656 bytes, so later entries keep their
				// positions.
				if(p_CloudDevInfo[i].iID == 0)
					p_CloudDevInfo[i] = null;
			}
			in.close();
			inArray.close();
		} catch (Exception e) {
		}
	}
}
