/*
 * Compile-time constants only: every flag is 0, and MAX_CALLS is 1. Java inlines static final
 * primitives and Strings into the classes that use them, so a change here needs those classes
 * rebuilt too.
 */
package lib.relay;

/**
 * Defaults of the NAT library settings: device, SIP/STUN/TURN servers, log and UPnP ports. The
 * device and the servers stay empty here: RegistRelayFunc.SetConfigFunc fills them from the
 * account's settings at login.
 */
public class CfgDataInit {
	public static final String DEVICE_ID		= "";
	public static final String DEVICE_PWD		= "";
	public static final String LOG_FILE_PATH	= "";
	public static final String SIP_SRV			= "";
	public static final String SIP_SRV2			= "";
	public static final String SIP_SRV3			= "";
	public static final String STUN_SRV			= "";
	public static final String TURN_SRV			= "";
	public static final String TURN_SRV2		= "";

	public static final int UPNP_FLAG			= 0;
	public static final int FORCE_TO_USE_ICE	= 0;
	public static final int LOG_FILE_FLAG		= 0;
	public static final int LOG_LOG_LEVEL		= 0;
	/**
	 * Unlike the flags, this is 1, not 0.
	 */
	public static final int MAX_CALLS			= 1;
	public static final int USE_STUN			= 0;
	public static final int USE_TLS				= 0;
	public static final int VERIFY_SERVER		= 0;
	public static final int USE_TURN			= 0;

	// UPnP port mappings; each array holds USER_PORT_CNT entries.
	public static final int USER_PORT_CNT		= 0;
	/**
	 * The count is 0 and all four arrays are empty. A mapping needs an element at the same index
	 * in each array and a count raised to match.
	 */
	public static final int[] LOCAL_DATA		= {};
	public static final int[] EXTERNAL_DATA		= {};
	public static final int[] LOCAL_CTL			= {};
	public static final int[] EXTERNAL_CTL		= {};
}
