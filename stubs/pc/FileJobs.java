package pc;

import com.teltario.wifi.go.wi_file.packet.WGFileReceiver;
import com.teltario.wifi.go.wi_file.packet.WGPktFileData;
import com.teltario.wifi.go.wi_file.packet.WGPktFileDataResp;
import com.teltario.wifi.go.wi_file.packet.WGPktFileInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktFileJobInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktFileList;
import com.teltario.wifi.go.wi_file.packet.WGPktHeaderFile;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * PC stand-in, not the real PC program: the PC's side of file jobs, both ways, in the app's file
 * packets (commands in WGPktHeaderFile). Receiver stores the jobs a phone sends (1542..1546)
 * under a folder and answers each step (17926..17929, progress by bytes of the job); Pusher sends
 * a folder's files to the phone as one job (17921..17925) and waits for each answer
 * (1537..1540). FilePort uses both; the cloud and shot & send ports can too.
 */
public class FileJobs {

	private static int Cmd(byte[] data) {
		WGPktHeaderFile hdr = new WGPktHeaderFile();
		hdr.Deserialize(data);
		return hdr.iCmdID;
	}

	private static String Str(char[] wsz, int iLen) {
		return String.valueOf(wsz, 0, iLen);
	}

	/** Stores the jobs a phone sends under fileDir, in the sub-folder each job's root names. */
	public static class Receiver {
		public final File fileDir;
		/** The phone's path of each file stored whole, and where it went. */
		public final Map<String, File> mapStored = Collections.synchronizedMap(new HashMap<String, File>());
		/** How each job ended: 0 done, 1 stopped by the phone. */
		public final List<Integer> listEnds = Collections.synchronizedList(new ArrayList<Integer>());

		private String strRoot = "";
		private File fileJob;
		private long llTotal, llDone, llFileDone;
		private WGPktFileInfo m_Cur;
		private File fileCur;
		private FileOutputStream out;

		public Receiver(File fileDir) {
			this.fileDir = fileDir;
		}

		/** Answers a file packet of the phone's job; false for any other packet. */
		public synchronized boolean Handle(Socket s, byte[] data) throws IOException {
			switch (Cmd(data)) {
			case 1542:
				WGPktFileJobInfo job = new WGPktFileJobInfo();
				job.Deserialize(data);
				strRoot = Str(job.wszRootDir, job.iRootDirLen);
				fileJob = new File(fileDir, WGFileReceiver.LastPart(strRoot));
				fileJob.mkdirs();
				llTotal = job.llTotalSize;
				llDone = 0;
				job.iResult1 = fileJob.isDirectory() ? 0 : 1;
				return Answer(s, 17926, job);
			case 1545:
				WGPktFileList list = new WGPktFileList();
				list.Deserialize(data);
				for (WGPktFileInfo info : list.fileList)
					info.iResult1 = Target(info).exists() ? 1 : 0;
				return Answer(s, 17929, list);
			case 1543:
				Close(true);
				m_Cur = new WGPktFileInfo();
				m_Cur.Deserialize(data);
				fileCur = Target(m_Cur);
				fileCur.getParentFile().mkdirs();
				llFileDone = 0;
				try {
					out = new FileOutputStream(fileCur);
					m_Cur.iResult1 = 0;
				} catch (IOException e) {
					m_Cur.iResult1 = 1;
				}
				return Answer(s, 17927, m_Cur);
			case 1544:
				WGPktFileData chunk = new WGPktFileData();
				chunk.Deserialize(data);
				WGPktFileDataResp resp = new WGPktFileDataResp();
				resp.wszGUID = chunk.wszGUID;
				resp.iGUIDLen = chunk.iGUIDLen;
				if (out == null || chunk.llOffset != llFileDone) {
					resp.iResult1 = 1;
				} else {
					out.write(chunk.pbtData, 0, chunk.iDataLen);
					llFileDone += chunk.iDataLen;
					llDone += chunk.iDataLen;
					if (llFileDone >= m_Cur.llFileSize) {
						Close(false);
						mapStored.put(Str(m_Cur.wszFilePath, m_Cur.iFilePathLen), fileCur);
					}
				}
				resp.lProgress = WGFileReceiver.Progress(llDone, llTotal);
				return Answer(s, 17928, resp);
			case 1546:
				WGPktHeaderFile end = new WGPktHeaderFile();
				end.Deserialize(data);
				Close(end.iResult1 != 0);
				listEnds.add(end.iResult1);
				System.out.println("[FileJobs] the phone's job " + (end.iResult1 == 0 ? "is stored in " + fileJob : "stopped"));
				return true;
			default:
				return false;
			}
		}

		private File Target(WGPktFileInfo info) {
			String strPath = Str(info.wszFilePath, info.iFilePathLen);
			if (strPath.startsWith(strRoot))
				strPath = strPath.substring(strRoot.length());
			return new File(fileJob, strPath);
		}

		private void Close(boolean bDropHalf) throws IOException {
			if (out == null)
				return;
			out.close();
			out = null;
			if (bDropHalf && llFileDone < m_Cur.llFileSize)
				fileCur.delete();
		}

		private static boolean Answer(Socket s, int iCmd, WGPktHeaderFile pkt) throws IOException {
			pkt.iCmdID = iCmd;
			PcStandIn.Send(s, pkt.serialize());
			return true;
		}
	}

