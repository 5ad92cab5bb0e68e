package com.teltario.wifi.go.wi_file.packet;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that follows one job being sent: file, progress and messages. Its behaviour comes
 * with the issue on file transfer; until then it only keeps the job.
 */
public class FileSenderDlg extends Dialog {

	private WGPktFileJobInfo m_FileJobInfo = null;

	public FileSenderDlg(Context context, WGPktFileJobInfo m_FileJobInfo)
	{
		super(context);
		this.m_FileJobInfo = m_FileJobInfo;
	}

	public WGPktFileJobInfo GetFileJobInfo()
	{
		return m_FileJobInfo;
	}

	public void UpdateJobInfo(WGPktFileJobInfo m_FileJobInfo)
	{
		this.m_FileJobInfo = m_FileJobInfo;
	}

	public void ChangeFile(WGPktFileInfo m_FileInfo)
	{
	}

	public void UpdateProgress(WGPktFileDataResp m_FileDataResp)
	{
	}

	public void UpdateMessage(int iMsgType)
	{
	}
}
