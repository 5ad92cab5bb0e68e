/*
 * Eight-byte volume packet holding a mute state and a volume value, each an int passed through
 * swapInt; dlgVolume also uses the serialize and Deserialize pair to copy it.
 */
package com.teltario.wifi.go.wi_media.packet;

import com.teltario.sbinlibs.socket.NIOSocket.NIOPktBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGPktVolumeStatus extends NIOPktBase {

	public final static int MUTE_STAT_MUTED = 1;
	public final static int MUTE_STAT_NOT_MUTE = 2;
	
	public final static int iVolumeStatusSize = 4 + 4;
	
	public int iMute;
	public int iValue;		


	/**
	 * A new packet starts not muted at volume 0.
	 */
	public WGPktVolumeStatus(){
		iMute = MUTE_STAT_NOT_MUTE;
		iValue = 0;
	}


	@Override
	public byte[] serialize(){
		
		try {    
			
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);

			out.writeInt( swapInt(iMute) );
			out.writeInt( swapInt(iValue) );

			
			//should wait finish all write then flush
			out.flush();
			out.close();			
			outArray.close();
			
			// The bytes are also kept in the inherited data field; any exception returns null
			// instead.
			data = outArray.toByteArray();
				
			
			return data;
				

		}catch(Exception e){
			return null;
		}
	}


	@Override
	public void Deserialize(byte[] bytes){

		try{
			inArray = new ByteArrayInputStream(bytes);
			in = new DataInputStream(inArray);
			
			// If bytes holds fewer than 8 bytes, the exception is caught and any field read before
			// it keeps its new value.
			iMute = swapInt(in.readInt());
			iValue = swapInt(in.readInt());
						
			in.close();
			inArray.close();
			
		}catch(Exception e){	
		}
		
	}


}
