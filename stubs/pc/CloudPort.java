package pc;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudActionInfo;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudDevInfo;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudDevList;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudItemInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktHeaderFile;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * PC stand-in, not the real PC program: the cloud port (function 128), a plain stand-in of the
 * PC's cloud agent; the cloud services themselves are not rebuilt. Each cloud is a folder of the
 * data folder, named as the cloud; its items are the files and folders in it, their IDs their
 * paths below the data folder with '/' (a cloud's root ID is its folder's name). Requests are
 * WGPktCloudActionInfo (2305 and 2315 a bare header), each answered with its command + 16384:
 * - 2305: the device list, one entry per ID from 1 to the highest one set (an ID not set is an
 *   empty entry); 2315: the backup path in wszID;
 * - 2306 browse: one 18690 per item of the folder (folders first, then by name), or one with
 *   iTotalNum 0 for an empty, missing or logged-out folder;
 * - 2307 sync: copies the file to the root of each cloud of the target mask (bit 2^ID), into its
 *   backup folder when ucReserve[0] is 1; 2308 create folder; 2309 delete; 2310 download: pushes
 *   the file to the phone as a file job (FileJobs.Pusher) and then answers; 2311 upload: the file
 *   the phone sent by file transfer (FileJobs.Receiver, kept in a folder of its own) named by the
 *   title goes into the target folder; 2312 cancel; 2313 move; 2314 rename.
 * iResult1 is 0, or where the request cannot be done the cloud's code: a name already there 403
 * (cloud 2: 214), a cloud not logged in 401 (2: 202, 3: 400), anything else 404.
 * Settings: cloudN=NAME (N 1..3: a cloud NAME in the folder NAME of the data folder), cloudNlogin=0
 * (that cloud is not logged in), cloudbackup (the backup path, default Backup), clouddelay (ms each
 * change 2307..2314 takes before its answer), cloudrefuse (the function open answers 1 "no Java
 * on the PC" or 2 "busy"; read by PcStandIn).
 */
public class CloudPort implements PcStandIn.Port {
	private final PcStandIn pc;
	/** Where the phone's uploads wait for their 2311. */
	public final FileJobs.Receiver receiver;

	public CloudPort(PcStandIn pc) throws IOException {
		this.pc = pc;
		receiver = new FileJobs.Receiver(Files.createTempDirectory("cloud-upload").toFile());
	}

	/** File packets are answered at once; cloud requests in order on a thread of their own. */
	@Override
	public void Serve(final Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		final FileJobs.Pusher pusher = new FileJobs.Pusher(s);
		final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					for (byte[] data = queue.take(); data.length > 0; data = queue.take())
						Answer(s, pusher, data);
				} catch (Exception e) {
				}
			}
		}, "CloudPort");
		t.setDaemon(true);
		t.start();
		try {
			while (true) {
				byte[] data = PcStandIn.Read(in);
				if (!pusher.Take(data) && !receiver.Handle(s, data))
					queue.add(data);
			}
		} finally {
			queue.add(new byte[0]);
		}
	}

	private void Answer(Socket s, FileJobs.Pusher pusher, byte[] data) throws Exception {
		WGPktCloudActionInfo act = new WGPktCloudActionInfo();
		act.Deserialize(data);
		if (act.iCmdID == 2305) {
			WGPktCloudDevList list = new WGPktCloudDevList();
			list.iDevNum = pc.props.getProperty("cloud3") != null ? 3 : pc.props.getProperty("cloud2") != null ? 2 : pc.props.getProperty("cloud1") != null ? 1 : 0;
			list.p_CloudDevInfo = new WGPktCloudDevInfo[list.iDevNum];
			for (int i = 0; i < list.iDevNum; i++) {
				WGPktCloudDevInfo dev = list.p_CloudDevInfo[i] = new WGPktCloudDevInfo();
				String strName = pc.props.getProperty("cloud" + (i + 1));
				if (strName == null)
					continue;
				dev.iID = i + 1;
				dev.iStatus = LoggedIn(i + 1) ? 1 : 0;
				dev.wszName = dev.wszRootID = strName.toCharArray();
				dev.iNameLen = dev.iRootIDLen = strName.length();
			}
			Reply(s, list, 18689, 0);
		} else if (act.iCmdID == 2315) {
			WGPktCloudItemInfo info = new WGPktCloudItemInfo();
			String strBackup = pc.props.getProperty("cloudbackup", "Backup");
			info.wszID = strBackup.toCharArray();
			info.iIDLen = strBackup.length();
			Reply(s, info, 18699, 0);
		} else if (act.iCmdID == 2306) {
			File dir = Item(act.iSrcCloudID, Str(act.wszSrcItemID, act.iSrcItemIDLen));
			File[] files = dir != null && dir.isDirectory() && LoggedIn(act.iSrcCloudID) ? dir.listFiles() : new File[0];
			Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareTo(b.getName()));
			for (int i = 0; i < Math.max(1, files.length); i++) {
				WGPktCloudItemInfo info = new WGPktCloudItemInfo();
				info.iCloudID = act.iSrcCloudID;
				info.iTotalNum = files.length;
				info.iCurIndex = i;
				if (files.length > 0) {
					String strType = files[i].isDirectory() ? "folder" : URLConnection.guessContentTypeFromName(files[i].getName());
					info.wszID = Id(files[i]).toCharArray();
					info.iIDLen = info.wszID.length;
					info.wszTitle = files[i].getName().toCharArray();
					info.iTitleLen = info.wszTitle.length;
					info.wszType = (strType == null ? "application/octet-stream" : strType).toCharArray();
					info.iTypeLen = info.wszType.length;
				}
				Reply(s, info, 18690, 0);
			}
		} else if (act.iCmdID == 2312) {
			Reply(s, new WGPktHeaderFile(), 18696, 0);
		} else if (act.iCmdID >= 2307 && act.iCmdID <= 2314) {
			Thread.sleep(Long.parseLong(pc.props.getProperty("clouddelay", "0")));
			Reply(s, new WGPktHeaderFile(), act.iCmdID + 16384, Change(act, pusher));
		}
	}

	/** Does a change; returns 0 or the cloud's error code. */
	private int Change(WGPktCloudActionInfo act, FileJobs.Pusher pusher) throws IOException {
		int iCloud = act.iCmdID == 2311 ? act.iTargetCloudID : act.iSrcCloudID;
		String strTitle = Str(act.wszTitle, act.iTitleLen);
		File item = Item(iCloud, Str(act.wszSrcItemID, act.iSrcItemIDLen));
		File target = Item(iCloud, Str(act.wszTargetItemID, act.iTargetItemIDLen));
		File to = null;
		if (!LoggedIn(iCloud))
			return iCloud == 2 ? 202 : iCloud == 3 ? 400 : 401;
		if (act.iCmdID == 2311) {
			item = receiver.mapStored.remove(strTitle);
			if (item == null || target == null || !target.isDirectory())
				return 404;
			to = new File(target, item.getName());
		} else if (item == null) {
			return 404;
		} else if (act.iCmdID == 2307) {
			for (int i = 1; i <= 3; i++) {
				if ((act.iTargetCloudID & (1 << i)) == 0)
					continue;
				File root = Item(i, pc.props.getProperty("cloud" + i, ""));
				if (root == null || !LoggedIn(i) || !item.isFile())
					return 404;
				File dir = act.ucReserve[0] == 1 ? new File(root, pc.props.getProperty("cloudbackup", "Backup")) : root;
				if (new File(dir, item.getName()).exists())
					return iCloud == 2 ? 214 : 403;
				dir.mkdirs();
				Files.copy(item.toPath(), new File(dir, item.getName()).toPath());
			}
			return 0;
		} else if (act.iCmdID == 2308) {
			to = new File(item, strTitle);
		} else if (act.iCmdID == 2309) {
			return Delete(item) ? 0 : 404;
		} else if (act.iCmdID == 2310) {
			File dir = Files.createTempDirectory("cloud-download").toFile();
			Files.copy(item.toPath(), new File(dir, item.getName()).toPath());
			int iWhole = pusher.Push(dir, false, -1);
			Delete(dir);
			return iWhole == 1 ? 0 : 404;
		} else if (act.iCmdID == 2313) {
			if (target == null || !target.isDirectory())
				return 404;
			to = new File(target, item.getName());
		} else if (act.iCmdID == 2314) {
			to = new File(item.getParentFile(), strTitle);
		}
		if (to.exists())
			return iCloud == 2 ? 214 : 403;
		if (act.iCmdID == 2308)
			return to.mkdir() ? 0 : 404;
		Files.move(item.toPath(), to.toPath());
		return 0;
	}

	private boolean LoggedIn(int iCloud) {
		return !"0".equals(pc.props.getProperty("cloud" + iCloud + "login"));
	}

	/** The file or folder of that ID inside the cloud, or null. */
	private File Item(int iCloud, String strID) throws IOException {
		String strName = pc.props.getProperty("cloud" + iCloud);
		if (strName == null)
			return null;
		File root = new File(pc.fileData, strName).getCanonicalFile();
		File file = new File(pc.fileData, strID).getCanonicalFile();
		return file.exists() && (file.equals(root) || file.getPath().startsWith(root.getPath() + File.separator)) ? file : null;
	}

	private String Id(File file) throws IOException {
		return pc.fileData.getCanonicalFile().toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
	}

	private static boolean Delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			Delete(files[i]);
		return file.delete();
	}

	private static String Str(char[] wsz, int iLen) {
		return String.valueOf(wsz, 0, iLen);
	}

	private static void Reply(Socket s, WGPktHeaderEx pkt, int iCmd, int iResult) throws IOException {
		pkt.iCmdID = iCmd;
		pkt.iResult1 = iResult;
		PcStandIn.Send(s, pkt.serialize());
	}
}
