package pc;

import com.teltario.wifi.go.main.packet.WGFuncStatus;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.packet.WGPktPWInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * PC-side stand-in: a plain stand-in of the PC program that the app controls, not the real one.
 * It listens on 127.0.0.1 only and computes its answers from what it is given:
 * - UDP 5070: a datagram holding the client key (UTF-16LE) gets the server key followed by this
 *   PC's WGPktDevInfo;
 * - TCP 5050, frames of a 4-byte little-endian length then a WG packet: 257 -> 16641 device info
 *   (iResult 61440 when a password is set), 259 -> 16643 (61442 right, 61443 wrong), 513 (the
 *   phone's info) -> 16897, 4094 -> 20478 unless pings are ignored, 271 shut down (recorded),
 *   258 -> 16642 with the function's port base and seats, 3840 -> 20225 after freeing a seat;
 * - each function's ports (its port base plus a seat) accept connections, served by the Port that
 *   mapPorts holds for the function; CloseFunction sends 20224;
 * - UDP 80 counts the Wake-on-LAN magic packets for its MAC.
 * Settings (start arguments key=value, or config=FILE naming a properties file with the same keys):
 * name, password, support (the function support byte, e.g. 0x69), mac, data (its data folder),
 * model (the board model byte, 1 for the Windows 8 sensor screens); SensorPort reads its own.
 */
public class PcStandIn {
	public static final String SERVER_KEY = "WiFi GO! Server Key Identify";
	public static final String CLIENT_KEY = "WiFi GO! Client Key Identify";
	public static final int SEATS = 2;

	/** A function's port: serves one phone's connection on its own thread until it closes. */
	public interface Port {
		void Serve(Socket s) throws IOException;
	}

	public String strName = "Test PC";
	public String strPassword = "";
	public String strMac = "00:11:22:33:44:55";
	public int iSupport = 0x69;
	public File fileData = new File("target/pc-data");
	/** Every setting it was given, for the function ports to read their own. */
	public Properties props = new Properties();
	/** The function ports that serve their connections, by function. */
	public final Map<Integer, Port> mapPorts = Collections.synchronizedMap(new HashMap<Integer, Port>());

	/** Whether pings (4094) are answered. */
	public volatile boolean bAnswerPing = true;
	/** Every command the control port received, in order. */
	public final List<Integer> listCmds = Collections.synchronizedList(new ArrayList<Integer>());
	public volatile int iWakeCount = 0;

	private final InetAddress addr = InetAddress.getLoopbackAddress();
	private final List<java.io.Closeable> listOpen = Collections.synchronizedList(new ArrayList<java.io.Closeable>());
	/** The threads that listen on its ports: a port is free again only once its thread has left. */
	private final List<Thread> listListen = Collections.synchronizedList(new ArrayList<Thread>());
	private final List<Socket> listControl = Collections.synchronizedList(new ArrayList<Socket>());
	private final Map<Integer, boolean[]> mapSeats = new HashMap<Integer, boolean[]>();
	private final Map<Integer, List<Socket>> mapFuncConns = new HashMap<Integer, List<Socket>>();

	/** Start arguments as settings: each key=value, then a config=FILE's properties over them. */
	public static Properties Settings(String... args) throws IOException {
		Properties props = new Properties();
		for (String arg : args) {
			int i = arg.indexOf('=');
			if (i > 0)
				props.setProperty(arg.substring(0, i), arg.substring(i + 1));
		}
		if (props.getProperty("config") != null) {
			FileInputStream in = new FileInputStream(props.getProperty("config"));
			props.load(in);
			in.close();
		}
		return props;
	}

	public static PcStandIn fromArgs(String... args) throws IOException {
		Properties props = Settings(args);
		PcStandIn pc = new PcStandIn();
		pc.strName = props.getProperty("name", pc.strName);
		pc.strPassword = props.getProperty("password", pc.strPassword);
		pc.strMac = props.getProperty("mac", pc.strMac);
		pc.iSupport = Integer.decode(props.getProperty("support", "0x69"));
		pc.fileData = new File(props.getProperty("data", pc.fileData.getPath()));
		pc.props = props;
		return pc;
	}

	public static void main(String[] args) throws Exception {
		fromArgs(args).start();
		Thread.sleep(Long.MAX_VALUE);
	}

	/** Binds every port and serves each on a background thread. */
	public PcStandIn start() throws IOException {
		fileData.mkdirs();
		mapPorts.put(16, new KmPort());
		mapPorts.put(1, new MediaPort(this));
		mapPorts.put(2, new SensorPort(this));
		mapPorts.put(32, new RdPort(this));
		mapPorts.put(8, new FilePort(this, 8));
		mapPorts.put(4, new FilePort(this, 4));
		mapPorts.put(64, new ShotSendPort(this));
		mapPorts.put(128, new CloudPort(this));
		final DatagramSocket discovery = new DatagramSocket(new InetSocketAddress(addr, 5070));
		listOpen.add(discovery);
		listListen.add(serve(new Runnable() { public void run() { Discovery(discovery); } }));
		final ServerSocket control = new ServerSocket(5050, 8, addr);
		listOpen.add(control);
		listListen.add(serve(new Runnable() { public void run() { Accept(control, 0); } }));
		try {
			final DatagramSocket wol = new DatagramSocket(new InetSocketAddress(addr, 80));
			listOpen.add(wol);
			listListen.add(serve(new Runnable() { public void run() { WakeOnLan(wol); } }));
		} catch (IOException e) {
			System.out.println("[PcStandIn] no Wake-on-LAN port: " + e);
		}
		return this;
	}

	public void stop() {
		synchronized (listOpen) {
			for (java.io.Closeable c : listOpen)
				close(c);
		}
		CloseControl();
		synchronized (listListen) {
			for (Thread t : listListen)
				try {
					t.join(2000);
				} catch (InterruptedException e) {
				}
		}
	}

	/** Closes the control connections, as a PC going away does. */
	public void CloseControl() {
		synchronized (listControl) {
			for (Socket s : listControl)
				close(s);
			listControl.clear();
		}
	}

	/** Marks every seat of the function taken, as by other users. */
	public synchronized void TakeAllSeats(int iFunc) {
		Arrays.fill(Seats(iFunc), true);
	}

	/** Tells every phone on the function's ports that the PC closed it (20224). */
	public void CloseFunction(int iFunc) throws IOException {
		List<Socket> list;
		synchronized (this) {
			list = new ArrayList<Socket>(Conns(iFunc));
		}
		for (Socket s : list)
			if (!s.isClosed())
				Send(s, Header(20224, iFunc));
	}

	public static int PortBase(int iFunc) {
		return 5100 + 10 * Integer.numberOfTrailingZeros(iFunc);
	}

	private Thread serve(Runnable r) {
		Thread t = new Thread(r, "PcStandIn");
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	private void Discovery(DatagramSocket ds) {
		byte[] buf = new byte[1024];
		byte[] pbtClientKey = CLIENT_KEY.getBytes(StandardCharsets.UTF_16LE);
		try {
			while (true) {
				DatagramPacket pkt = new DatagramPacket(buf, buf.length);
				ds.receive(pkt);
				if (!Arrays.equals(Arrays.copyOf(pkt.getData(), pkt.getLength()), pbtClientKey))
					continue;
				byte[] pbtKey = SERVER_KEY.getBytes(StandardCharsets.UTF_16LE);
				byte[] pbtInfo = DevInfo(0).serialize();
				byte[] reply = Arrays.copyOf(pbtKey, pbtKey.length + pbtInfo.length);
				System.arraycopy(pbtInfo, 0, reply, pbtKey.length, pbtInfo.length);
				ds.send(new DatagramPacket(reply, reply.length, pkt.getSocketAddress()));
			}
		} catch (IOException e) {
		}
	}

	private void WakeOnLan(DatagramSocket ds) {
		byte[] buf = new byte[1024];
		try {
			while (true) {
				DatagramPacket pkt = new DatagramPacket(buf, buf.length);
				ds.receive(pkt);
				byte[] mac = new byte[6];
				String strHex = strMac.replaceAll("[^0-9A-Fa-f]", "");
				for (int i = 0; i < 6; i++)
					mac[i] = (byte) Integer.parseInt(strHex.substring(2 * i, 2 * i + 2), 16);
				boolean bMagic = pkt.getLength() >= 102;
				for (int i = 0; bMagic && i < 6; i++)
					bMagic = buf[i] == (byte) 0xFF;
				for (int i = 0; bMagic && i < 96; i++)
					bMagic = buf[6 + i] == mac[i % 6];
				if (bMagic)
					iWakeCount++;
			}
		} catch (IOException e) {
		}
	}

	/** iFunc 0 is the control port; any other accepts the phones of that function. */
	private void Accept(ServerSocket server, final int iFunc) {
		try {
			while (true) {
				final Socket s = server.accept();
				if (iFunc == 0) {
					listControl.add(s);
					serve(new Runnable() { public void run() { Control(s); } });
				} else {
					synchronized (this) {
						Conns(iFunc).add(s);
					}
					final Port port = mapPorts.get(iFunc);
					if (port != null)
						serve(new Runnable() { public void run() { ServePort(port, s); } });
				}
			}
		} catch (IOException e) {
		}
	}

	private void ServePort(Port port, Socket s) {
		try {
			port.Serve(s);
		} catch (IOException e) {
		} finally {
			close(s);
		}
	}

	private void Control(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				byte[] data = Read(in);
				WGPktHeader hdr = new WGPktHeader();
				hdr.Deserialize(data);
				listCmds.add((int) hdr.nCmdID);
				byte[] reply = Answer(hdr, data);
				if (reply != null)
					Send(s, reply);
			}
		} catch (IOException e) {
		} finally {
			close(s);
		}
	}

	private byte[] Answer(WGPktHeader hdr, byte[] data) throws IOException {
		switch (hdr.nCmdID) {
		case 257:
			return DevInfo(16641).serialize();
		case 259:
			WGPktPWInfo pw = new WGPktPWInfo();
			pw.Deserialize(data);
			boolean bRight = String.valueOf(pw.wszPassword, 0, pw.iPasswordLen).equals(strPassword);
			return Header(16643, bRight ? 61442 : 61443);
		case 513:
			return Header(16897, 0);
		case 4094:
			return bAnswerPing ? Header(20478, 0) : null;
		case 258:
			return FuncStatus(hdr.iResult);
		case 3840:
			synchronized (this) {
				Seats(hdr.iResult)[0] = false;
			}
			return Header(20225, hdr.iResult);
		default:
			return ((SensorPort) mapPorts.get(2)).Answer(hdr, data);
		}
	}

	private WGPktDevInfo DevInfo(int iCmd) {
		WGPktDevInfo info = new WGPktDevInfo();
		info.nCmdID = (short) iCmd;
		info.iResult = strPassword.isEmpty() ? 0 : 61440;
		info.ucReserve[0] = (byte) iSupport;
		info.ucReserve[1] = (byte) 0xA0;	// Windows 10.0
		info.ucReserve[2] = 0;			// version 5.0.0
		info.ucReserve[3] = 0x50;
		info.ucReserve[4] = (byte) Integer.parseInt(props.getProperty("model", "0"));	// board model
		info.ucReserve[5] = 1;			// extended screen
		info.wszDevName = strName.toCharArray();
		info.iDevNameLen = strName.length();
		info.wszIP = addr.getHostAddress().toCharArray();
		info.iIPLen = info.wszIP.length;
		info.wszMac = strMac.toCharArray();
		info.iMacLen = strMac.length();
		return info;
	}

	/** Opens the function's ports on first use; the reply lists its seats. */
	private synchronized byte[] FuncStatus(final int iFunc) throws IOException {
		if (!mapFuncConns.containsKey(iFunc)) {
			Conns(iFunc);
			for (int i = 0; i < SEATS; i++) {
				final ServerSocket server = new ServerSocket(PortBase(iFunc) + i, 8, addr);
				listOpen.add(server);
				listListen.add(serve(new Runnable() { public void run() { Accept(server, iFunc); } }));
			}
		}
		WGFuncStatus status = new WGFuncStatus();
		status.nCmdID = 16642;
		status.iResult = iFunc;
		status.iPortBase = PortBase(iFunc);
		status.iMaxClients = SEATS;
		status.ucReserve[0] = iFunc == 128 ? Byte.parseByte(props.getProperty("cloudrefuse", "0")) : 0;
		boolean[] seats = Seats(iFunc);
		for (int i = 0; i < SEATS; i++)
			status.ucSeats[i] = (byte) (seats[i] ? 1 : 0);
		return status.serialize();
	}

	private boolean[] Seats(int iFunc) {
		if (!mapSeats.containsKey(iFunc))
			mapSeats.put(iFunc, new boolean[SEATS]);
		return mapSeats.get(iFunc);
	}

	private List<Socket> Conns(int iFunc) {
		if (!mapFuncConns.containsKey(iFunc))
			mapFuncConns.put(iFunc, new ArrayList<Socket>());
		return mapFuncConns.get(iFunc);
	}

	public static byte[] Header(int iCmd, int iResult) {
		WGPktHeader hdr = new WGPktHeader();
		hdr.nCmdID = (short) iCmd;
		hdr.iResult = iResult;
		return hdr.serialize();
	}

	/** Reads one frame (4-byte little-endian length, then the packet). */
	public static byte[] Read(DataInputStream in) throws IOException {
		byte[] len = new byte[4];
		in.readFully(len);
		byte[] data = new byte[ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt()];
		in.readFully(data);
		return data;
	}

	public static void Send(Socket s, byte[] data) throws IOException {
		OutputStream out = s.getOutputStream();
		synchronized (s) {
			out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).array());
			out.write(data);
			out.flush();
		}
	}
}
