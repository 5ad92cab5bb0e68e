package pc;

import com.teltario.wifi.go.main.packet.WGPktHeaderEx;
import com.teltario.wifi.go.wi_media.packet.WGPktMediaInfo;
import com.teltario.wifi.go.wi_media.packet.WGPktMediaStatus;
import com.teltario.wifi.go.wi_media.packet.WGPktPlaylistInfo;
import com.teltario.wifi.go.wi_media.packet.WGPktRenderInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * PC-side stand-in of the media function (function 1): a plain stand-in of the PC's media server
 * and its renderers, not the real ones. Frames as on the control port; WGPktHeaderEx packets.
 * - 1297/1299: one 17681 WGPktRenderInfo per renderer (UDN "uuid:" + a UUID of its name); after
 *   1297 a 17695 whose iResult1 says whether the media server (its folder) is there (0 = not).
 * - 1329/1330/1331: one 17729/30/31 WGPktPlaylistInfo per sub-folder of media/Music, Video or Photo
 *   (sorted; iCurrent of iTotal; a type with none gets one with iTotal 0).
 * - 1313/1314/1315 (the playlist echoed): its files as WGPktMediaInfo (GUID = Type/playlist/file) in
 *   17705/6/7 WGPktMediaList pages of "media.page" items.
 * - Each renderer has a player (item, mode 1 play / 2 pause / 3 stop, position and duration in
 *   seconds, volume, mute, repeat and shuffle bits). 1298 chooses the connection's renderer; 1316
 *   plays an item, 1317 toggles play/pause, 1318 stops, 1325/1326 next/previous (shuffle picks at
 *   random; past either end repeat wraps, else next stops), 1319 seeks, 1320 mute, 1321 volume, 1322
 *   sets the bits. After each change the renderer's status (17703) goes to every phone on it.
 * - A file whose extension is not of its type cannot be played: 1316 on it gets 17704 with
 *   ucReserve[0] = 1 and a 17712 error text.
 * A file lasts as many seconds as it has bytes; photos last 0 and cannot seek (iResult2 bit 8).
 * Settings (PcStandIn's): renderers (comma-separated names), media.page (items per page, default
 * 10); the media folder is "media" in the data folder.
 */
public class MediaPort implements PcStandIn.Port {
	static final String[] TYPES = {"Music", "Video", "Photo"};
	static final List<List<String>> EXTS = Arrays.asList(Arrays.asList("mp3", "wav", "wma", "m4a", "aac", "flac", "ogg"),
			Arrays.asList("mp4", "avi", "mkv", "wmv", "mov", "mpg"), Arrays.asList("jpg", "jpeg", "png", "bmp", "gif"));

	/** One renderer's player. */
	public static class Player {
		public String strName, strUDN, strGUID = "", strPlaylist = "", strItem = "";
		public int iType, iMode = 3, iSetting, iPos, iDuration, iMute = 2, iVolume = 50;
	}

	private final PcStandIn pc;
	private final Map<String, Player> mapPlayers = new HashMap<String, Player>();
	private final Map<Socket, Player> mapChosen = new HashMap<Socket, Player>();
	private final Random random = new Random();
	/** Every command the port received, in order. */
	public final List<Integer> listCmds = Collections.synchronizedList(new ArrayList<Integer>());

	public MediaPort(PcStandIn pc) {
		this.pc = pc;
	}

	public File MediaDir() {
		return new File(pc.fileData, "media");
	}

	/** The renderers its settings name now, each with its player kept by name. */
	public synchronized List<Player> Players() {
		List<Player> list = new ArrayList<Player>();
		for (String strName : pc.props.getProperty("renderers", "").split(",")) {
			if (strName.trim().isEmpty())
				continue;
			if (!mapPlayers.containsKey(strName.trim())) {
				Player p = new Player();
				p.strName = strName.trim();
				p.strUDN = "uuid:" + UUID.nameUUIDFromBytes(p.strName.getBytes());
				mapPlayers.put(p.strName, p);
			}
			list.add(mapPlayers.get(strName.trim()));
		}
		return list;
	}

	public synchronized Player Player(String strName) {
		return mapPlayers.get(strName);
	}

	@Override
	public void Serve(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		try {
			while (true) {
				byte[] data = PcStandIn.Read(in);
				WGPktHeaderEx hdr = new WGPktHeaderEx();
				hdr.Deserialize(data);
				listCmds.add(hdr.iCmdID);
				Answer(s, hdr.iCmdID, data);
			}
		} finally {
			synchronized (this) {
				mapChosen.remove(s);
			}
		}
	}

