/*
 * Drives a phone-to-PC transfer as a state machine over a queue. Only the head of listJobs is
 * running, and each answer from the PC picks its next step in update. AddFileJob queues a job;
 * StartJob sends the job packet; SendFileList sends the lists; NextFile opens the next file and
 * sends its info; SendData reads and sends one chunk at a time. EndJob closes the stream, sends
 * the end, removes the job and starts the next queued one. The per-job state in FileJob (index,
 * open stream, offset, pending list answers) links each answer to its next step.
 */
package com.teltario.wifi.go.wi_file.packet;

import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_file.listItem.FileItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.Vector;

/**
 * Sends jobs of local files to the PC (dest 128) or to a cloud (dest = cloud ID) on the port it is
 * given, one job at a time, and reports them to its listener. Each step waits for the PC's answer
 * (see WGPktHeaderFile): 1542 job, 1545 list, then per file 1543 info and 1544 data chunks of
 * WGPktFileData.MAX_DATA bytes, then 1546 end. Jobs are added and the answers come through the
 * observers on the UI thread, so the listener is called on the UI thread. Order: OnUICreate,
 * OnUIUpdateJobInfo, per file OnUIChangeFile, OnUIUpdateProgress for each chunk and
 * OnUIEndTransferAFile once the PC has it all, then OnUIClearFileSelected and OnUIClose. A file
 * the PC refuses is skipped with MSG_REFUSED; a refused job, or a file that cannot be read, ends
 * the job with a message and without OnUIClose (the dialog stays until it is cancelled).
 */
public class WGFileSenderCtrl implements Observer {

	/** OnUIUpdateMessage: the PC refused the job or a file. */
	public static final int MSG_REFUSED = 1;
	/** OnUIUpdateMessage: a file could not be read; the job stopped. */
	public static final int MSG_READ_FAILED = 2;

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

	/**
	 * State of one queued or running job. Its stream is opened only while the job is at the head
	 * of listJobs.
	 */
	private class FileJob {
		WGPktFileJobInfo m_FileJobInfo = new WGPktFileJobInfo();
		/**
		 * A fresh random UUID string of 36 chars, which fits within MAX_GUID. It is stamped on
		 * every packet and is how answers are matched to this job.
		 */
		String strGUID = UUID.randomUUID().toString();
		int iPort = 0;
		Vector<FileItem> vecFiles = null;
		/**
		 * Starts at -1 so the first NextFile moves to index 0.
		 */
		int iCurFile = -1;
		/**
		 * The number of list packets still waiting for their 17929 answer.
		 */
		int iListWait = 0;
		WGPktFileInfo m_CurFileInfo = null;
		FileInputStream m_In = null;
		/**
		 * The next byte of the current file to read and send, which is also the offset carried by
		 * the next chunk.
		 */
		long llOffset = 0;
	}

	private OnFileSenderCtrlListener m_Listener = null;
	private LinkedList<FileJob> listJobs = new LinkedList<FileJob>();

	public void setFileSenderCtrlListener(OnFileSenderCtrlListener listener)
	{
		m_Listener = listener;
	}

	/**
	 * Queues a job of the files (their paths below strRootDir) to iDest on port iPort; it starts
	 * at once when no other job is running.
	 */
	public void AddFileJob(Vector<FileItem> vecFiles, int iDest, int iPort, String strRootDir)
	{
		FileJob m_Job = new FileJob();
		m_Job.iPort = iPort;
		// The vector is copied, so later changes to the caller's selection do not alter a queued
		// job.
		m_Job.vecFiles = new Vector<FileItem>(vecFiles);
		m_Job.m_FileJobInfo.lAllFileNum = vecFiles.size();
		for(FileItem m_File : vecFiles)
			m_Job.m_FileJobInfo.llTotalSize += m_File.length();
		m_Job.m_FileJobInfo.iDest = iDest;
		m_Job.m_FileJobInfo.wszRootDir = strRootDir.toCharArray();
		m_Job.m_FileJobInfo.iRootDirLen = strRootDir.length();
		m_Job.m_FileJobInfo.wszGUID = m_Job.strGUID.toCharArray();
		m_Job.m_FileJobInfo.iGUIDLen = m_Job.strGUID.length();
		listJobs.add(m_Job);
		// Only a job that finds the queue empty starts here; the others start from EndJob when the
		// job before them ends.
		if(listJobs.size() == 1)
			StartJob();
	}

