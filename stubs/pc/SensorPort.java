package pc;

import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.packet.WGPktSensorInfo;
import com.teltario.wifi.go.main.packet.WGPktSensorNumber;
import com.teltario.wifi.go.wi_move.packet.WGPktPhoneCtrlInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The PC stand-in's Wi-Move side, a plain stand-in (not the PC program):
 * - sensor port (function 2): counts and logs the phone's readings (769: header, iResult the
 *   Sensor.TYPE_*, ucReserve[0] floats) and audio (770: header, iResult the rate, ucReserve[0]
 *   channels, ucReserve[1] bits, then PCM); sends camera commands (17411 picture, 17412 video
 *   start/stop, WGPktPhoneCtrlInfo) when Camera() is called or the setting asks;
 * - control port 5050: 515 -> 16898 the four tilt actions, 514 keeps the sensitivity; the hardware
 *   monitor: 4115 start and 4114 (iResult tab) refresh -> 20482 the tab's count, 4113 (iResult
 *   index, ucReserve[0] tab) -> 20481 that reading, 20483 stop. Readings are read again from the
 *   monitor file on every request.
 * Settings: actions (four comma-separated names: up, down, left, right), monitor (a file of lines
 * "tab,name,value,unit,level", tab 1 voltage, 2 CPU, 3 fan), camera (comma-separated picture,
 * start, stop: sent one a second after the phone connects to the sensor port).
 */
public class SensorPort implements PcStandIn.Port {
	private final PcStandIn pc;
	private final List<Socket> listConns = Collections.synchronizedList(new ArrayList<Socket>());

	public volatile int iSensitive = 0;
	public volatile int iReadings = 0;
	/** The last values of each sensor type. */
	public final Map<Integer, float[]> mapLast = new ConcurrentHashMap<Integer, float[]>();
	public volatile long lAudioBytes = 0;
	public volatile int iAudioRate = 0;
	public volatile int iAudioChannels = 0;
	public volatile boolean bMonitorOn = false;
	private int iMonitorTab = 1;

	public SensorPort(PcStandIn pc) {
		this.pc = pc;
	}

	public int Connections() {
		return listConns.size();
	}

