package relay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import pc.PcStandIn;

/**
 * Relay stand-in: a plain stand-in of the relay web service (and of the relay's call server that
 * the NAT library registers and calls through), not the real one. HTTP on 127.0.0.1 only; every
 * request is a form (POST body or query), every good answer a 200 with JSON, anything refused a
 * 403 or 404:
 * - /login account, password -> {"token", "nat": {device_id, device_pwd, sip_srv, stun_srv,
 *   turn_srv}}: the phone's NAT identity for this session, and this stand-in as every server;
 * - /devices, /keepalive, /logout token; /presence token, status (the phone's presence);
 * - the call server, for stubs/natnl: /natnl/register device_id, device_pwd (a logged-in
 *   session's); /natnl/call from, to -> the call id, when "to" is an online ("2") device of the
 *   caller's account; /natnl/hangup call (an open call); /natnl/unregister device_id.
 * Settings (start arguments key=value, or config=FILE naming a properties file with the same keys):
 * port (5090), account.NAME=PASSWORD, devices.NAME=ID:Name:status[:service],... (service "0004"
 * when left out). Alone: java -cp target/test-classes relay.RelayStandIn account.me=secret
 */
public class RelayStandIn {
	public int iPort = 5090;
	/** Passwords by account. */
	public final Map<String, String> mapAccounts = new LinkedHashMap<String, String>();
	/** Devices by account, each {id, name, service, status}. */
	public final Map<String, List<String[]>> mapDevices = new HashMap<String, List<String[]>>();

	/** Sessions: account by token; registered phones: token by NAT device id; open calls. */
	private final Map<String, String> mapSessions = new HashMap<String, String>();
	private final Map<String, String> mapRegistered = new HashMap<String, String>();
	private final List<Integer> listCalls = new ArrayList<Integer>();
	/** The phones' presence by account, as last updated. */
	public final Map<String, String> mapPresence = new HashMap<String, String>();
	private int iNextCall = 1;
	private HttpServer server = null;

	public static RelayStandIn fromArgs(String... args) throws IOException {
		Properties props = PcStandIn.Settings(args);
		RelayStandIn relay = new RelayStandIn();
		relay.iPort = Integer.parseInt(props.getProperty("port", "5090"));
		for (String strKey : props.stringPropertyNames()) {
			if (strKey.startsWith("account."))
				relay.mapAccounts.put(strKey.substring(8), props.getProperty(strKey));
			else if (strKey.startsWith("devices."))
				for (String strDev : props.getProperty(strKey).split(","))
					relay.AddDevice(strKey.substring(8), strDev.split(":"));
		}
		return relay;
	}

	public static void main(String[] args) throws Exception {
		fromArgs(args).start();
		Thread.sleep(Long.MAX_VALUE);
	}

	/** Adds the account's device from {id, name, status[, service]}. */
	public synchronized void AddDevice(String strAccount, String... strDev) {
		if (!mapDevices.containsKey(strAccount))
			mapDevices.put(strAccount, new ArrayList<String[]>());
		mapDevices.get(strAccount).add(new String[] {strDev[0], strDev[1], strDev.length > 3 ? strDev[3] : "0004", strDev[2]});
	}

