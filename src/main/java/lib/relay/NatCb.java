/*
 * Receives tunnel events from the NAT library and reports them through RelayInterface. Each event
 * first copies the inherited call id, status, event code and SDK versions into RelayInterface. It
 * is then read against the operation RelayInterface last started, held in NAT_API_ID, and the
 * outcome goes to the static m_onAuthListener. A successful init or deinit also posts a handler
 * message that carries the relay and updates the profile through the web service.
 */
package lib.relay;

import android.os.Message;
import android.util.Log;

import com.teltario.natapi.NatCallback;

class NatCb extends NatCallback{
	
	int reg_sip_done 				= 0;
	RelayInterface relay		= null;
	
	NatCb(RelayInterface nat_imp){
		
		 relay = nat_imp;
		 
	}
	
	@Override
	public void on_natnl_tnl_event() {
		
		// mCallId is static, so later RTunnelPort and RHangUp calls act on the call id from the
		// most recent event.
		RelayInterface.mCallId		= call_id;
		
		Log.e("Sample","callback on_natnl_tnl_event alert, callee id = " + RelayInterface.mCallId);
		
		relay.NatStatus		= status_code;
		relay.NatEventCode	= event_code;
		
		RelayInterface.CalleeSDKVersion	= CalleeSDKVersion;
		RelayInterface.CallerSDKVersion	= CallerSDKVersion;
		
		Log.d("ao", "eventCode = "+event_code);
		Log.d("ao", "eventText = "+event_text);		
		Log.d("ao", "statusCode = "+status_code);
        Log.d("ao", "statusText = "+status_text);
		
		// The message is obtained for every event but is sent only on INIT_OK and DEINIT_OK.
		Message m=relay.m_handler.obtainMessage();
		m.obj = relay;
		
		// The switch is on the operation last started, not on the event. An event code that is
		// neither the OK nor the FAILED code for that operation produces no listener callback.
		switch(relay.NAT_API_ID){
		
		case Natnl_Event.NATNL_API_ID_INIT :
			if(Natnl_Event.NATNL_TNL_EVENT_INIT_OK == event_code)
			{
				// On init success the profile is updated with "2". On deinit success it is updated
				// with "0".
				RelayInterface._WebServiceFunc.GetUpdateProfile("2");
				
				m.what = Natnl_Event.NATNL_API_ID_INIT;
				relay.m_handler.sendMessage(m);
				
				RelayInterface.m_onAuthListener.CBInit(true);
			}
			else if(Natnl_Event.NATNL_TNL_EVENT_INIT_FAILED == event_code)
			{
				RelayInterface.m_onAuthListener.CBInit(false);
			}
			break;
		case Natnl_Event.NATNL_API_ID_MAKECALL :
			if(Natnl_Event.NATNL_TNL_EVENT_MAKECALL_OK == event_code)
			{
				// The flag is set by RelayMakeCall when a port list was given. The call then
				// counts as made only if remapping the tunnel ports returns 0.
				if (RelayInterface.bIsNeedTunnelPort) 
				{
					if (0 == relay.RTunnelPort()) 
					{
						RelayInterface.m_onAuthListener.CBMakeCall(true);						
					}
					else
					{
						RelayInterface.m_onAuthListener.CBMakeCall(false);
					}
				}else
				{
					RelayInterface.m_onAuthListener.CBMakeCall(true);
				}				
			}
			else if(Natnl_Event.NATNL_TNL_EVENT_MAKECALL_FAILED == event_code)
			{
				RelayInterface.m_onAuthListener.CBMakeCall(false);
			}
			break;
		case Natnl_Event.NATNL_API_ID_HANGUP :
			if(Natnl_Event.NATNL_TNL_EVENT_HANGUP_OK == event_code)
			{
				RelayInterface.m_onAuthListener.CBHangUp(true);
			}
			else if(Natnl_Event.NATNL_TNL_EVENT_HANGUP_FAILED == event_code)
			{
				RelayInterface.m_onAuthListener.CBHangUp(false);
			}
			break;
		case Natnl_Event.NATNL_API_ID_DEINIT :
			if(Natnl_Event.NATNL_TNL_EVENT_DEINIT_OK == event_code)
			{
				m.what = Natnl_Event.NATNL_API_ID_DEINIT;
				
				relay.m_handler.sendMessage(m);
				RelayInterface._WebServiceFunc.GetUpdateProfile("0");
				
				RelayInterface.m_onAuthListener.CBDeInit(true);
			}
			else if(Natnl_Event.NATNL_TNL_EVENT_DEINIT_FAILED == event_code)
			{
				RelayInterface.m_onAuthListener.CBDeInit(false);
			}
			break;
			
		default:
			
			break;
		
		}
	}
}