	private void Answer(Socket s, int iCmd, byte[] data) throws IOException {
		if (iCmd == 1297 || iCmd == 1299) {
			for (Player p : Players()) {
				WGPktRenderInfo info = new WGPktRenderInfo();
				info.iCmdID = 17681;
				info.wszName = p.strName.toCharArray();
				info.iNameLen = p.strName.length();
				info.wszUDN = p.strUDN.toCharArray();
				info.iUDNLen = p.strUDN.length();
				PcStandIn.Send(s, info.serialize());
			}
			if (iCmd == 1297)
				PcStandIn.Send(s, HeaderEx(17695, MediaDir().isDirectory() ? 1 : 0));
		} else if (iCmd >= 1329 && iCmd <= 1331) {
			File[] lists = Sorted(new File(MediaDir(), TYPES[iCmd - 1329]), true);
			for (int i = 0; i < Math.max(1, lists.length); i++) {
				WGPktPlaylistInfo info = new WGPktPlaylistInfo();
				info.iCmdID = 17729 + iCmd - 1329;
				info.iMediaType = iCmd - 1328;
				info.iTotal = lists.length;
				info.iCurrent = lists.length == 0 ? 0 : i + 1;
				if (lists.length > 0) {
					info.wszName = lists[i].getName().toCharArray();
					info.iNameLen = info.wszName.length;
				}
				PcStandIn.Send(s, info.serialize());
			}
		} else if (iCmd >= 1313 && iCmd <= 1315) {
			WGPktPlaylistInfo info = new WGPktPlaylistInfo();
			info.Deserialize(data);
			String strDir = TYPES[iCmd - 1313] + "/" + String.valueOf(info.wszName, 0, info.iNameLen);
			File[] items = Sorted(new File(MediaDir(), strDir), false);
			int iPage = Integer.parseInt(pc.props.getProperty("media.page", "10"));
			for (int iIdx = 0; iIdx == 0 || iIdx < items.length; iIdx += iPage) {
				int iNum = Math.min(iPage, items.length - iIdx);
				ByteBuffer page = ByteBuffer.allocate(12 + iNum * WGPktMediaInfo.iMediaInfoSize).order(ByteOrder.LITTLE_ENDIAN);
				page.putInt(iIdx).putInt(iNum).putInt(items.length);
				for (int i = iIdx; i < iIdx + iNum; i++)
					page.put(MediaInfo(0, strDir + "/" + items[i].getName()).serialize());
				PcStandIn.Send(s, Concat(HeaderEx(17705 + iCmd - 1313, 0), page.array()));
			}
		} else if (iCmd == 1298) {
			WGPktRenderInfo info = new WGPktRenderInfo();
			info.Deserialize(data);
			String strUDN = String.valueOf(info.wszUDN, 0, info.iUDNLen);
			synchronized (this) {
				for (Player p : Players())
					if (p.strUDN.equals(strUDN))
						mapChosen.put(s, p);
			}
			Push(s);
		} else {
			Player p;
			synchronized (this) {
				p = mapChosen.get(s);
			}
			if (p != null && Control(s, p, iCmd, data))
				Push(s);
		}
	}

	/** Changes the player by a command; false when nothing changed. */
	private boolean Control(Socket s, Player p, int iCmd, byte[] data) throws IOException {
		WGPktMediaStatus status = new WGPktMediaStatus();
		status.Deserialize(data);
		synchronized (this) {
			switch (iCmd) {
			case 1316:
				WGPktMediaInfo info = new WGPktMediaInfo();
				info.Deserialize(data);
				String strGUID = String.valueOf(info.wszGUID, 0, info.iGUIDLen);
				if (!Playable(strGUID)) {
					WGPktMediaInfo bad = MediaInfo(17704, strGUID);
					bad.ucReserve[0] = 1;
					PcStandIn.Send(s, bad.serialize());
					String strMsg = p.strName + " cannot play " + new File(strGUID).getName();
					ByteBuffer msg = ByteBuffer.allocate(4 + 2 * WGPktMediaInfo.MAX_PATH).order(ByteOrder.LITTLE_ENDIAN);
					msg.putInt(strMsg.length());
					for (char c : strMsg.toCharArray())
						msg.putChar(c);
					PcStandIn.Send(s, Concat(HeaderEx(17712, 0), msg.array()));
					return false;
				}
				Play(p, strGUID);
				return true;
			case 1317:
				if (p.strGUID.isEmpty())
					return false;
				p.iMode = p.iMode == 1 ? 2 : 1;
				return true;
			case 1318:
				p.iMode = 3;
				p.iPos = 0;
				return true;
			case 1325:
			case 1326:
				if (p.strGUID.isEmpty())
					return false;
				File dir = new File(MediaDir(), p.strGUID).getParentFile();
				List<String> names = new ArrayList<String>();
				for (File f : Sorted(dir, false))
					names.add(f.getName());
				int iCur = names.indexOf(new File(p.strGUID).getName());
				int iNext = iCmd == 1325 ? iCur + 1 : iCur - 1;
				if ((p.iSetting & 2) != 0 && names.size() > 1)
					iNext = (iCur + 1 + random.nextInt(names.size() - 1)) % names.size();
				else if ((p.iSetting & 1) != 0)
					iNext = (iNext + names.size()) % names.size();
				if (iNext >= names.size()) {
					p.iMode = 3;
					p.iPos = 0;
				} else
					Play(p, p.strGUID.substring(0, p.strGUID.lastIndexOf('/') + 1) + names.get(Math.max(0, iNext)));
				return true;
			case 1319:
				String[] hms = String.valueOf(status.wszCurrentTrackPos, 0, status.iCurrentTrackPosLen).split(":");
				if (hms.length != 3 || p.iType == 3)
					return false;
				int iSec = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
				p.iPos = Math.min(iSec, p.iDuration);
				return true;
			case 1320:
				p.iMute = status.m_VolumeStatus.iMute;
				return true;
			case 1321:
				p.iVolume = Math.max(0, Math.min(100, status.m_VolumeStatus.iValue));
				return true;
			case 1322:
				p.iSetting = status.iMediaSetting & 3;
				return true;
			default:
				return false;
			}
		}
	}

