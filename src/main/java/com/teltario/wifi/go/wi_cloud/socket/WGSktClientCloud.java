/*
 * Reuses WGSktClientFile wholesale and only points it at the cloud port and the cloud folder.
 */
package com.teltario.wifi.go.wi_cloud.socket;

import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_file.socket.WGSktClientFile;

/**
 * The cloud port's client: file jobs the PC pushes (downloads from a cloud) are stored under the
 * cloud folder; every other packet goes to the observers.
 */
public class WGSktClientCloud extends WGSktClientFile {

	public WGSktClientCloud() {
		// The port and the folder are read from shared singletons once, when the client is built.
		iServerPort = WGSktCollection.getInstance().iCloudPort;
		strRootDir = globalVariable.getInstance().GetCloudDir();
	}
}
