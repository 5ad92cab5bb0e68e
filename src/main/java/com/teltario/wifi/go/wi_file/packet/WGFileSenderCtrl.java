package com.teltario.wifi.go.wi_file.packet;

import com.teltario.wifi.go.wi_file.listItem.FileItem;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Sends jobs of local files to the PC (dest 128) or to a cloud (dest = cloud ID) and reports
 * them to its listener on the UI thread. Its behaviour comes with the issue on file transfer.
 */
public class WGFileSenderCtrl implements Observer {

	public interface OnFileSenderCtrlListener {
		void OnUICreate(WGPktFileJobInfo m_FileJobInfo);
		void OnUIUpdateJobInfo(WGPktFileJobInfo m_FileJobInfo);
		void OnUIChangeFile(WGPktFileInfo m_FileInfo);
		void OnUIUpdateProgress(WGPktFileDataResp m_FileDataResp);
		void OnUIUpdateMessage(int iMsgType);
		void OnUIEndTransferAFile(WGPktFileInfo m_FileInfo);
		void OnUIClearFileSelected();
		void OnUIClose();
	}

	private OnFileSenderCtrlListener m_Listener = null;

	public void setFileSenderCtrlListener(OnFileSenderCtrlListener listener)
	{
		m_Listener = listener;
	}

	public void AddFileJob(Vector<FileItem> vecFiles, int iDest, int iPort, String strRootDir)
	{
	}

	/**
	 * Gets every data notification of the job's port, the cloud replies included.
	 */
	@Override
	public void update(Observable observable, Object data)
	{
	}

	public void ProcStopJob(String strGUID)
	{
	}

	public void Destroy()
	{
		m_Listener = null;
	}
}
