/*
 * Converts a protocol packet between its fields and bytes. The layout is group byte, function
 * byte, six reserve bytes, a data section supplied by subclasses, then a two-byte checksum slot.
 * serialize writes these in order through the hook methods, and MakeCheckSum then overwrites the
 * last two bytes. Deserialize reads them back in the same order. Subclasses override
 * serializeData, DeserializeData and LogDataPacketInfo to add their payload.
 */
package lib.com.asus.socket;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

//protocol 
public class  CEasyRemotePacketInfo extends CPacketInfoBase{
	//packet Header
	public byte     ucGroupID 	 			= 0;
  public byte     ucFunctionID 	      = 0;
  /**
   * Fixes the reserve block at six bytes, which makes the header eight bytes long.
   */
  protected byte byReserveSize =6;
  public byte[]   puc_Reserve 	      = new byte[byReserveSize];
  //packet Data
  public short    nDataLength           ;
  public short 	nCheckSum             ;
  
  //define
  protected ByteArrayOutputStream outArray	=null;
  protected DataOutputStream 	out		           =null;
  protected byte[] data	;
  
  protected ByteArrayInputStream inArray  =null;
  protected DataInputStream    in         =null;
  
  protected String strResultInfo="";
  //public method
  public CEasyRemotePacketInfo() {
	  this.ucGroupID = 0;
	  this.ucFunctionID = 0;
	  for (int i=0;i<byReserveSize;i++){
	  	this.puc_Reserve[i]= 0;
	  }
	  this.nCheckSum     = 0;
	}  
  //serialize is convert class to byte stream
  public byte[] serialize() {
	 	try {
			  outArray=new ByteArrayOutputStream();
			  out=new DataOutputStream(outArray);	    
			  serializeHeader();
				serializeData();
				// Only reserves the two trailing bytes; whatever nCheckSum holds is overwritten by
				// MakeCheckSum.
				serializeCheckSum();
				out.flush();
				out.close();
				outArray.close();
				
				data=outArray.toByteArray();
				MakeCheckSum(data);
				return data;
		} catch (Exception e) {
		}
		return null;	
	}
  
  protected void serializeHeader() {
	  try {
		  out.writeByte(ucGroupID);
		  out.writeByte(ucFunctionID);
		  out.write(puc_Reserve);
		} catch (Exception e) {
		}
  }
  
  protected void serializeData() {
		
	}
  
  protected void serializeCheckSum() {
		try {
			out.writeShort(swapShort(nCheckSum));
		} catch (Exception e) {
		}
		
  }
  
  /**
   * XORs every byte except the last two into the second-to-last byte and sets the last byte to
   * zero. For example, a packet AF 01 followed by the slot becomes AF 01 AE 00, because AF^01 =
   * AE.
   */
  protected void MakeCheckSum(byte[] data) {
	byte byCheckResult=data[0];
	for (int i=1;i<data.length-2;i++){
		byCheckResult ^= data[i];
	}
	data[data.length-2]=byCheckResult;
	data[data.length-1]=0x00;
  
  }
  
  //Deserialize is stream convert to Class
  public void Deserialize(byte[] bPacket) {
		
	  // Exceptions, including a packet shorter than the fields being read, are swallowed, so later
	  // fields keep their previous values.
	  try {
		  inArray=new ByteArrayInputStream(bPacket);
		  in=new DataInputStream(inArray);
		  DeserializeHeader();
		  DeserializeData();
		  DeserializeCheckSum();
		  in.close();         
		  inArray.close(); 
		}catch (Exception e) {
		}
	  
	}
  
  protected void DeserializeHeader() {
	  try {
		    ucGroupID=in.readByte();
		    ucFunctionID=in.readByte();
		    // read may return fewer than byReserveSize bytes; any reserve bytes it does not fill
		    // keep their old values.
		    in.read(puc_Reserve,0,byReserveSize);
		  } catch (Exception e) {
				}	
	}
  
  protected void DeserializeData() {		
	}
  
  protected void DeserializeCheckSum() {
		try {
			nCheckSum= swapShort(in.readShort());
		} catch (Exception e) {
		}
		
	}
  
  /**
   * strResultInfo is reset first, so each call logs this packet's fields only.
   */
  public void LogPacketInfo(){
  	strResultInfo="";
  	LogHeaderPacketInfo();
  	LogDataPacketInfo();
    strResultInfo=strResultInfo+"CheckSum:"+Integer.toHexString(nCheckSum & 0xFFFF)+" ; ";
    Log.d("[Lib_Android]", "CEasyRemotePacketInfo.java"+strResultInfo);
  }
  //protected Method
  protected void LogHeaderPacketInfo(){
  	strResultInfo=strResultInfo+"Group:"+Integer.toHexString(ucGroupID & 0xFF)+" ; ";
    strResultInfo=strResultInfo+"Function:"+Integer.toHexString(ucFunctionID & 0xFF)+" ; ";
    strResultInfo=strResultInfo+"Reserve:";
    for (int i=0; i<byReserveSize;i++){
    	strResultInfo=strResultInfo+Integer.toHexString(puc_Reserve[i] & 0xFF)+" ; ";    	
    }
  }  
  protected void LogDataPacketInfo(){
  	
  } 
  
}
