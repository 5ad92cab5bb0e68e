package pc;

import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.telverel.receiver.Global;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * The PC stand-in's remote-desktop port (function 32) and its screen sender; not the real ones.
 * The port, in WG frames like the control port: 513 -> 16897; 2049 (settings: ucReserve[0] extended
 * screen, ucReserve[1] quality, iResult width << 16 | height) opens the screen sender and answers
 * 18434; it records 2050 (stop), 2052 (extended desk, ucReserve[0]), 2053 (quality, iResult) and
 * 2054 (resolution, iResult width << 16 | height) in listCmds as "2053 quality=40" and the like.
 * The screen sender listens on 127.0.0.1:5159 (the link is described in stubs/receiver/receiver.c)
 * until 2050 or the port's connection ends. It logs in as a Windows PC with a mouse and, while
 * asked to play, sends the first JPEG (by name) of the stand-in's data folder, scaled to the frame
 * size the receiver announced and encoded at the quality last set on the port, as one block per
 * frame. The input it gets is logged in listInput ("move 32768 16384", "left down", "release",
 * "key down 30", "text hi", ...). Setting: rd.fps, frames a second (default 2).
 */
public class RdPort implements PcStandIn.Port {
	public static final int SENDER_PORT = 5159;
	private static ServerSocket s_Server = null;

	public final List<String> listCmds = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> listInput = Collections.synchronizedList(new ArrayList<String>());
	private final PcStandIn pc;
	private final int iFps;
	private volatile int iQuality = 65;
	private int iKeys = 0;

	public RdPort(PcStandIn pc) {
		this.pc = pc;
		iFps = Integer.parseInt(pc.props.getProperty("rd.fps", "2"));
	}

	@Override
	public void Serve(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		try {
			while (true) {
				byte[] data = new byte[Le(in, 4)];
				in.readFully(data);
				WGPktHeader hdr = new WGPktHeader();
				hdr.Deserialize(data);
				switch (hdr.nCmdID) {
				case 513:
					PcStandIn.Send(s, PcStandIn.Header(16897, 0));
					break;
				case 2049:
					iQuality = hdr.ucReserve[1] & 0xFF;
					listCmds.add("2049 ext=" + hdr.ucReserve[0] + " quality=" + iQuality + " size=" + Size(hdr.iResult));
					OpenSender();
					PcStandIn.Send(s, PcStandIn.Header(18434, 0));
					break;
				case 2050:
					listCmds.add("2050");
					CloseSender();
					break;
				case 2052:
					listCmds.add("2052 ext=" + hdr.ucReserve[0]);
					break;
				case 2053:
					iQuality = hdr.iResult;
					listCmds.add("2053 quality=" + hdr.iResult);
					break;
				case 2054:
					listCmds.add("2054 size=" + Size(hdr.iResult));
					break;
				default:
					listCmds.add(String.valueOf(hdr.nCmdID));
				}
			}
		} finally {
			CloseSender();
		}
	}

	private static String Size(int iValue) {
		return (iValue >>> 16) + "x" + (iValue & 0xFFFF);
	}

