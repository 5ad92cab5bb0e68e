/*
 * Reuses the file client as it stands and only points it at the shot & send port from
 * WGSktCollection and the folder from globalVariable. Both values are read once, in the
 * constructor.
 */
package com.teltario.wifi.go.wi_shot_send.socket;

import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_file.socket.WGSktClientFile;

/**
 * The shot & send port's client: file jobs the PC pushes (its screen captures) are stored under
 * the shot & send folder; every other packet goes to the observers.
 */
public class WGSktClientShotSend extends WGSktClientFile {

	public WGSktClientShotSend() {
		iServerPort = WGSktCollection.getInstance().iShotSendPort;
		strRootDir = globalVariable.getInstance().GetShotSendDir();
	}
}
