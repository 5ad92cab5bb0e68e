/*
 * Two sets of codes: request ids 1001 to 1004 (init, make call, hang up, deinit) and the results
 * reported for them. Each request has an OK code, and the next number is its FAILED code, from 1
 * to 8 in the same order. WndHandler receives the init and deinit ids as message codes.
 */
package lib.relay;

/**
 * The last requested NAT operation (NatCb reads an event against it) and the tunnel event codes
 * the NAT library reports in NatCallback.event_code (the stand-in library of stubs/natnl uses
 * the same numbers).
 */
public class Natnl_Event {
	public static final int NATNL_API_ID_INIT		= 1001;
	public static final int NATNL_API_ID_MAKECALL	= 1002;
	public static final int NATNL_API_ID_HANGUP		= 1003;
	public static final int NATNL_API_ID_DEINIT		= 1004;

	public static final int NATNL_TNL_EVENT_INIT_OK			= 1;
	public static final int NATNL_TNL_EVENT_INIT_FAILED		= 2;
	public static final int NATNL_TNL_EVENT_MAKECALL_OK		= 3;
	public static final int NATNL_TNL_EVENT_MAKECALL_FAILED	= 4;
	public static final int NATNL_TNL_EVENT_HANGUP_OK		= 5;
	public static final int NATNL_TNL_EVENT_HANGUP_FAILED	= 6;
	public static final int NATNL_TNL_EVENT_DEINIT_OK		= 7;
	public static final int NATNL_TNL_EVENT_DEINIT_FAILED	= 8;
}