	private static int Le(DataInputStream in, int iBytes) throws IOException {
		byte[] b = new byte[4];
		in.readFully(b, 0, iBytes);
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	private static synchronized void CloseSender() {
		if (s_Server != null) {
			try {
				s_Server.close();
			} catch (IOException e) {
			}
			s_Server = null;
		}
	}

	private void OpenSender() throws IOException {
		CloseSender();
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", SENDER_PORT));
		synchronized (RdPort.class) {
			s_Server = server;
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				final List<Socket> links = new ArrayList<Socket>();
				try {
					while (true) {
						final Socket link = server.accept();
						links.add(link);
						Thread l = new Thread(new Runnable() {
							public void run() {
								Link(link);
							}
						}, "RdSender");
						l.setDaemon(true);
						l.start();
					}
				} catch (IOException e) {
				}
				for (Socket link : links)
					Close(link);
			}
		}, "RdSender");
		t.setDaemon(true);
		t.start();
	}

	private static void Close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	/** One receiver's link: its size, whether it plays, and the input it sends. */
	private void Link(final Socket link) {
		final int[] size = new int[2];
		final boolean[] playing = new boolean[1];
		try {
			DataInputStream in = new DataInputStream(link.getInputStream());
			while (true) {
				int iType = in.readUnsignedByte();
				byte[] p = new byte[Le(in, 4)];
				in.readFully(p);
				ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
				switch (iType) {
				case 'H':
				case 'Z':
					size[0] = b.getShort() & 0xFFFF;
					size[1] = b.getShort() & 0xFFFF;
					if (iType == 'H') {
						listInput.add("hello " + size[0] + "x" + size[1]);
						// input type, OS type, app type, its key, SDK 1
						Message(link, 'L', Ints(Global.POIN_MOUSE, Global.OS_Windows, Global.APP_MIRROROP, ++iKeys, 1));
					}
					break;
				case 'P':
					if (!playing[0]) {
						playing[0] = true;
						Message(link, 'S', new byte[0]);
						Thread frames = new Thread(new Runnable() {
							public void run() {
								try {
									while (playing[0]) {
										Frame(link, size[0], size[1]);
										Thread.sleep(1000 / Math.max(1, iFps));
									}
								} catch (Exception e) {
								}
							}
						}, "RdFrames");
						frames.setDaemon(true);
						frames.start();
					}
					break;
				case 'S':
					playing[0] = false;
					Message(link, 'E', new byte[0]);
					break;
				case 'R':
					Frame(link, size[0], size[1]);
					break;
				case 'O':
					return;
				case 'M':
					listInput.add("move " + (b.getShort() & 0xFFFF) + " " + (b.getShort() & 0xFFFF)
							+ (b.get() != 0 ? " left" : "") + (b.get() != 0 ? " right" : ""));
					break;
				case 'B':
					listInput.add(new String[] { "release", "left down", "right down", "wheel up", "wheel down" }[p[0]]);
					break;
				case 'K':
					listInput.add("key " + (p[0] != 0 ? "down " : "up ") + (b.getShort(1) & 0xFFFF));
					break;
				case 'T':
					listInput.add("text " + new String(p, StandardCharsets.UTF_16LE));
					break;
				case 'F':
					listInput.add("touch " + p[0] + " " + (b.getShort(1) & 0xFFFF) + " " + (b.getShort(3) & 0xFFFF) + " " + p[5]);
					break;
				default:
					listInput.add((char) iType + " " + p.length + " bytes");
				}
			}
		} catch (IOException e) {
		} finally {
			playing[0] = false;
			Close(link);
		}
	}

	private static byte[] Ints(int... values) {
		ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int v : values)
			b.putInt(v);
		return b.array();
	}

	private static void Message(Socket link, int iType, byte[] p) throws IOException {
		OutputStream out = link.getOutputStream();
		synchronized (link) {
			out.write(iType);
			out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(p.length).array());
			out.write(p);
			out.flush();
		}
	}

	/** The data folder's first JPEG, scaled to w x h and encoded at the current quality, as one block. */
	private void Frame(Socket link, int w, int h) throws IOException {
		File[] files = pc.fileData.listFiles();
		File pic = null;
		if (files != null) {
			Arrays.sort(files);
			for (File f : files)
				if (pic == null && f.getName().toLowerCase().matches(".*\\.jpe?g"))
					pic = f;
		}
		if (pic == null || w <= 0 || h <= 0)
			return;
		BufferedImage img = ImageIO.read(pic);
		BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		scaled.createGraphics().drawImage(img, 0, 0, w, h, null);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(Math.max(1, Math.min(100, iQuality)) / 100f);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(jpg);
		writer.setOutput(out);
		writer.write(null, new IIOImage(scaled, null, null), param);
		out.close();
		writer.dispose();
		ByteBuffer b = ByteBuffer.allocate(10 + jpg.size()).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 0).putShort((short) 0).putShort((short) (w - 1)).putShort((short) (h - 1));
		b.put((byte) 1).put((byte) Global.CODEC_JPEG).put(jpg.toByteArray());
		Message(link, 'I', b.array());
	}
}
