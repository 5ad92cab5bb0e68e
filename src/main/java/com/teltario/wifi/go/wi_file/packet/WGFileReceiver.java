package com.teltario.wifi.go.wi_file.packet;

/**
 * Receives one file job that the PC pushes on port iServerPort and stores it under strRootDir.
 * Its behaviour comes with the issue on file transfer.
 */
public class WGFileReceiver {

	protected int iServerPort = 0;
	protected String strRootDir = "";

	public WGFileReceiver(int iServerPort, String strRootDir)
	{
		this.iServerPort = iServerPort;
		this.strRootDir = strRootDir;
	}

	public void ProcCheckJob(WGPktFileJobInfo m_FileJobInfo)
	{
	}

	public void ProcCheckFileExist(WGPktFileList m_FileList)
	{
	}

	public void ProcCheckFile(WGPktFileInfo m_FileInfo)
	{
	}

	public void ProcFileData(WGPktFileData m_FileData)
	{
	}

	public void Destroy()
	{
	}
}
