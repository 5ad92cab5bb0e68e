/*
 * Holds the NAT library's settings as plain public fields with no checks. The NatConfig and
 * UpnpCfg constructors put a fresh object in every array slot, so no slot is null until a caller
 * replaces it.
 */
package com.teltario.natapi;

/**
 * Settings of the NAT library (device, SIP/STUN/TURN servers, tunnel ports, UPnP, log), read by
 * the library over JNI. The port arrays come filled with 8 empty entries.
 */
public class NatConfig {
	public String device_id;
	public String device_pwd;
	public int force_to_use_ice;
	public int max_calls;
	public int sip_srv_cnt;
	public String[] sip_srv;
	public int stun_srv_cnt;
	public String[] stun_srv;
	public int turn_srv_cnt;
	public String[] turn_srv;
	public int use_stun;
	public int use_tls;
	public int verify_server;
	public int use_turn;
	public int tnl_timeout_sec;
	public int disable_sdp_compress;
	public int bandwidth_KBs_limit;
	public int srv_port_count;
	/**
	 * Both arrays are fixed at 8 slots, whatever srv_port_count says.
	 */
	public SrvPort[] natnl_srv_ports = new SrvPort[8];
	public SrvPort[] natnl_tunnel_ports = new SrvPort[8];
	public UpnpCfg mUpnpCfg = new UpnpCfg();
	public LogCfg mLogCfg = new LogCfg();

	public static class UsrPort {
		public int local_data;
		public int external_data;
		public int local_ctl;
		public int external_ctl;
	}

	public static class UpnpCfg {
		public int flag;
		public int user_port_count;
		/**
		 * Also fixed at 8 slots, each filled by the constructor below.
		 */
		public UsrPort[] usr_port = new UsrPort[8];

		public UpnpCfg() {
			for (int i = 0; i < usr_port.length; i++)
				usr_port[i] = new UsrPort();
		}
	}

	public static class LogCfg {
		public int log_file_flags;
		public String log_filename;
		public int log_level;
	}

	public NatConfig() {
		// One loop bounded by natnl_srv_ports fills both arrays, so the two must keep the same
		// length.
		for (int i = 0; i < natnl_srv_ports.length; i++) {
			natnl_srv_ports[i] = new SrvPort();
			natnl_tunnel_ports[i] = new SrvPort();
		}
	}
}