	public RelayStandIn start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 8);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String strReply;
				try {
					strReply = Answer(ex.getRequestURI().getPath(), Form(ex));
				} catch (RuntimeException e) {
					strReply = null;
				}
				byte[] data = (strReply == null ? "{}" : strReply).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json");
				ex.sendResponseHeaders(strReply == null ? 403 : 200, data.length);
				OutputStream out = ex.getResponseBody();
				out.write(data);
				out.close();
			}
		});
		server.start();
		return this;
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	/** Ends every open call on the relay's side, as when the PC's end drops. */
	public synchronized void DropCalls() {
		listCalls.clear();
	}

	/** The JSON answer of the request, or null to refuse it. */
	private synchronized String Answer(String strPath, Map<String, String> form) {
		String strAccount = mapSessions.get(Value(form, "token"));
		if (strPath.equals("/login")) {
			String strPw = mapAccounts.get(Value(form, "account"));
			if (strPw == null || !strPw.equals(Value(form, "password")))
				return null;
			String strToken = Long.toHexString(System.nanoTime());
			mapSessions.put(strToken, Value(form, "account"));
			String strSrv = "[" + Quote("127.0.0.1:" + iPort) + "]";
			return "{\"token\":" + Quote(strToken) + ",\"nat\":{\"device_id\":" + Quote(Value(form, "account") + ".phone")
					+ ",\"device_pwd\":" + Quote(strToken) + ",\"sip_srv\":" + strSrv + ",\"stun_srv\":" + strSrv
					+ ",\"turn_srv\":" + strSrv + "}}";
		}
		if (strPath.equals("/devices") && strAccount != null) {
			StringBuilder sb = new StringBuilder("{\"devices\":[");
			List<String[]> list = mapDevices.get(strAccount);
			for (int i = 0; list != null && i < list.size(); i++)
				sb.append(i > 0 ? "," : "").append("{\"id\":").append(Quote(list.get(i)[0])).append(",\"name\":")
						.append(Quote(list.get(i)[1])).append(",\"service\":").append(Quote(list.get(i)[2]))
						.append(",\"status\":").append(Quote(list.get(i)[3])).append("}");
			return sb.append("]}").toString();
		}
		if (strPath.equals("/presence") && strAccount != null) {
			mapPresence.put(strAccount, Value(form, "status"));
			return "{}";
		}
		if (strPath.equals("/keepalive") && strAccount != null)
			return "{}";
		if (strPath.equals("/logout") && mapSessions.remove(Value(form, "token")) != null)
			return "{}";
		if (strPath.equals("/natnl/register")) {
			String strDevice = Value(form, "device_id");
			String strSession = mapSessions.get(Value(form, "device_pwd"));
			if (strSession == null || !strDevice.equals(strSession + ".phone"))
				return null;
			mapRegistered.put(strDevice, Value(form, "device_pwd"));
			return "{}";
		}
		if (strPath.equals("/natnl/call")) {
			String strCaller = mapSessions.get(mapRegistered.get(Value(form, "from")));
			List<String[]> list = strCaller == null ? null : mapDevices.get(strCaller);
			for (int i = 0; list != null && i < list.size(); i++)
				if (list.get(i)[0].equals(Value(form, "to")) && list.get(i)[3].equals("2")) {
					listCalls.add(iNextCall);
					return "{\"call_id\":" + (iNextCall++) + "}";
				}
			return null;
		}
		if (strPath.equals("/natnl/hangup") && listCalls.remove(Integer.valueOf(Value(form, "call"))))
			return "{}";
		if (strPath.equals("/natnl/unregister") && mapRegistered.remove(Value(form, "device_id")) != null)
			return "{}";
		return null;
	}

	private static String Value(Map<String, String> form, String strKey) {
		String strValue = form.get(strKey);
		return strValue == null ? "" : strValue;
	}

	/** The query's and the body's fields. */
	private static Map<String, String> Form(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int iLen; (iLen = in.read(buf)) > 0; )
			body.write(buf, 0, iLen);
		String strQuery = ex.getRequestURI().getRawQuery();
		Map<String, String> form = new HashMap<String, String>();
		for (String strPair : ((strQuery == null ? "" : strQuery) + "&" + body.toString("UTF-8")).split("&")) {
			int i = strPair.indexOf('=');
			if (i > 0)
				form.put(URLDecoder.decode(strPair.substring(0, i), "UTF-8"), URLDecoder.decode(strPair.substring(i + 1), "UTF-8"));
		}
		return form;
	}

	private static String Quote(String strValue) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : strValue.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}
}