	/**
	 * Pushes jobs to the phone on socket s. The port's reading loop hands every packet to Take;
	 * Push runs on another thread and waits there for the phone's answers (10 s each at most).
	 */
	public static class Pusher {
		private final Socket s;
		private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();

		public Pusher(Socket s) {
			this.s = s;
		}

		/** Keeps the phone's answers to a push (1537..1540); false for any other packet. */
		public boolean Take(byte[] data) {
			int iCmd = Cmd(data);
			if (iCmd < 1537 || iCmd > 1540)
				return false;
			queue.add(data);
			return true;
		}

		/**
		 * Pushes the files below dir (sorted by path) as one job: with bSubFolder the job's root is
		 * dir itself, so the phone stores them in a sub-folder named as dir, else they go to the top
		 * of the phone's folder. After lStopAfter bytes (unless it is negative) the job is ended as
		 * stopped (17925, iResult1 1). Returns how many files went whole.
		 */
		public int Push(File dir, boolean bSubFolder, long lStopAfter) throws IOException {
			List<File> files = new ArrayList<File>();
			Collect(dir, files);
			String strGUID = UUID.randomUUID().toString();
			String strRoot = bSubFolder ? dir.getAbsolutePath() : "";
			WGPktFileJobInfo job = new WGPktFileJobInfo();
			job.lAllFileNum = files.size();
			for (File f : files)
				job.llTotalSize += f.length();
			job.wszRootDir = strRoot.toCharArray();
			job.iRootDirLen = strRoot.length();
			if (Ask(strGUID, 17921, job, 1537).iResult1 != 0)
				return End(strGUID, 1, 0);
			List<WGPktFileInfo> infos = new ArrayList<WGPktFileInfo>();
			for (int i = 0; i < files.size(); i++) {
				WGPktFileInfo info = new WGPktFileInfo();
				String strPath = bSubFolder ? files.get(i).getAbsolutePath() : dir.toURI().relativize(files.get(i).toURI()).getPath();
				info.wszFilePath = strPath.toCharArray();
				info.iFilePathLen = strPath.length();
				info.iFileIndex = i;
				info.llFileSize = files.get(i).length();
				info.wszGUID = strGUID.toCharArray();
				info.iGUIDLen = strGUID.length();
				infos.add(info);
			}
			for (int i = 0; i < infos.size(); i += WGPktFileList.MAX_NUM) {
				WGPktFileList list = new WGPktFileList();
				list.fileList = infos.subList(i, Math.min(infos.size(), i + WGPktFileList.MAX_NUM)).toArray(new WGPktFileInfo[0]);
				list.iThisNum = list.fileList.length;
				Ask(strGUID, 17924, list, 1540);
			}
			int iWhole = 0;
			long llSent = 0;
			for (int i = 0; i < files.size(); i++) {
				if (Ask(strGUID, 17922, infos.get(i), 1538).iResult1 != 0)
					continue;
				FileInputStream in = new FileInputStream(files.get(i));
				try {
					long llOffset = 0;
					do {
						if (lStopAfter >= 0 && llSent >= lStopAfter)
							return End(strGUID, 1, iWhole);
						WGPktFileData chunk = new WGPktFileData();
						chunk.llOffset = llOffset;
						chunk.pbtData = new byte[(int) Math.min(WGPktFileData.MAX_DATA, files.get(i).length() - llOffset)];
						chunk.iDataLen = chunk.pbtData.length;
						new DataInputStream(in).readFully(chunk.pbtData);
						Ask(strGUID, 17923, chunk, 1539);
						llOffset += chunk.iDataLen;
						llSent += chunk.iDataLen;
					} while (llOffset < files.get(i).length());
				} finally {
					in.close();
				}
				iWhole++;
			}
			return End(strGUID, 0, iWhole);
		}

		private static void Collect(File dir, List<File> files) {
			File[] all = dir.listFiles();
			if (all == null)
				return;
			java.util.Arrays.sort(all);
			for (File f : all) {
				if (f.isDirectory())
					Collect(f, files);
				else
					files.add(f);
			}
		}

		private int End(String strGUID, int iResult, int iWhole) throws IOException {
			WGPktHeaderFile end = new WGPktHeaderFile();
			end.iResult1 = iResult;
			Send(strGUID, 17925, end);
			return iWhole;
		}

		private void Send(String strGUID, int iCmd, WGPktHeaderFile pkt) throws IOException {
			pkt.iCmdID = iCmd;
			pkt.wszGUID = strGUID.toCharArray();
			pkt.iGUIDLen = strGUID.length();
			PcStandIn.Send(s, pkt.serialize());
		}

		/** Sends a packet and waits for the phone's answer iAnswer. */
		private WGPktHeaderFile Ask(String strGUID, int iCmd, WGPktHeaderFile pkt, int iAnswer) throws IOException {
			Send(strGUID, iCmd, pkt);
			try {
				while (true) {
					byte[] data = queue.poll(10, TimeUnit.SECONDS);
					if (data == null)
						throw new IOException("no answer " + iAnswer);
					if (Cmd(data) == iAnswer) {
						WGPktHeaderFile hdr = new WGPktHeaderFile();
						hdr.Deserialize(data);
						return hdr;
					}
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
	}
}
