/*
 * Carries one tunnel event; on_natnl_tnl_event is empty here, so a subclass overrides it to act on
 * the fields already set.
 */
package com.teltario.natapi;

/**
 * Tunnel event handed to NatLibInit. The NAT library fills the fields and then calls
 * on_natnl_tnl_event, on its own thread.
 */
public class NatCallback {
	public int call_id;
	public int status_code;
	public int event_code;
	public String event_text;
	public String status_text;
	public String CalleeSDKVersion;
	public String CallerSDKVersion;
	public String user_id;
	public String device_id;

	public void on_natnl_tnl_event() {
	}
}
