/*
 * Fixed-size packet holding two UTF-16 strings, a full path and a resolution, each stored as a
 * 4-byte length followed by 260 two-byte characters. serialize and Deserialize walk the same
 * layout, passing each int and char through swapInt or swapChar from the base class.
 */
package com.teltario.wifi.go.wi_media.packet;

import com.teltario.sbinlibs.socket.NIOSocket.NIOPktBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WGMediaLayer extends NIOPktBase{

	private static final int MAX_PATH = 260;

	/**
	 * Adds up to 1048 bytes, exactly what serialize writes.
	 */
	public static final int iMediaLayerSize = 4 + 520 + 4 + 520; // length + MAX_PATH UTF-16 chars, twice
	
	public int iFullPathLen;
	public char[] wszFullpath;

	public int iResolutionLen;
	public char[] wszResolution;
	
	public WGMediaLayer(){
		iFullPathLen = 0;
		wszFullpath = new char[MAX_PATH];
		for(int i=0; i<MAX_PATH; i++){
			wszFullpath[i] = 0;
		}

		iResolutionLen = 0;
		wszResolution = new char[MAX_PATH];
		for(int i=0; i<MAX_PATH; i++){
			wszResolution[i] = 0;
		}
	}
	
	@Override
	public byte[] serialize() {
		
		try {    
			
			outArray = new ByteArrayOutputStream();
			out = new DataOutputStream(outArray);
			
			// The length is written unchanged even above 260, while at most 260 characters follow;
			// slots past the length are zero-filled, and a negative length gives all zeros.
			out.writeInt(swapInt(iFullPathLen));
			
			for(int i=0; i<MAX_PATH; i++){
				if( i < iFullPathLen )
					out.writeShort(swapChar(wszFullpath[i]));
				else
					out.writeShort(0);					
			}							
			

			out.writeInt(swapInt(iResolutionLen));
			for(int i=0; i<MAX_PATH; i++){
				if( i < iResolutionLen )
					out.writeShort(swapChar(wszResolution[i]));
				else
					out.writeShort(0);	
			}			
				
			out.flush();
			out.close();
			outArray.close();
			
			// Any exception on the way makes serialize return null instead.
			return outArray.toByteArray();
			
		}catch(Exception e){
		}
		
		return null;
	}

	@Override
	public void Deserialize(byte[] bytes) {
		
		try{		
			
			// Input shorter than 1048 bytes ends in an exception caught below, so the fields read
			// before it keep their new values.
			inArray = new ByteArrayInputStream(bytes);
			in = new DataInputStream(inArray);			
									
			iFullPathLen = swapInt(in.readInt());
	
			for(int i=0; i<MAX_PATH; i++){
				// All 260 slots are read to stay aligned with the next field, but only the first
				// iFullPathLen are stored; later slots keep their earlier contents, so readers
				// must rely on the length.
				if( i < iFullPathLen )
					wszFullpath[i] = swapChar(in.readChar());
				else
					in.readChar();
				
			}			
			
			
			iResolutionLen = swapInt(in.readInt());

			for(int i=0; i<MAX_PATH; i++){
				if( i < iResolutionLen )
					wszResolution[i] = swapChar(in.readChar());
				else
					in.readChar();
			}			
			
			in.close();
			inArray.close();
			
		}catch(Exception e){	
		}
	
	}

	



}
