/*
 * A plain pair of string fields with no checks; both start null.
 */
package com.teltario.natapi;

/**
 * One port pair of the NAT tunnel: the local port and the remote (PC side) port, as text.
 */
public class SrvPort {
	public String lport;
	public String rport;
}