	private void Play(Player p, String strGUID) {
		File f = new File(MediaDir(), strGUID);
		p.strGUID = strGUID;
		p.strItem = f.getName();
		p.strPlaylist = f.getParentFile().getName();
		p.iType = Arrays.asList(TYPES).indexOf(f.getParentFile().getParentFile().getName()) + 1;
		p.iDuration = p.iType == 3 ? 0 : (int) f.length();
		p.iPos = 0;
		p.iMode = 1;
	}

	private boolean Playable(String strGUID) {
		File f = new File(MediaDir(), strGUID);
		int iType = Arrays.asList(TYPES).indexOf(f.getParentFile().getParentFile().getName());
		String strExt = f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase();
		return f.isFile() && iType >= 0 && EXTS.get(iType).contains(strExt);
	}

	/** Sends the status of the socket's renderer to every phone on that renderer. */
	private void Push(Socket s) throws IOException {
		List<Socket> listTo = new ArrayList<Socket>();
		WGPktMediaStatus status = new WGPktMediaStatus();
		synchronized (this) {
			Player p = mapChosen.get(s);
			if (p == null)
				return;
			for (Map.Entry<Socket, Player> e : mapChosen.entrySet())
				if (e.getValue() == p)
					listTo.add(e.getKey());
			status.iCmdID = 17703;
			status.iResult2 = p.iType == 1 || p.iType == 2 ? 8 : 0;
			status.iMediaMode = p.iMode;
			status.iMediaSetting = p.iSetting;
			status.wszName = p.strItem.toCharArray();
			status.iNameLen = p.strItem.length();
			status.wszCurrentTrackPos = Time(p.iPos).toCharArray();
			status.iCurrentTrackPosLen = 8;
			status.wszTotalTrackPos = Time(p.iDuration).toCharArray();
			status.iTotalTrackPosLen = 8;
			status.wszPlaylistName = p.strPlaylist.toCharArray();
			status.iPlaylistNameLen = p.strPlaylist.length();
			status.wszGUID = p.strGUID.toCharArray();
			status.iGUIDLen = p.strGUID.length();
			status.m_VolumeStatus.iMute = p.iMute;
			status.m_VolumeStatus.iValue = p.iVolume;
		}
		byte[] pkt = status.serialize();
		for (Socket to : listTo)
			PcStandIn.Send(to, pkt);
	}

	private static WGPktMediaInfo MediaInfo(int iCmd, String strGUID) {
		WGPktMediaInfo info = new WGPktMediaInfo();
		info.iCmdID = iCmd;
		info.wszName = new File(strGUID).getName().toCharArray();
		info.iNameLen = info.wszName.length;
		info.wszGUID = strGUID.toCharArray();
		info.iGUIDLen = strGUID.length();
		return info;
	}

	private static File[] Sorted(File dir, boolean bDirs) {
		List<File> list = new ArrayList<File>();
		File[] files = dir.listFiles();
		for (File f : files == null ? new File[0] : files)
			if (f.isDirectory() == bDirs)
				list.add(f);
		Collections.sort(list);
		return list.toArray(new File[0]);
	}

	private static String Time(int iSec) {
		return String.format("%02d:%02d:%02d", iSec / 3600, iSec / 60 % 60, iSec % 60);
	}

	private static byte[] HeaderEx(int iCmd, int iResult1) {
		WGPktHeaderEx hdr = new WGPktHeaderEx();
		hdr.iCmdID = iCmd;
		hdr.iResult1 = iResult1;
		return hdr.serialize();
	}

	private static byte[] Concat(byte[] a, byte[] b) {
		byte[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