	@Override
	public void Serve(Socket s) throws IOException {
		listConns.add(s);
		try {
			final String strCamera = pc.props.getProperty("camera", "");
			if (!strCamera.isEmpty())
				new Thread(new Runnable() { public void run() { CameraFromSettings(strCamera); } }, "SensorPort").start();
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				Receive(PcStandIn.Read(in));
			}
		} finally {
			listConns.remove(s);
		}
	}

	private void Receive(byte[] data) {
		WGPktHeader hdr = new WGPktHeader();
		hdr.Deserialize(data);
		ByteBuffer body = ByteBuffer.wrap(data, WGPktHeader.iHeaderSize, data.length - WGPktHeader.iHeaderSize).order(ByteOrder.LITTLE_ENDIAN);
		if (hdr.nCmdID == 769) {
			float[] values = new float[hdr.ucReserve[0]];
			for (int i = 0; i < values.length; i++)
				values[i] = body.getFloat();
			mapLast.put(hdr.iResult, values);
			if (iReadings++ % 100 == 0)
				System.out.println("[SensorPort] reading " + iReadings + ", sensor type " + hdr.iResult + ": " + Arrays.toString(values));
		} else if (hdr.nCmdID == 770) {
			if (lAudioBytes == 0 || hdr.iResult != iAudioRate)
				System.out.println("[SensorPort] audio " + hdr.iResult + " Hz, " + hdr.ucReserve[0] + " channels, " + hdr.ucReserve[1] + " bits");
			iAudioRate = hdr.iResult;
			iAudioChannels = hdr.ucReserve[0];
			lAudioBytes += body.remaining();
		}
	}

	/** Sends a camera command to every phone on the sensor port. */
	public void Camera(int iCmd, int iAction, String strFileName) throws IOException {
		WGPktPhoneCtrlInfo info = new WGPktPhoneCtrlInfo();
		info.nCmdID = (short) iCmd;
		info.iAction = iAction;
		info.iFileNameLen = strFileName.length();
		info.wszFileName = Arrays.copyOf(strFileName.toCharArray(), WGPktPhoneCtrlInfo.iFileNameSize);
		List<Socket> list;
		synchronized (listConns) {
			list = new ArrayList<Socket>(listConns);
		}
		for (Socket s : list)
			PcStandIn.Send(s, info.serialize());
	}

	private void CameraFromSettings(String strCamera) {
		try {
			for (String strCmd : strCamera.split(",")) {
				Thread.sleep(1000);
				if (strCmd.equals("picture"))
					Camera(17411, 0, "");
				else
					Camera(17412, strCmd.equals("start") ? 1 : 0, "");
			}
		} catch (Exception e) {
		}
	}

	/** Drops the phones on the sensor port without a goodbye, as a lost link does (a reset). */
	public void Drop() throws IOException {
		synchronized (listConns) {
			for (Socket s : listConns) {
				s.setSoLinger(true, 0);
				s.close();
			}
		}
	}

	/** The control port's commands for Wi-Move and the hardware monitor; null: no answer. */
	public byte[] Answer(WGPktHeader hdr, byte[] data) throws IOException {
		switch (hdr.nCmdID) {
		case 514:
			iSensitive = hdr.iResult;
			return null;
		case 515:
			String[] actions = pc.props.getProperty("actions", "PageUp,PageDown,Back,Forward").split(",", 4);
			ByteBuffer buf = ByteBuffer.allocate(WGPktHeader.iHeaderSize + 4 * (4 + 2 * 256)).order(ByteOrder.LITTLE_ENDIAN);
			buf.put(PcStandIn.Header(16898, 0));
			for (String strAction : actions) {
				buf.putInt(strAction.length());
				buf.put(Arrays256(strAction));
			}
			return buf.array();
		case 4115:
			bMonitorOn = true;
			return Count(iMonitorTab);
		case 4114:
			iMonitorTab = hdr.iResult;
			return bMonitorOn ? Count(iMonitorTab) : null;
		case 4113:
			List<String[]> rows = Rows(hdr.ucReserve[0]);
			if (hdr.iResult < 0 || hdr.iResult >= rows.size())
				return null;
			String[] row = rows.get(hdr.iResult);
			WGPktSensorInfo info = new WGPktSensorInfo();
			info.nCmdID = 20481;
			info.iSensorsType = hdr.ucReserve[0];
			info.wszSensorsName = Arrays.copyOf(row[1].toCharArray(), 256);
			info.iSensorsName = row[1].length();
			info.wszSensorsValue = Arrays.copyOf(row[2].toCharArray(), 256);
			info.iSensorsValue = row[2].length();
			info.wszSensorsUnit = Arrays.copyOf(row[3].toCharArray(), 256);
			info.iSensorsUnit = row[3].length();
			info.wszSensorsLevel = Arrays.copyOf(row[4].toCharArray(), 256);
			info.iSensorsLevel = row[4].length();
			return info.serialize();
		case 20483:
			bMonitorOn = false;
			return null;
		default:
			return null;
		}
	}

	private static byte[] Arrays256(String str) {
		return Arrays.copyOf(str.getBytes(StandardCharsets.UTF_16LE), 512);
	}

	private byte[] Count(int iTab) throws IOException {
		WGPktSensorNumber number = new WGPktSensorNumber();
		number.nCmdID = 20482;
		number.iSensorsType = iTab;
		number.iSensorsNumber = Rows(iTab).size();
		return number.serialize();
	}

	/** The monitor file's rows of one tab: tab, name, value, unit, level. */
	private List<String[]> Rows(int iTab) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		String strFile = pc.props.getProperty("monitor");
		if (strFile == null)
			return rows;
		for (String strLine : Files.readAllLines(Paths.get(strFile), StandardCharsets.UTF_8)) {
			String[] row = strLine.split(",", 5);
			if (row.length == 5 && row[0].trim().equals(String.valueOf(iTab)))
				rows.add(row);
		}
		return rows;
	}
}
