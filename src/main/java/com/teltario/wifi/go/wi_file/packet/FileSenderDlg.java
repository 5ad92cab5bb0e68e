/*
 * Shows the state of the running send job in a title-less dialog that a touch outside cannot
 * close. The sender's listener feeds it in order: UpdateJobInfo for the job, then ChangeFile and
 * UpdateProgress for each file and chunk, and UpdateMessage on a refusal or a read failure. The
 * job info given last is kept, because ChangeFile needs its file count.
 */
package com.teltario.wifi.go.wi_file.packet;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.wifi.go.nfc.R;

/**
 * The dialog that follows one job being sent: to whom, the file, its number of the job's files,
 * the job's progress (0..10000), the sender's messages and Cancel (which cancels the dialog, as
 * Back does, so its OnCancelListener stops the job).
 */
public class FileSenderDlg extends Dialog implements View.OnClickListener {

	/**
	 * Set by every UpdateJobInfo. ChangeFile reads its lAllFileNum, so UpdateJobInfo must come
	 * first, which the constructor ensures.
	 */
	private WGPktFileJobInfo m_FileJobInfo = null;
	private TextView tvTitle = null;
	private TextView tvFile = null;
	private TextView tvCount = null;
	private ProgressBar pbProgress = null;
	private TextView tvMsg = null;

	public FileSenderDlg(Context context, WGPktFileJobInfo m_FileJobInfo)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_file_sender);
		setCanceledOnTouchOutside(false);
		tvTitle = (TextView)findViewById(R.id.file_dlg_tvTitle);
		tvFile = (TextView)findViewById(R.id.file_dlg_tvFile);
		tvCount = (TextView)findViewById(R.id.file_dlg_tvCount);
		pbProgress = (ProgressBar)findViewById(R.id.file_dlg_pbProgress);
		tvMsg = (TextView)findViewById(R.id.file_dlg_tvMsg);
		findViewById(R.id.file_dlg_btnCancel).setOnClickListener(this);
		UpdateJobInfo(m_FileJobInfo);
	}

	public WGPktFileJobInfo GetFileJobInfo()
	{
		return m_FileJobInfo;
	}

	public void UpdateJobInfo(WGPktFileJobInfo m_FileJobInfo)
	{
		this.m_FileJobInfo = m_FileJobInfo;
		// Destination 128 is shown as the PC's string; any other value is printed as a number,
		// e.g. 7 gives the title prefix followed by "7".
		String strTo = m_FileJobInfo.iDest == 128 ? getContext().getString(R.string.file_dlg_to_pc) : Integer.toString(m_FileJobInfo.iDest);
		tvTitle.setText(getContext().getString(R.string.file_dlg_title_to) + strTo);
		// The counter starts at 0 of the job's file count and stays there until the first
		// ChangeFile.
		tvCount.setText("0/" + m_FileJobInfo.lAllFileNum);
	}

	public void ChangeFile(WGPktFileInfo m_FileInfo)
	{
		// Only the first iFilePathLen chars of the fixed-size buffer are the path; the rest is
		// padding.
		String strPath = String.valueOf(m_FileInfo.wszFilePath, 0, m_FileInfo.iFilePathLen);
		tvFile.setText(WGFileReceiver.LastPart(strPath));
		// iFileIndex counts from 0, so the third file of five shows 3/5.
		tvCount.setText((m_FileInfo.iFileIndex + 1) + "/" + m_FileJobInfo.lAllFileNum);
	}

	public void UpdateProgress(WGPktFileDataResp m_FileDataResp)
	{
		// lProgress is the whole job's progress, not this file's, so the bar does not restart
		// between files.
		pbProgress.setProgress(m_FileDataResp.lProgress);
	}

	public void UpdateMessage(int iMsgType)
	{
		if(iMsgType == WGFileSenderCtrl.MSG_REFUSED)
			tvMsg.setText(R.string.file_dlg_msg_refused);
		else if(iMsgType == WGFileSenderCtrl.MSG_READ_FAILED)
			tvMsg.setText(R.string.file_dlg_msg_read_failed);
	}

	@Override
	public void onClick(View view)
	{
		cancel();
	}
}