	/**
	 * Gets every data notification of the job's port, the cloud replies included: only the PC's
	 * answers (17926..17929) to the running job are taken.
	 */
	@Override
	public void update(Observable observable, Object data)
	{
		NIONotifyInfo m_Notify = (NIONotifyInfo)data;
		// The port check keeps out other traffic, and the GUID check below drops answers meant for
		// a job that has already ended.
		if(m_Notify.btNotifyType != 1 || listJobs.isEmpty() || m_Notify.iPort != listJobs.getFirst().iPort)
			return;
		FileJob m_Job = listJobs.getFirst();
		WGPktHeaderFile m_PktHdrFile = new WGPktHeaderFile();
		m_PktHdrFile.Deserialize(m_Notify.pbtData);
		if(!m_Job.strGUID.equals(String.valueOf(m_PktHdrFile.wszGUID, 0, m_PktHdrFile.iGUIDLen)))
			return;

		if(m_PktHdrFile.iCmdID == 17926) {
			if(m_PktHdrFile.iResult1 != 0)
				EndJob(m_Job, 1, MSG_REFUSED);
			else
				SendFileList(m_Job);
		} else if(m_PktHdrFile.iCmdID == 17929) {
			// The first file is opened only after every list packet has been answered, e.g. three
			// list packets need three 17929 answers.
			if(--m_Job.iListWait == 0)
				NextFile(m_Job);
		} else if(m_PktHdrFile.iCmdID == 17927) {
			// The PC refused this file, so it is skipped with a message and the job goes on.
			if(m_PktHdrFile.iResult1 != 0) {
				SkipFile(m_Job);
			} else
				SendData(m_Job);
		} else if(m_PktHdrFile.iCmdID == 17928) {
			WGPktFileDataResp m_Resp = new WGPktFileDataResp();
			m_Resp.Deserialize(m_Notify.pbtData);
			// A failed chunk skips the rest of that file, also with MSG_REFUSED.
			if(m_Resp.iResult1 != 0) {
				SkipFile(m_Job);
				return;
			}
			if(m_Listener != null)
				m_Listener.OnUIUpdateProgress(m_Resp);
			// Chunks go one at a time: the next is sent only after the PC answered the previous
			// one. For example, a 70000-byte file goes as 32768, 32768 and 4464 bytes and ends on
			// the third answer.
			if(m_Job.llOffset < m_Job.m_CurFileInfo.llFileSize)
				SendData(m_Job);
			else {
				CloseFile(m_Job);
				if(m_Listener != null)
					m_Listener.OnUIEndTransferAFile(m_Job.m_CurFileInfo);
				NextFile(m_Job);
			}
		}
	}

	/**
	 * Stops the job of that GUID: a running one tells the PC (1546, iResult1 1), which drops the
	 * half file; a queued one is dropped.
	 */
	public void ProcStopJob(String strGUID)
	{
		for(FileJob m_Job : listJobs) {
			if(m_Job.strGUID.equals(strGUID)) {
				if(m_Job == listJobs.getFirst())
					EndJob(m_Job, 1, 0);
				else
					listJobs.remove(m_Job);
				// Returning right after EndJob or remove keeps the loop from going on over a list
				// it has just changed.
				return;
			}
		}
	}

	public void Destroy()
	{
		m_Listener = null;
		// The listener is cleared first, so ending the running job reports nothing to the UI.
		if(!listJobs.isEmpty())
			EndJob(listJobs.getFirst(), 1, 0);
		listJobs.clear();
	}

	private void StartJob()
	{
		FileJob m_Job = listJobs.getFirst();
		if(m_Listener != null) {
			m_Listener.OnUICreate(m_Job.m_FileJobInfo);
			// The dialog is made and filled before the job packet goes out, so it exists when the
			// first answer arrives.
			m_Listener.OnUIUpdateJobInfo(m_Job.m_FileJobInfo);
		}
		Send(m_Job, 1542, m_Job.m_FileJobInfo);
	}

	private void SendFileList(FileJob m_Job)
	{
		int iNum = m_Job.vecFiles.size();
		// Ceiling division: 130 files with MAX_NUM 64 give (130+63)/64 = 3 packets of 64, 64 and 2
		// entries, so 3 answers to wait for.
		m_Job.iListWait = (iNum + WGPktFileList.MAX_NUM - 1) / WGPktFileList.MAX_NUM;
		// An empty job has nothing to list and goes straight to NextFile, which finds no file and
		// ends the job as done.
		if(iNum == 0) {
			NextFile(m_Job);
			return;
		}
		for(int iStart=0; iStart<iNum; iStart+=WGPktFileList.MAX_NUM) {
			WGPktFileList m_FileList = new WGPktFileList();
			m_FileList.iThisNum = Math.min(WGPktFileList.MAX_NUM, iNum - iStart);
			m_FileList.fileList = new WGPktFileInfo[m_FileList.iThisNum];
			for(int i=0; i<m_FileList.iThisNum; i++)
				m_FileList.fileList[i] = FileInfo(m_Job, iStart + i);
			Send(m_Job, 1545, m_FileList);
		}
	}

