/*
 * Plain holder whose fields start as empty strings rather than null until the list fills them.
 */
package lib.relay;

/**
 * One device of the relay account's list: its id (dialled by MakeCall), name, service ("0004" is
 * the PC app) and status ("2" is online).
 */
public class DevListInfo {
	public String DEVICE_ID = "";
	public String DEVICE_NAME = "";
	public String DEVICE_SERVICE = "";
	public String DEVICE_STATUS = "";
}
