/*
 * Turns the PC's file packets into files on the phone. The handlers are called one step at a time
 * and share the job's target folder, the one open output file and the byte counts. Each handler
 * writes to disk and then answers at once through WGSktCollection. ProcCheckJob must come first,
 * because Target and the progress rely on the folder and job it sets. Each ProcCheckFile starts a
 * new file, and ProcFileData must then deliver that file's bytes in order.
 */
package com.teltario.wifi.go.wi_file.packet;

import com.teltario.wifi.go.main.socket.WGSktCollection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Receives one file job that the PC pushes on port iServerPort and stores it under strRootDir,
 * each file at its path below the job's root, in a sub-folder named as that root's last part.
 * Each step is answered on the same port (see WGPktHeaderFile): 1537 job, 1540 list (entries that
 * exist already get iResult1 1, they are replaced), 1538 file, 1539 data with the job's progress.
 * It runs on the socket's notify thread; Destroy (the end, a repeated job or the socket closing)
 * removes a file that is not complete.
 */
public class WGFileReceiver {

	protected int iServerPort = 0;
	protected String strRootDir = "";

	private WGPktFileJobInfo m_FileJobInfo = null;
	private String strJobRoot = "";
	private File fileJobDir = null;
	private WGPktFileInfo m_CurFileInfo = null;
	private File fileCur = null;
	private FileOutputStream m_Out = null;
	/**
	 * Bytes of the current file written so far; this is also the offset the next chunk must carry.
	 */
	private long llFileDone = 0;
	/**
	 * Bytes written over the whole job, which is the numerator of the progress answered for each
	 * chunk.
	 */
	private long llJobDone = 0;

	public WGFileReceiver(int iServerPort, String strRootDir)
	{
		this.iServerPort = iServerPort;
		this.strRootDir = strRootDir;
	}

	public synchronized void ProcCheckJob(WGPktFileJobInfo m_FileJobInfo)
	{
		this.m_FileJobInfo = m_FileJobInfo;
		strJobRoot = String.valueOf(m_FileJobInfo.wszRootDir, 0, m_FileJobInfo.iRootDirLen);
		// The sub-folder is named after the last part of the PC's root, e.g. root "C:\Data\Photos"
		// gives strRootDir/Photos.
		fileJobDir = new File(strRootDir, LastPart(strJobRoot));
		fileJobDir.mkdirs();
		m_FileJobInfo.iCmdID = 1537;
		// iResult1 is 1 only when that folder could neither be made nor found.
		m_FileJobInfo.iResult1 = fileJobDir.isDirectory() ? 0 : 1;
		Answer(m_FileJobInfo.serialize());
	}

	public synchronized void ProcCheckFileExist(WGPktFileList m_FileList)
	{
		for(int i=0; i<m_FileList.iThisNum; i++) {
			// Entries left null by a short list packet are passed back unchanged.
			if(m_FileList.fileList[i] != null)
				m_FileList.fileList[i].iResult1 = Target(m_FileList.fileList[i]).exists() ? 1 : 0;
		}
		m_FileList.iCmdID = 1540;
		Answer(m_FileList.serialize());
	}

	public synchronized void ProcCheckFile(WGPktFileInfo m_FileInfo)
	{
		// A file that the previous ProcCheckFile opened but never completed is closed and deleted
		// here.
		CloseFile(true);
		m_CurFileInfo = m_FileInfo;
		fileCur = Target(m_FileInfo);
		llFileDone = 0;
		try {
			// The sub-folders of the file's path are made first, because FileOutputStream does not
			// create them.
			fileCur.getParentFile().mkdirs();
			m_Out = new FileOutputStream(fileCur);
			m_FileInfo.iResult1 = 0;
		} catch (IOException e) {
			m_Out = null;
			m_FileInfo.iResult1 = 1;
		}
		m_FileInfo.iCmdID = 1538;
		Answer(m_FileInfo.serialize());
	}

	public synchronized void ProcFileData(WGPktFileData m_FileData)
	{
		WGPktFileDataResp m_Resp = new WGPktFileDataResp();
		m_Resp.iCmdID = 1539;
		m_Resp.iGUIDLen = m_FileData.iGUIDLen;
		m_Resp.wszGUID = m_FileData.wszGUID;
		try {
			// A chunk without an open file, or whose offset is not exactly the end of what was
			// written, is answered with iResult1 1 and the partial file is dropped. For example,
			// after 32768 bytes the next chunk must say 32768.
			if(m_Out == null || m_FileData.llOffset != llFileDone)
				throw new IOException("no file at " + m_FileData.llOffset);
			m_Out.write(m_FileData.pbtData, 0, m_FileData.iDataLen);
			llFileDone += m_FileData.iDataLen;
			llJobDone += m_FileData.iDataLen;
			// The file is closed as soon as its declared size is reached, and with bDropHalf false
			// it is kept.
			if(llFileDone >= m_CurFileInfo.llFileSize)
				CloseFile(false);
		} catch (IOException e) {
			CloseFile(true);
			m_Resp.iResult1 = 1;
		}
		// Progress is answered even after a failure. Before any job it is measured against 0,
		// which reports 10000.
		m_Resp.lProgress = Progress(llJobDone, m_FileJobInfo == null ? 0 : m_FileJobInfo.llTotalSize);
		Answer(m_Resp.serialize());
	}

	public synchronized void Destroy()
	{
		CloseFile(true);
	}

	/**
	 * The job's progress in hundredths of a percent; an empty job is done at once.
	 */
	public static int Progress(long llDone, long llTotal)
	{
		if(llTotal <= 0)
			return 10000;
		// For example, 5000 of 20000 bytes gives 5000*10000/20000 = 2500, shown as 25%. min caps
		// the result at 10000 when more bytes arrived than were announced.
		return (int) (Math.min(llDone, llTotal) * 10000 / llTotal);
	}

	/**
	 * The last part of a path of either system ('/' or '\\'), "" for an empty one.
	 */
	public static String LastPart(String strPath)
	{
		// Trailing separators are stripped first, so "C:\Data\Photos\" gives "Photos". A path with
		// no separator is returned whole, because both lastIndexOf calls give -1.
		String strTrim = strPath.replaceAll("[/\\\\]+$", "");
		return strTrim.substring(Math.max(strTrim.lastIndexOf('/'), strTrim.lastIndexOf('\\')) + 1);
	}

	private File Target(WGPktFileInfo m_FileInfo)
	{
		String strPath = String.valueOf(m_FileInfo.wszFilePath, 0, m_FileInfo.iFilePathLen);
		// The job's root prefix is cut off so only the relative part stays, e.g.
		// "C:\Data\Photos\trip\a.jpg" becomes "\trip\a.jpg". Its backslashes then become '/'
		// before it is joined under fileJobDir.
		if(strPath.startsWith(strJobRoot))
			strPath = strPath.substring(strJobRoot.length());
		return new File(fileJobDir, strPath.replace('\\', '/'));
	}

	/**
	 * Closes the current file; bDropHalf removes it when it is not complete.
	 */
	private void CloseFile(boolean bDropHalf)
	{
		if(m_Out == null)
			return;
		try {
			// A failing close is ignored; the stream is dropped either way.
			m_Out.close();
		} catch (IOException e) {
		}
		m_Out = null;
		// Only an incomplete file is deleted, so a Destroy after the last chunk keeps it.
		if(bDropHalf && llFileDone < m_CurFileInfo.llFileSize)
			fileCur.delete();
	}

	private void Answer(byte[] pbtAnswer)
	{
		WGSktCollection.getInstance().SendData(iServerPort, pbtAnswer.length, pbtAnswer);
	}
}
