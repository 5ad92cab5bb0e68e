package lib.relay;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the relay web service: login, device list, presence, keep-alive, logout and the NAT
 * settings of the account. Nothing here reaches a network: login fails, the list is empty. Its
 * behaviour comes with the issue on the relay.
 */
public class RegistRelayFunc {

	public static boolean GetRelaySAuthFunc(Context con, String userId, String userPwd) {
		return false;
	}

	public static List<DevListInfo> ListProfileFunc() {
		return new ArrayList<DevListInfo>();
	}

	public static boolean LogOutRelaySFunc() {
		return true;
	}

	public static void GetKeepAliveFunc() {
	}

	/**
	 * Returns the settings to use: the given defaults, with the account's in the relay issue.
	 */
	public static NatCfg SetConfigFunc(NatCfg natcfg) {
		return natcfg;
	}

	/**
	 * Presence of this device: "2" after init, "0" after deinit.
	 */
	public void GetUpdateProfile(String strStatus) {
	}
}
