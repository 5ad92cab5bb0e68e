/*
 * Each method reports the outcome of one relay or NAT request, with true meaning success;
 * ListProfileFinished receives the device list instead, and CBClientSocket receives a string.
 */
package lib.relay;

import java.util.List;

/**
 * Results of the relay requests of RelayInterface, called on its worker thread or on the NAT
 * library's thread.
 */
public interface onAuthListener {
	void CBClientSocket(String sCBString);

	void GetAuthFinished(boolean bValue);

	void CBInit(boolean b);

	void ListProfileFinished(List<DevListInfo> relay_list);

	void LogoutFinished(boolean b);

	void CBMakeCall(boolean b);

	void CBHangUp(boolean b);

	void CBDeInit(boolean b);
}
