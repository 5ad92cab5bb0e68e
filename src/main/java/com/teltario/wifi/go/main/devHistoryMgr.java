package com.teltario.wifi.go.main;

import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedList;

/**
 * The PCs connected before, kept across starts in devHistory.dat of the project folder: a count,
 * then each device as a length and its serialized WGPktDevInfo.
 */
public class devHistoryMgr {
	private LinkedList<WGPktDevInfo> listDev = new LinkedList<WGPktDevInfo>();

	private File GetListFile()
	{
		return new File(globalVariable.getInstance().GetProjectDir(), "devHistory.dat");
	}

	public void LoadList()
	{
		listDev.clear();
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(GetListFile()));
			int iNum = in.readInt();
			for (int i = 0; i < iNum; i++) {
				byte[] pbtDev = new byte[in.readInt()];
				in.readFully(pbtDev);
				WGPktDevInfo m_DevInfo = new WGPktDevInfo();
				m_DevInfo.Deserialize(pbtDev);
				listDev.add(m_DevInfo);
			}
			in.close();
		} catch (Exception e) {
		}
	}

	public void SaveToList()
	{
		try {
			File m_File = GetListFile();
			m_File.getParentFile().mkdirs();
			DataOutputStream out = new DataOutputStream(new FileOutputStream(m_File));
			out.writeInt(listDev.size());
			for (WGPktDevInfo m_DevInfo : listDev) {
				byte[] pbtDev = m_DevInfo.serialize();
				out.writeInt(pbtDev.length);
				out.write(pbtDev);
			}
			out.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Adds a copy; a device already in the list is replaced by the new info.
	 */
	public void AddToList(WGPktDevInfo m_DevInfo)
	{
		DeleteFromList(m_DevInfo);
		WGPktDevInfo m_Copy = new WGPktDevInfo();
		m_Copy.copy(m_DevInfo);
		listDev.add(m_Copy);
	}

	public void DeleteFromList(WGPktDevInfo m_DevInfo)
	{
		int iIdx = IsDevInList(m_DevInfo);
		if (iIdx >= 0)
			listDev.remove(iIdx);
	}

	public LinkedList<WGPktDevInfo> GetDevList()
	{
		return listDev;
	}

	/**
	 * The index of the same device (WGPktDevInfo.IsTheSame), or -1.
	 */
	public int IsDevInList(WGPktDevInfo m_DevInfo)
	{
		for (int i = 0; i < listDev.size(); i++) {
			if (listDev.get(i).IsTheSame(m_DevInfo))
				return i;
		}
		return -1;
	}
}
