/*
 * Keeps one relay session in static state. A login stores the token and NAT settings from its
 * answer. The device list, presence, keep-alive and logout requests send that token, and
 * SetConfigFunc merges the stored settings into a NatCfg. Every request goes through Post, which
 * returns null for a missing address, a non-200 status, a network error or a body that is not a
 * JSON object, so each caller treats null as failure. Login must come first: until then the token
 * is empty and SetConfigFunc returns its input unchanged.
 */
package lib.relay;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the relay web service: login, device list, presence, keep-alive, logout and the NAT
 * settings of the account. Blocking HTTP (callers run it on RelayInterface's worker) to the
 * address host:port in the system property "relay.service.address"; without it nothing is
 * reached and login fails. Requests are form posts, answers JSON; the login's session token goes
 * with every later request.
 */
public class RegistRelayFunc {
	public static final String ADDRESS_PROPERTY = "relay.service.address";

	// The session of the last good login, and the account's NAT settings it brought.
	private static String strToken = "";
	/**
	 * Null until a login answer carries a "nat" object, and reset by a successful logout; while it
	 * is null, SetConfigFunc returns its defaults untouched.
	 */
	private static JSONObject m_NatSettings = null;

	public static boolean GetRelaySAuthFunc(Context con, String userId, String userPwd) {
		JSONObject reply = Post("login", "account=" + Encode(userId) + "&password=" + Encode(userPwd));
		if (reply == null)
			return false;
		// A reply without a token still replaces the old session with an empty token and returns
		// false; a null reply leaves the previous token and settings as they were.
		strToken = reply.optString("token", "");
		m_NatSettings = reply.optJSONObject("nat");
		return strToken.length() > 0;
	}

	/**
	 * Returns an empty list, never null, when the request fails or the answer has no "devices"
	 * array; missing item fields become empty strings through optString.
	 */
	public static List<DevListInfo> ListProfileFunc() {
		List<DevListInfo> listDevice = new ArrayList<DevListInfo>();
		JSONObject reply = Post("devices", "token=" + Encode(strToken));
		JSONArray devices = (reply == null) ? null : reply.optJSONArray("devices");
		for (int i = 0; devices != null && i < devices.length(); i++) {
			JSONObject item = devices.optJSONObject(i);
			DevListInfo dev = new DevListInfo();
			dev.DEVICE_ID = item.optString("id");
			dev.DEVICE_NAME = item.optString("name");
			dev.DEVICE_SERVICE = item.optString("service");
			dev.DEVICE_STATUS = item.optString("status");
			listDevice.add(dev);
		}
		return listDevice;
	}

	/**
	 * The session is kept if the logout request fails, so later requests still carry the old
	 * token.
	 */
	public static boolean LogOutRelaySFunc() {
		boolean bValue = Post("logout", "token=" + Encode(strToken)) != null;
		if (bValue) {
			strToken = "";
			m_NatSettings = null;
		}
		return bValue;
	}

	/**
	 * The answer is ignored, so a failed keep-alive is not reported to the caller.
	 */
	public static void GetKeepAliveFunc() {
		Post("keepalive", "token=" + Encode(strToken));
	}

	/**
	 * Returns the settings to use: the given defaults, with this device's id and password and the
	 * SIP, STUN and TURN servers the login gave for the account.
	 */
	public static NatCfg SetConfigFunc(NatCfg natcfg) {
		JSONObject nat = m_NatSettings;
		if (nat == null)
			return natcfg;
		// Each field keeps its given value when its key is absent: an answer with only "sip_srv":
		// ["a","b"] replaces sip_srv, sets sip_srv_cnt to 2, and leaves id, password, STUN and
		// TURN as passed in.
		natcfg.device_id = nat.optString("device_id", natcfg.device_id);
		natcfg.device_pwd = nat.optString("device_pwd", natcfg.device_pwd);
		natcfg.sip_srv = Servers(nat, "sip_srv", natcfg.sip_srv);
		// Each count is recomputed from its array so the two match, including when a default array
		// is kept.
		natcfg.sip_srv_cnt = natcfg.sip_srv.length;
		natcfg.stun_srv = Servers(nat, "stun_srv", natcfg.stun_srv);
		natcfg.stun_srv_cnt = natcfg.stun_srv.length;
		natcfg.turn_srv = Servers(nat, "turn_srv", natcfg.turn_srv);
		natcfg.turn_srv_cnt = natcfg.turn_srv.length;
		return natcfg;
	}

	/**
	 * Presence of this device: "2" after init, "0" after deinit.
	 */
	public void GetUpdateProfile(String strStatus) {
		Post("presence", "token=" + Encode(strToken) + "&status=" + Encode(strStatus));
	}

	/**
	 * An empty JSON array gives an empty array, not the default; optString turns non-string
	 * entries into their string form.
	 */
	private static String[] Servers(JSONObject nat, String strKey, String[] strDefault) {
		JSONArray list = nat.optJSONArray(strKey);
		if (list == null)
			return strDefault;
		String[] strServers = new String[list.length()];
		for (int i = 0; i < strServers.length; i++)
			strServers[i] = list.optString(i);
		return strServers;
	}

	/**
	 * Null becomes an empty value, and an encoding failure also gives an empty value instead of an
	 * exception.
	 */
	private static String Encode(String strValue) {
		try {
			return URLEncoder.encode(strValue == null ? "" : strValue, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Posts the form to the service's path; the JSON answer of a 200, else null.
	 */
	private static JSONObject Post(String strPath, String strForm) {
		// The property is read on every call, so the address can be set or changed at runtime; an
		// empty value returns null before any connection is made.
		String strAddress = System.getProperty(ADDRESS_PROPERTY, "");
		if (strAddress.length() == 0)
			return null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL("http://" + strAddress + "/" + strPath).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(strForm.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 counts as failure, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int iLen; (iLen = in.read(buf)) > 0; )
				body.write(buf, 0, iLen);
			in.close();
			// A body that is not a JSON object throws here, and the catch turns that into null.
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			Log.d("RegistRelayFunc", strPath + ": " + e);
			return null;
		} finally {
			// Disconnect runs on every path out of the try, including the early return on a bad
			// status.
			if (conn != null)
				conn.disconnect();
		}
	}
}
