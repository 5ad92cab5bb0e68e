/*
 * Sends a wake-on-LAN packet to a local UDP socket and compares the bytes received.
 */
package com.teltario.sbinlibs.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class NetworkHelpTest {

    @Test
    public void magicPacketIsSixFFThenSixteenTimesTheMac() throws Exception {
        DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        try {
            receiver.setSoTimeout(5000);
            // The MAC mixes '-', ':', '.' and no separator, in both letter cases, and must still
            // parse to 00 1a 2b 3c 4d 5e.
            NetworkHelp.getInstance().SendMagicPacket("127.0.0.1", "00-1a:2B.3c4D5e", receiver.getLocalPort());

            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            receiver.receive(packet);
            // Six bytes of 0xFF plus 16 copies of the 6-byte address: 6 + 96 = 102.
            assertEquals(102, packet.getLength());
            byte[] expected = new byte[102];
            Arrays.fill(expected, 0, 6, (byte) 0xFF);
            byte[] mac = {0x00, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e};
            // Offsets 6, 12 and so on up to 96 give the 16 copies.
            for (int i = 6; i < 102; i += 6)
                System.arraycopy(mac, 0, expected, i, 6);
            assertArrayEquals(expected, Arrays.copyOf(packet.getData(), packet.getLength()));
        } finally {
            receiver.close();
        }
    }
}
