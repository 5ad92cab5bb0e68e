/*
 * Fills the data part of CEasyRemotePacketInfo through its inherited out and in streams. A failed
 * write or read is swallowed, leaving the fields as they were. A code of 0x0102 goes out as bytes
 * 02 01.
 */
package lib.com.asus.socket;

/**
 * A plain command packet: header, then the data length and the command code (both little-endian
 * shorts), then the checksum. Byte 10 is thereby the low byte of nCmdCode.
 */
public class CPacketInfoNormal extends CEasyRemotePacketInfo {
	public short nCmdCode;

	@Override
	protected void serializeData() {
		try {
			out.writeShort(swapShort(nDataLength));
			out.writeShort(swapShort(nCmdCode));
		} catch (Exception e) {
		}
	}

	@Override
	protected void DeserializeData() {
		try {
			nDataLength = swapShort(in.readShort());
			nCmdCode = swapShort(in.readShort());
		} catch (Exception e) {
		}
	}
}