	private WGPktFileInfo FileInfo(FileJob m_Job, int iIndex)
	{
		FileItem m_File = m_Job.vecFiles.get(iIndex);
		WGPktFileInfo m_FileInfo = new WGPktFileInfo();
		m_FileInfo.wszGUID = m_Job.strGUID.toCharArray();
		m_FileInfo.iGUIDLen = m_Job.strGUID.length();
		m_FileInfo.wszFilePath = m_File.getPath().toCharArray();
		m_FileInfo.iFilePathLen = m_File.getPath().length();
		m_FileInfo.iFileIndex = iIndex;
		m_FileInfo.llFileSize = m_File.length();
		return m_FileInfo;
	}

	private void NextFile(FileJob m_Job)
	{
		m_Job.iCurFile++;
		// Passing the last file is the only path to OnJobDone.
		if(m_Job.iCurFile >= m_Job.vecFiles.size()) {
			OnJobDone(m_Job);
			return;
		}
		m_Job.m_CurFileInfo = FileInfo(m_Job, m_Job.iCurFile);
		m_Job.llOffset = 0;
		try {
			// A file that cannot be opened ends the whole job, whereas a refusal only skips that
			// file.
			m_Job.m_In = new FileInputStream(m_Job.vecFiles.get(m_Job.iCurFile));
		} catch (IOException e) {
			EndJob(m_Job, 1, MSG_READ_FAILED);
			return;
		}
		if(m_Listener != null)
			m_Listener.OnUIChangeFile(m_Job.m_CurFileInfo);
		Send(m_Job, 1543, m_Job.m_CurFileInfo);
	}

	private void SkipFile(FileJob m_Job)
	{
		CloseFile(m_Job);
		if(m_Listener != null)
			m_Listener.OnUIUpdateMessage(MSG_REFUSED);
		NextFile(m_Job);
	}

	/**
	 * Sends the next chunk of the current file (an empty one for an empty file).
	 */
	private void SendData(FileJob m_Job)
	{
		WGPktFileData m_FileData = new WGPktFileData();
		m_FileData.llOffset = m_Job.llOffset;
		// The chunk is the smaller of MAX_DATA and what is left, so it is 0 for an empty file,
		// which still gets one empty chunk and one answer.
		m_FileData.iDataLen = (int) Math.min(WGPktFileData.MAX_DATA, m_Job.m_CurFileInfo.llFileSize - m_Job.llOffset);
		m_FileData.pbtData = new byte[m_FileData.iDataLen];
		try {
			int iRead = 0;
			// read may return fewer bytes than asked, so it repeats until the chunk is full. A -1
			// before that means the file shrank after its size was taken.
			while(iRead < m_FileData.iDataLen) {
				int iNum = m_Job.m_In.read(m_FileData.pbtData, iRead, m_FileData.iDataLen - iRead);
				if(iNum < 0)
					throw new IOException("the file got shorter");
				iRead += iNum;
			}
		} catch (IOException e) {
			EndJob(m_Job, 1, MSG_READ_FAILED);
			return;
		}
		// The offset moves only after the whole chunk is read, so a failed read leaves it
		// unchanged.
		m_Job.llOffset += m_FileData.iDataLen;
		Send(m_Job, 1544, m_FileData);
	}

	private void OnJobDone(FileJob m_Job)
	{
		// EndJob runs first and may already start the next queued job, calling OnUICreate for it
		// before this job's OnUIClose.
		EndJob(m_Job, 0, 0);
		if(m_Listener != null) {
			m_Listener.OnUIClearFileSelected();
			m_Listener.OnUIClose();
		}
	}

	/**
	 * Tells the PC the job ended (iResult 0 done, 1 stopped), drops it with a message when one is
	 * given and starts the next job.
	 */
	private void EndJob(FileJob m_Job, int iResult, int iMsgType)
	{
		CloseFile(m_Job);
		WGPktHeaderFile m_End = new WGPktHeaderFile();
		m_End.iResult1 = iResult;
		// The PC gets the end packet in every case: iResult1 0 after the last file, 1 when the job
		// was stopped or failed.
		Send(m_Job, 1546, m_End);
		listJobs.remove(m_Job);
		if(iMsgType != 0 && m_Listener != null)
			m_Listener.OnUIUpdateMessage(iMsgType);
		// The next queued job starts at once, whether this one ended well or not.
		if(!listJobs.isEmpty())
			StartJob();
	}

	private void CloseFile(FileJob m_Job)
	{
		if(m_Job.m_In == null)
			return;
		try {
			m_Job.m_In.close();
		} catch (IOException e) {
		}
		m_Job.m_In = null;
	}

	private void Send(FileJob m_Job, int iCmdID, WGPktHeaderFile m_Pkt)
	{
		// Every packet is stamped here with its command and this job's GUID, so callers fill in
		// only their own fields.
		m_Pkt.iCmdID = iCmdID;
		m_Pkt.wszGUID = m_Job.strGUID.toCharArray();
		m_Pkt.iGUIDLen = m_Job.strGUID.length();
		byte[] pbtPkt = m_Pkt.serialize();
		WGSktCollection.getInstance().SendData(m_Job.iPort, pbtPkt.length, pbtPkt);
	}
}
