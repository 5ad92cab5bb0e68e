/*
 * Runs the relay operations on background threads over the NAT native API and a web-service
 * helper: authentication, device list, logout, init, make call, hang up and deinit. Each static
 * entry point stores its arguments, stops any worker held in mTH_GetAuth and starts a new
 * ThreadCtrlBase with a message id. ThreadRun later dispatches on that id. The R* methods set
 * NAT_API_ID before each native call, so that NatCb can read the event that comes back. The static
 * methods work through _this, which the constructor sets, and through _WebServiceFunc, which
 * SetInterface sets, so both must run before any operation.
 */
package lib.relay;

import android.content.Context;
import android.util.Log;

import com.teltario.natapi.NatCallback;
import com.teltario.natapi.NatConfig;
import com.teltario.natapi.NatNativeAPI;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public class RelayInterface implements ThreadCtrlBase.ThreadRunListener,
		TimerCtrlBase.TimerRunListener{

	NatCfg natcfg = new NatCfg();
	
	public String USER_ID = "XXXX";
	public String CALLEE  = "0010019000000000000077";
	
	public int NatStatus, NatEventCode;
	public boolean m_bIsInit = true;
	public int NAT_API_ID = 0;
    
	/**
	 * Row 0 holds local ports and row 1 remote ports, as strings, one column per port.
	 */
	public static String[][] m_srv_port = null;
	
	public NatNativeAPI xNatApi;

	public WndHandler 		m_handler 		= null;

	public static Context _con;

	static public int mCallId;

	public String ClientMsg = "";
	public static String CalleeSDKVersion;
	public static String CallerSDKVersion;
	
	
	static public RegistRelayFunc _WebServiceFunc = null;
 
	public RelayInterface() {
		// _this always points at the most recently constructed instance.
		_this = this;
		m_handler=new WndHandler();
			
	}

	/**
	 * Fills the config from CfgDataInit constants and then from m_srv_port. m_srv_port must be
	 * non-null, which RelayInit ensures. For example, a RelayInit with two ports gives
	 * srv_port_count 2 and fills natnl_srv_ports[0] and [1].
	 */
	private void InitTestCfgData(NatCfg natcfg) {
		
		
		natcfg.device_id = CfgDataInit.DEVICE_ID;
		natcfg.device_pwd = CfgDataInit.DEVICE_PWD;
		natcfg.mUpnpCfg.flag = CfgDataInit.UPNP_FLAG;
		natcfg.force_to_use_ice = CfgDataInit.FORCE_TO_USE_ICE;
		natcfg.mLogCfg.log_file_flags = CfgDataInit.LOG_FILE_FLAG;
		natcfg.mLogCfg.log_filename = CfgDataInit.LOG_FILE_PATH;
		natcfg.mLogCfg.log_level = CfgDataInit.LOG_LOG_LEVEL;
		natcfg.max_calls = CfgDataInit.MAX_CALLS;
		
		natcfg.sip_srv = new String[3];
		natcfg.sip_srv_cnt = 3;
		{
			natcfg.sip_srv[0] = CfgDataInit.SIP_SRV;
			natcfg.sip_srv[1] = CfgDataInit.SIP_SRV2;
			natcfg.sip_srv[2] = CfgDataInit.SIP_SRV3;
		}
		natcfg.stun_srv_cnt = 1;
		natcfg.stun_srv = new String[1];
		natcfg.stun_srv[0] = CfgDataInit.STUN_SRV;
		
		natcfg.turn_srv_cnt = 2;
		natcfg.turn_srv = new String[2];
		{	
			natcfg.turn_srv[0] = CfgDataInit.TURN_SRV;
			natcfg.turn_srv[1] = CfgDataInit.TURN_SRV2;
		}
				
		
		natcfg.use_stun = CfgDataInit.USE_STUN;
		natcfg.use_tls = CfgDataInit.USE_TLS;
		natcfg.verify_server = CfgDataInit.VERIFY_SERVER;
		natcfg.use_turn = CfgDataInit.USE_TURN;
		natcfg.mUpnpCfg.user_port_count = CfgDataInit.USER_PORT_CNT;
		natcfg.tnl_timeout_sec = 100;
		natcfg.disable_sdp_compress = 0;
		natcfg.bandwidth_KBs_limit = 0;
		
		// The CfgDataInit port arrays must have at least USER_PORT_CNT entries.
		for(int i=0; i<natcfg.mUpnpCfg.user_port_count ; i++)
		{
			natcfg.mUpnpCfg.usr_port[i].local_data = CfgDataInit.LOCAL_DATA[i];
			natcfg.mUpnpCfg.usr_port[i].external_data = CfgDataInit.EXTERNAL_DATA[i];
			natcfg.mUpnpCfg.usr_port[i].local_ctl = CfgDataInit.LOCAL_CTL[i];
			natcfg.mUpnpCfg.usr_port[i].external_ctl = CfgDataInit.EXTERNAL_CTL[i];
		}
		
		natcfg.srv_port_count = m_srv_port[0].length;
		for (int i = 0; i < natcfg.srv_port_count; i++) 
		{
			natcfg.natnl_srv_ports[i].lport = m_srv_port[0][i];
			natcfg.natnl_srv_ports[i].rport = m_srv_port[1][i];
		}
	}
 
	public static RelayInterface _this;

	/**
	 * A failure to create or load the NAT API is only logged, so later native calls can still run
	 * against an unloaded library.
	 */
	public static void SetInterface(Context con) 
	{
		_con = con;	
		try 
		{
			_this.xNatApi = new NatNativeAPI();
			_this.xNatApi.LoadAndroidNatLib();
		} 
		catch (Exception e) 
		{
			Log.e("RelayLib initial()-----", e.toString());
		}
		
		_WebServiceFunc = new RegistRelayFunc();
	}

	protected static ThreadCtrlBase mTH_GetAuth = null; 
	public static final int WM_GetAuthorizationRelayS	= 5005;
	public static final int WM_GetDeviceList			= 5006;
	public static final int WM_LogoutRelayS				= 5007;
	
	public static final int WM_Init			= 5008;
	public static final int WM_MakeCall		= 5010;
	public static final int WM_HangUp		= 5011;
	public static final int WM_DeInit		= 5012;
	
	public static final int WM_KeepAlive	= 5014;
	
	public static onAuthListener	m_onAuthListener = null;
	
	public String m_userId	= "";
	public String m_userPwd	= "";
	
	
	/**
	 * Returns true as soon as the worker starts. The actual result reaches the listener through
	 * GetAuthFinished.
	 */
	public static boolean GetRelaySAuth(final String userId, final String userPwd){
		
		_this.m_userId	= userId;
		_this.m_userPwd	= userPwd;
		
		// Every entry point repeats this step: it stops a still-running worker and then replaces
		// it. A new request therefore cancels the one before it.
		if(null != mTH_GetAuth)
		{
			if(true == mTH_GetAuth.IsThreadRun())
			{
				mTH_GetAuth.stopThread();
				mTH_GetAuth = null;
			}else
			{
				mTH_GetAuth = null;
			}
		}
		
		mTH_GetAuth = new ThreadCtrlBase(WM_GetAuthorizationRelayS, _this, true);
		mTH_GetAuth.startThread();
		
		return true;
	}
	
	/**
	 * Fetches the device list on a worker, and the list goes to ListProfileFinished.
	 */
	public static boolean ListProfile(){
			
		if(null != mTH_GetAuth)
		{
			if(true == mTH_GetAuth.IsThreadRun())
			{
				mTH_GetAuth.stopThread();
				mTH_GetAuth = null;
			}else
			{
				mTH_GetAuth = null;
			}
		}

		mTH_GetAuth = new ThreadCtrlBase(WM_GetDeviceList, _this, true);
		mTH_GetAuth.startThread();
		
		return true;
	}
	
	public static boolean LogoutRelayS(){
		
		if(null != mTH_GetAuth)
		{
			if(true == mTH_GetAuth.IsThreadRun())
			{
				mTH_GetAuth.stopThread();
				mTH_GetAuth = null;
			}else
			{
				mTH_GetAuth = null;
			}
		}

		mTH_GetAuth = new ThreadCtrlBase(WM_LogoutRelayS, _this, true);
		mTH_GetAuth.startThread();
		
		return true;
	}
	
	/**
	 * Copies the first num_Port columns, so srv_port needs at least that many entries per row. A
	 * value of 0 leaves srv_port_count at 0.
	 */
	public static boolean RelayInit(String[][] srv_port, int num_Port){
		
		m_srv_port = new String[2][num_Port];
		
		for(int i=0; i< num_Port ; i++){
			 m_srv_port[0][i] = srv_port[0][i];
			 m_srv_port[1][i] = srv_port[1][i];
		}
		
		if(null != mTH_GetAuth)
		{
			if(true == mTH_GetAuth.IsThreadRun())
			{
				mTH_GetAuth.stopThread();
				mTH_GetAuth = null;
			}else
			{
				mTH_GetAuth = null;
			}
					
		}
				
		mTH_GetAuth = new ThreadCtrlBase(WM_Init, _this, true);
		mTH_GetAuth.startThread();			
		
		return true;	
	}
	

	public static boolean bIsNeedTunnelPort=false;
	/**
	 * With num_Port 0, m_srv_port is left as RelayInit set it and no remap happens. With a nonzero
	 * count and a null srv_port, m_srv_port becomes null, and RTunnelPort makes only its first
	 * native call.
	 */
	public static boolean RelayMakeCall(final String user_id, final String call_id, String[][] srv_port, int num_Port){
		_this.USER_ID = user_id;
		_this.CALLEE  = call_id;
		
		if (0 == num_Port) {			
			bIsNeedTunnelPort = false;
		}else {
			bIsNeedTunnelPort = true;
			
			if (null != srv_port && 0 != num_Port) {
				m_srv_port = new String[2][num_Port];
				for (int i = 0; i < num_Port; i++) {
					m_srv_port[0][i] = srv_port[0][i];
					m_srv_port[1][i] = srv_port[1][i];
				}
			}else {
				m_srv_port = null;
			}
			
		}
		
		if(null != mTH_GetAuth)
		{
			if(true == mTH_GetAuth.IsThreadRun())
			{
				mTH_GetAuth.stopThread();
				mTH_GetAuth = null;
			}else
			{
				mTH_GetAuth = null;
			}
					
		}
				
		mTH_GetAuth = new ThreadCtrlBase(WM_MakeCall, _this, true);
		mTH_GetAuth.startThread();			
		
		return true;	
	}
	
	public static boolean RelayHangUp(){
		if(null != mTH_GetAuth)
		{
			if(true == mTH_GetAuth.IsThreadRun())
			{
				mTH_GetAuth.stopThread();
				mTH_GetAuth = null;
			}else
			{
				mTH_GetAuth = null;
			}
					
		}
				
		mTH_GetAuth = new ThreadCtrlBase(WM_HangUp, _this, true);
		mTH_GetAuth.startThread();			
		
		return true;	
	}
	
	public static boolean RelayDeInit(){
		if(null != mTH_GetAuth)
		{
			if(true == mTH_GetAuth.IsThreadRun())
			{
				mTH_GetAuth.stopThread();
				mTH_GetAuth = null;
			}else
			{
				mTH_GetAuth = null;
			}
					
		}
				
		mTH_GetAuth = new ThreadCtrlBase(WM_DeInit, _this, true);
		mTH_GetAuth.startThread();			
		
		return true;	
	}
	
	protected static TimerCtrlBase mTM_timer = null;
	
	public static void ClientSocket(final String strCaption)
	{
		_this.SendSocketToRemote(strCaption);
	}

	/**
	 * NAT_API_ID is set first so the init event is read correctly. The config is then built,
	 * passed through SetConfigFunc, applied, and the library is initialised with a new callback.
	 */
	public int RInit() {
		
		NAT_API_ID = Natnl_Event.NATNL_API_ID_INIT;
		_this.InitTestCfgData(natcfg);
		natcfg = RegistRelayFunc.SetConfigFunc(natcfg);
		_this.SetCfg(natcfg);
		NatCb natcb =  new NatCb(_this);
		natcb.user_id = "";
		natcb.device_id = natcfg.device_id;
		return _this.Init(natcb);
	}

	/**
	 * Tags the operation as a call, so NatCb treats the next event as the call result.
	 */
	public int RMakeCall(String userId, String deviceid) {
		NAT_API_ID = Natnl_Event.NATNL_API_ID_MAKECALL;
		return _this.MakeCall(userId,deviceid,100);
	}

	/**
	 * Makes a first native tunnel call with mode 2 over the current srv_port_count, and any
	 * nonzero result becomes -1. On success with m_srv_port set, it copies each pair into both the
	 * tunnel and service tables and returns the result of a second call with mode 1. For example,
	 * {{"8080"},{"80"}} sets entry 0 of both tables to lport 8080 and rport 80.
	 */
	public int RTunnelPort() {
		
		int result =  xNatApi.NatTunnelPort(mCallId, 2, natcfg.srv_port_count,natcfg);
		if (0 != result) {
			result = -1;
		}else {
			if (null != m_srv_port) 
			{
				// remap the tunnel and service ports to the requested ones
				int SrvPortCnt = m_srv_port[0].length;
				
				natcfg.srv_port_count = SrvPortCnt;
				for (int i = 0; i < SrvPortCnt; i++) 
				{
					natcfg.natnl_tunnel_ports[i].lport = m_srv_port[0][i];
					natcfg.natnl_tunnel_ports[i].rport = m_srv_port[1][i];
					
					natcfg.natnl_srv_ports[i].lport = m_srv_port[0][i];
					natcfg.natnl_srv_ports[i].rport = m_srv_port[1][i];
				}
				
				result = xNatApi.NatTunnelPort(mCallId, 1, SrvPortCnt, natcfg);
				Log.d("ChangeTunnelPort", String.valueOf(result));
			}
			
		}
		
		return result;
	}

	/**
	 * Hangs up the call id recorded by the last NatCb event.
	 */
	public int RHangUp() {
		NAT_API_ID = Natnl_Event.NATNL_API_ID_HANGUP;
		return _this.HangUp(mCallId);
	}

	public int RDeInit() {
		NAT_API_ID = Natnl_Event.NATNL_API_ID_DEINIT;
		
		return _this.Deinit();
	}
	
	
	protected int SetCfg(NatConfig natcfg)
  	{	
  		return xNatApi.NatSetCfg(natcfg);
  	}
  	
  	protected int Init(NatCallback natcb)
  	{		
  		return xNatApi.NatLibInit(natcb, natcfg);
  	}
  	
  	/**
  	 * result starts at 1, so an exception from the native call returns 1 rather than 0.
  	 */
  	protected int MakeCall(String user_id, String callee, int timeout)
  	{
  		int result=1;
  		
		try
		{
			result = xNatApi.NatMakeCall(user_id, callee, timeout, natcfg.srv_port_count, natcfg.natnl_srv_ports);
		}catch (Exception e)
		{
			Log.d("makecall", "[MakeCall Error]");
			e.printStackTrace();
		}	
		return result;
  	}
  	
  	protected int HangUp(int Callid)
  	{
  		return xNatApi.NatHangupcall(Callid);
  	}
  	
  	protected int Deinit()
  	{
  		return xNatApi.NatDeinit();
  	}
  	
  	// sends the caption through the local tunnel port and hands the reply to the listener
  	private void SendSocketToRemote(final String SocketCaption) {

		// Runs on its own thread, so ClientSocket returns at once.
		new Thread() {
			@Override
			public void run() {
				
				int count = 0;
				Socket socket = null;

				// The local tunnel port string from entry 0 is parsed as the port to connect to on
				// loopback.
				InetSocketAddress isa = new InetSocketAddress("127.0.0.1",				
						Integer.valueOf(natcfg.natnl_tunnel_ports[0].lport));

				DataOutputStream dos = null;
				DataInputStream dis = null;

				Log.v("SendToRemote", "Send!!!!!!!!!!!!!!!!!!!!!!!!");

				try 
				{
					socket = new Socket();
					socket.connect(isa);
					dos = new DataOutputStream(socket.getOutputStream());
					// writeBytes sends only the low byte of each character.
					dos.writeBytes(SocketCaption);

					dis = new DataInputStream(socket.getInputStream());
					byte[] buf = new byte[1024];
					// A single read of up to 1024 bytes, so a reply that arrives in parts is cut
					// to its first chunk. The read returns -1 if the peer closes without sending,
					// which leaves str empty.
					count = dis.read(buf);

					String str = "";

					if (count > 0) 
					{
						byte[] result = new byte[count];
						for (int i = 0; i < count; i++) 
						{
							result[i] = buf[i];
						}
						str = new String(result);
						Log.v("SendBackFromRemote-------", str);
						Log.v("SendBackMsgLength", String.valueOf(str.length()));
					}

					// On IOException the listener gets an empty string from the catch below.
					m_onAuthListener.CBClientSocket(str);
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					m_onAuthListener.CBClientSocket("");
				} 
				finally 
				{
					try {
						if (null != dos)
							dos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						if (null != dis)
							dis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						if (null != socket)
							socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}.start();
	}
  	
	/**
	 * For auth, device list and logout, the result is passed straight to the listener. For the
	 * native operations the result comes later, through NatCb.
	 */
	@Override
	public void ThreadRun(int iID) {
		if (WM_GetAuthorizationRelayS == iID){
			
			boolean bIsTrue = RegistRelayFunc.GetRelaySAuthFunc(_con, m_userId, m_userPwd);
			
			m_onAuthListener.GetAuthFinished(bIsTrue);
			
			
		}else if(WM_GetDeviceList == iID) {
			
			List<DevListInfo> new_list = RegistRelayFunc.ListProfileFunc();
			m_onAuthListener.ListProfileFinished(new_list);
			
		}else if(WM_LogoutRelayS == iID) {
			
			boolean bValue = RegistRelayFunc.LogOutRelaySFunc();
			m_onAuthListener.LogoutFinished(bValue);
			
		}else if (WM_Init == iID) {
			_this.RInit();
		}
		else if (WM_MakeCall == iID) {
			_this.RMakeCall(USER_ID, CALLEE);
		}
		else if (WM_HangUp == iID) {
			_this.RHangUp();
		}
		else if (WM_DeInit == iID) {
			_this.RDeInit();
		}

	}

	/**
	 * Sends a keep-alive through the web-service helper on each timer tick.
	 */
	@Override
	public void TimerRun() {
	
		RegistRelayFunc.GetKeepAliveFunc();
		
	}
}
