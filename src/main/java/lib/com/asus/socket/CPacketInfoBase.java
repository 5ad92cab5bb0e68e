/*
 * Short.reverseBytes swaps the two bytes, so 0x1234 becomes 0x3412; applying it twice gives the
 * value back.
 */
package lib.com.asus.socket;

/**
 * Base of the Bluetooth remote packets: the byte-order helper they share. The peer is little-endian
 * while DataOutputStream writes big-endian, so every short is swapped on its way in and out.
 */
public class CPacketInfoBase {
	public static short swapShort(short nValue) {
		return Short.reverseBytes(nValue);
	}
}
