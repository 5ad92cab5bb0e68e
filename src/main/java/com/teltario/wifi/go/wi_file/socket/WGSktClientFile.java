/*
 * Routes file-transfer notifications, taken from a queue on a notify thread, to one receiver per
 * transfer job keyed by a GUID string. Each notification's header is decoded to read its command
 * ID. A job-info packet creates and registers a receiver; file-list, file-info and file-data
 * packets are handed to the receiver found for their GUID; an end-of-job packet destroys and
 * unregisters it. Any other command is posted to the main looper. A job-info packet must arrive
 * before the other packets of its GUID, or they are dropped.
 */
package com.teltario.wifi.go.wi_file.socket;

import android.os.Looper;
import android.os.Message;

import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.sbinlibs.socket.NIOSocket.NIOSktClient;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.socket.WGSktClient;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_file.packet.WGFileReceiver;
import com.teltario.wifi.go.wi_file.packet.WGPktFileData;
import com.teltario.wifi.go.wi_file.packet.WGPktFileInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktFileJobInfo;
import com.teltario.wifi.go.wi_file.packet.WGPktFileList;
import com.teltario.wifi.go.wi_file.packet.WGPktHeaderFile;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WGSktClientFile extends WGSktClient {

	/**
	 * Port read from the WGSktCollection singleton at construction and given to every receiver
	 * this client creates.
	 */
	protected int iServerPort = 0;
	protected String strRootDir = "";
	/**
	 * Keys are built from each packet's GUID char buffer cut to its stated length, so the same
	 * GUID always maps to the same key.
	 */
	private Map<String, WGFileReceiver> mapGuidToReceiver = null;
	
	public WGSktClientFile() {
		iServerPort = WGSktCollection.getInstance().iFileToPadPort;
		strRootDir = globalVariable.getInstance().GetProjectDir();
		mapGuidToReceiver = new HashMap<String, WGFileReceiver>();		
	}

	@Override
	public void Destroy() {
		super.Destroy();
		
		// Tears down every receiver still registered after the base client is destroyed; null
		// values, which HashMap allows, are skipped.
		Collection<WGFileReceiver> collection = mapGuidToReceiver.values();
		Iterator<WGFileReceiver> iterator = collection.iterator();
		
		while (iterator.hasNext()) {
			WGFileReceiver m_Receiver = iterator.next();
			if (m_Receiver != null)
				m_Receiver.Destroy();
		}
	}	
	
    @Override
    protected void ProcNotifyThread() {
        // One-element array so CtrlQueue can fill in the dequeued notification; when it returns
        // false the thread sleeps instead.
        NIONotifyInfo[] p_CurNotify = new NIONotifyInfo[] {
                new NIONotifyInfo()
        };
        
        if (m_Notifys.CtrlQueue(2, p_CurNotify)) {
        	// deal with notify
        	WGPktHeaderFile m_PktHdrFile = new WGPktHeaderFile();
        	// The header is decoded only to read iCmdID; the same bytes are then decoded again as
        	// the packet type that ID selects.
        	m_PktHdrFile.Deserialize(p_CurNotify[0].pbtData);
        	if (m_PktHdrFile.iCmdID == 17921) {
        		// job info
        		WGPktFileJobInfo m_FileJobInfo = new WGPktFileJobInfo();
        		m_FileJobInfo.Deserialize(p_CurNotify[0].pbtData);
        		
        		WGFileReceiver m_Receiver = new WGFileReceiver(iServerPort, strRootDir);
        		
        		// set
        		String strGuid = String.valueOf(m_FileJobInfo.wszGUID, 0, m_FileJobInfo.iGUIDLen);
        		// A repeated GUID overwrites the existing map entry with the new receiver.
        		mapGuidToReceiver.put(strGuid, m_Receiver);
        		
           		// check jobs
        		m_Receiver.ProcCheckJob(m_FileJobInfo);
        	} else if (m_PktHdrFile.iCmdID == 17924) {
        		// file list
        		WGPktFileList m_FileList = new WGPktFileList();
        		m_FileList.Deserialize(p_CurNotify[0].pbtData);
        		
        		// An empty list is skipped because the GUID is read from the first entry; only
        		// that entry's GUID picks the receiver.
        		if (m_FileList.iThisNum > 0) {
	        		String strGuid = String.valueOf(m_FileList.fileList[0].wszGUID, 0, m_FileList.fileList[0].iGUIDLen);
	        		
	        		// An unknown GUID yields null and the packet is silently ignored.
	        		WGFileReceiver m_Receiver = FindReceiver(strGuid);
	        		if (m_Receiver != null) {
	        			m_Receiver.ProcCheckFileExist(m_FileList);
	        		}
        		}
        	} else if (m_PktHdrFile.iCmdID == 17922) {
        		// file info
        		WGPktFileInfo m_FileInfo = new WGPktFileInfo();
        		m_FileInfo.Deserialize(p_CurNotify[0].pbtData);
        		
        		String strGuid = String.valueOf(m_FileInfo.wszGUID, 0, m_FileInfo.iGUIDLen);
        		
        		WGFileReceiver m_Receiver = FindReceiver(strGuid);
        		if (m_Receiver != null) {
        			m_Receiver.ProcCheckFile(m_FileInfo);
        		}
        	} else if (m_PktHdrFile.iCmdID == 17923) {
        		// file data
        		WGPktFileData m_FileData = new WGPktFileData();
        		m_FileData.Deserialize(p_CurNotify[0].pbtData);
        		
        		String strGuid = String.valueOf(m_FileData.wszGUID, 0, m_FileData.iGUIDLen);
        		
        		WGFileReceiver m_Receiver = FindReceiver(strGuid);
        		if (m_Receiver != null) {
        			m_Receiver.ProcFileData(m_FileData);
        		}
        	} else if (m_PktHdrFile.iCmdID == 17925) {
        		// end receive jobinfo, should remove receiver
        		WGPktHeaderFile m_HeaderFile = new WGPktHeaderFile();
        		m_HeaderFile.Deserialize(p_CurNotify[0].pbtData);
        		
        		// The GUID here comes from the header fields alone, since this command carries no
        		// body that is decoded.
        		String strGuid = String.valueOf(m_HeaderFile.wszGUID, 0, m_HeaderFile.iGUIDLen);
        		RemoveReceiver(strGuid);
        	} else {
        		// notify to main thread
                NIOSktClient.ConnectedHandler h = new NIOSktClient.ConnectedHandler(Looper.getMainLooper());
                // The whole notification is passed as the message object with arg1 set to 1, for
                // handling on the UI thread.
                Message m = h.obtainMessage(15, 1, 0, 
                		p_CurNotify[0]);
                
                h.sendMessage(m);
        	}
        	
        } else {
            // A 10 ms pause when the queue yields nothing keeps the loop from spinning.
            if (mTH_Notify != null) mTH_Notify.sleep(10);
        }		
	}
    
    /**
     * Destroys the receiver if one is registered, then removes the key; removing a missing key
     * does nothing.
     */
    protected void RemoveReceiver(String strGuid) {
    	WGFileReceiver m_Receiver = FindReceiver(strGuid);
		if (m_Receiver != null) {
			m_Receiver.Destroy();
		}
    	mapGuidToReceiver.remove(strGuid);
    }
    
    protected WGFileReceiver FindReceiver(String strGuid) {
    	return mapGuidToReceiver.get(strGuid);
    }
    
}
