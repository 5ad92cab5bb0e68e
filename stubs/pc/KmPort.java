package pc;

import com.teltario.wifi.go.main.packet.WGPktHeader;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keyboard/mouse port of the PC stand-in (function 16), a plain stand-in of the PC program's, not
 * the real one. It reads the frames the phone's KMWiFiSocket writes (4-byte little-endian length,
 * then a WG packet) and checks each: a known command with the body it needs (1793 key, 1809
 * button, 1810 move, 1811 region, 1812 wheel, 1813/1825 zoom, 1826/1827 zoom mode: two ints; 1794
 * text: an int count then that many UTF-16LE chars; 1814 switch window: the bare header). A packet
 * that passes gets one line in listEvents, printed too, and one reply as SocketBase waits for: a
 * frame holding the header cmd + 0x4000 whose last byte is the XOR of all the bytes before it.
 * The phone closing the connection adds the line "closed". It has no settings of its own.
 */
public class KmPort implements PcStandIn.Port {
	/** What the phone did, one readable line per event, in order. */
	public final List<String> listEvents = Collections.synchronizedList(new ArrayList<String>());
	private final List<Socket> listSockets = Collections.synchronizedList(new ArrayList<Socket>());

	@Override
	public void Serve(Socket s) throws IOException {
		listSockets.add(s);
		DataInputStream in = new DataInputStream(s.getInputStream());
		while (true) {
			byte[] data;
			try {
				data = PcStandIn.Read(in);
			} catch (IOException e) {
				Event("closed");
				throw e;
			}
			String strEvent = Parse(data);
			if (strEvent == null) {
				System.out.println("[KmPort] bad packet of " + data.length + " bytes");
				continue;
			}
			Event(strEvent);
			byte[] reply = PcStandIn.Header((data[0] & 0xFF | (data[1] & 0xFF) << 8) + 0x4000, 0);
			byte btXor = 0x10;		// the frame's length bytes 10 00 00 00
			for (int i = 0; i < reply.length - 1; i++)
				btXor ^= reply[i];
			reply[reply.length - 1] = btXor;
			PcStandIn.Send(s, reply);
		}
	}

	/** Closes the phones' connections, as a lost link does. */
	public void Drop() throws IOException {
		synchronized (listSockets) {
			for (Socket s : listSockets)
				s.close();
		}
	}

	private void Event(String strEvent) {
		listEvents.add(strEvent);
		System.out.println("[KmPort] " + strEvent);
	}

	/** The event a packet carries, or null when it fails the checks. */
	private static String Parse(byte[] data) {
		if (data.length < WGPktHeader.iHeaderSize)
			return null;
		ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		int iCmd = buf.getShort(0);
		if (iCmd == 1814)
			return data.length == 16 ? "switch window" : null;
		if (iCmd == 1794) {
			int iLen = data.length >= 20 ? buf.getInt(16) : -1;
			if (iLen < 0 || data.length != 20 + 2 * iLen)
				return null;
			char[] text = new char[iLen];
			for (int i = 0; i < iLen; i++)
				text[i] = buf.getChar(20 + 2 * i);
			return "text " + new String(text);
		}
		if (data.length != 24)
			return null;
		int v1 = buf.getInt(16), v2 = buf.getInt(20);
		String[] strButtons = { "", "left", "right" }, strActions = { "", "click", "down", "up" };
		switch (iCmd) {
		case 1793:
			return "key " + v1;
		case 1809:
			return v1 >= 1 && v1 <= 2 && v2 >= 1 && v2 <= 3 ? "button " + strButtons[v1] + " " + strActions[v2] : null;
		case 1810:
			return "move " + v1 + " " + v2;
		case 1811:
			return v1 >= 1 && v1 <= 9 ? "region " + v1 : null;
		case 1812:
			return "wheel " + v1;
		case 1813:
			return "zoom " + v1 + " mode 1";
		case 1825:
			return "zoom " + v1 + " mode 2";
		case 1826:
			return "zoom mode 2";
		case 1827:
			return "zoom mode 1";
		default:
			return null;
		}
	}
}
