/*
 * A plain holder filled by the constructor. NIOSktClient.FindDevs encodes both keys as UTF-16LE,
 * so both must be set before a search.
 */
package com.teltario.sbinlibs.socket.NIOSocket;

/**
 * Discovery parameters: the PC's UDP discovery port and the keys both sides identify with.
 */
public class NIODiscoverIPInfo {

	public int iPort;
	public String strServerKey;
	public String strClientKey;

	public NIODiscoverIPInfo(int iPort, String strServerKey, String strClientKey) {
		this.iPort = iPort;
		this.strServerKey = strServerKey;
		this.strClientKey = strClientKey;
	}
}
