/*
 * Tests NIOSktClient against real loopback sockets: a TCP connect with a framed send and receive,
 * a close from the server side, and a UDP discovery that filters replies by key. Notifies are
 * queued only when delivered on the main looper, and next() pumps that looper while it waits, so a
 * notify sent from another thread makes the test fail. tearDown destroys the client and closes the
 * server-side sockets after each test.
 */
package com.teltario.sbinlibs.socket.NIOSocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Observer;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class NIOSktClientTest {
	private final LinkedBlockingQueue<NIONotifyInfo> got = new LinkedBlockingQueue<NIONotifyInfo>();
	// Only notifies delivered on the main looper are recorded.
	private final Observer observer = (o, arg) -> {
		if (Looper.myLooper() == Looper.getMainLooper())
			got.add((NIONotifyInfo) arg);
	};
	private NIOSktClient client;
	private ServerSocket server;
	private Socket peer;

	@After
	public void tearDown() throws Exception {
		client.Destroy();
		if (peer != null) peer.close();
		if (server != null) server.close();
	}

	private NIONotifyInfo next() throws Exception {
		long lEnd = System.currentTimeMillis() + 5000;
		// Polls every 10 ms for up to 5 s; on timeout it returns null, and the caller's field
		// access then fails.
		while (got.isEmpty() && System.currentTimeMillis() < lEnd) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got.poll();
	}

	private void connect() throws Exception {
		// Port 0 picks a free port, and a backlog of 1 is enough for the single client.
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(5000);
		client = new NIOSktClient();
		client.addObserver(observer);
		client.BeginConnect("127.0.0.1", server.getLocalPort());
		peer = server.accept();
		peer.setSoTimeout(5000);
		// Every TCP test starts from a connected client, signalled by notify code 17.
		assertEquals(17, next().btNotifyCode);
	}

	@Test
	public void framedRoundTrip() throws Exception {
		connect();
		// The frame is a 4-byte little-endian length equal to the first argument, 3, followed by
		// that many bytes of the array; only 7 bytes are read, so the trailing 9 is not checked.
		client.SendData(3, new byte[] {1, 2, 3, 9});
		byte[] frame = new byte[7];
		new DataInputStream(peer.getInputStream()).readFully(frame);
		assertArrayEquals(new byte[] {3, 0, 0, 0, 1, 2, 3}, frame);

		// Incoming frames use the same layout: length 2, then bytes 7 and 8, which arrive as the
		// notify's data with type 1 and the server's port.
		peer.getOutputStream().write(new byte[] {2, 0, 0, 0, 7, 8});
		NIONotifyInfo n = next();
		assertEquals(1, n.btNotifyType);
		assertEquals(server.getLocalPort(), n.iPort);
		assertArrayEquals(new byte[] {7, 8}, n.pbtData);
	}

	@Test
	public void serverCloseIsReported() throws Exception {
		connect();
		peer.close();
		NIONotifyInfo n = next();
		assertEquals(0, n.btNotifyType);
		// The close may be reported with code 18 or 20, and the test accepts both.
		assertTrue(n.btNotifyCode == 18 || n.btNotifyCode == 20);
	}

	@Test
	public void discoveryKeepsOnlyRepliesWithTheServerKey() throws Exception {
		System.setProperty("sbinlibs.discover.address", "127.0.0.1");
		DatagramSocket pc = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		pc.setSoTimeout(5000);
		client = new NIOSktClient() {
			@Override
			protected Object OnDiscoverReply(byte[] data, int iLen, String strFromIP) {
				return new String(data, 0, iLen) + "@" + strFromIP;
			}
		};
		client.addObserver(observer);
		client.BeginFindDevs(5050, new NIODiscoverIPInfo(pc.getLocalPort(), "SrvKey", "CliKey"));

		DatagramPacket req = new DatagramPacket(new byte[100], 100);
		pc.receive(req);
		// The request carries the client key in UTF-16LE and is sent to pc's port.
		assertEquals("CliKey", new String(req.getData(), 0, req.getLength(), "UTF-16LE"));
		// Two replies, and only the first starts with the server key; the device list ends with
		// one entry, so the other reply is dropped.
		for (String strKey : new String[] {"SrvKey", "Other!"}) {
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			reply.write(strKey.getBytes("UTF-16LE"));
			reply.write("PC1".getBytes("US-ASCII"));
			pc.send(new DatagramPacket(reply.toByteArray(), reply.size(), req.getSocketAddress()));
		}
		NIONotifyInfo n = next();
		pc.close();
		assertEquals(21, n.btNotifyCode);
		assertEquals(5050, n.iPort);
		assertEquals(Arrays.asList("PC1@127.0.0.1"), client.listDevs);
	}
}
