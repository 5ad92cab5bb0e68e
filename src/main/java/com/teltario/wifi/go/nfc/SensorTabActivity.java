/*
 * Shows sensor readings from the remote side in three tabs and polls for them over port 5050 of
 * WGSktCollection. onCreate subscribes this screen to that port, sends start command 4115 and
 * builds the poll timer. A tab change clears the list, records the tab as 1, 2 or 3 in
 * globalVariable and restarts the timer. Each tick asks for a sensor count with command 4114. Each
 * count reply (20482) is answered with one 4113 request per sensor index, and each info reply
 * (20481) is stored in VolatileSpace and added to the list. Back sends stop command 20483, stops
 * the timer and unsubscribes.
 */
package com.teltario.wifi.go.nfc;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RadioGroup;

import com.teltario.sbinlibs.compound_control.TextRadioButton;
import com.teltario.sbinlibs.socket.NIOSocket.NIONotifyInfo;
import com.teltario.sbinlibs.thread.ThreadCtrlBase;
import com.teltario.sbinlibs.timer.TimerControl;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.listItem.SensorListView;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.packet.WGPktSensorInfo;
import com.teltario.wifi.go.main.packet.WGPktSensorNumber;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;

import java.util.Observable;
import java.util.Observer;

public class SensorTabActivity extends BaseActivity implements Observer, RadioGroup.OnCheckedChangeListener, TimerControl.TriggerListener{
	protected static final int iTHID_CHECK_WOL = 28673;

	private DisplayMetrics dm = new DisplayMetrics();
	
	protected SensorTabActivity m_This = null;
	
	/**
	 * Placeholders that onCreate replaces with the string resources.
	 */
	public String SENSOR_TYPE_VOL = "VOL";
	public String SENSOR_TYPE_CPU = "CPU";
	public String SENSOR_TYPE_FAN = "FAN";
	
	protected RadioGroup rdiogTab = null;
	protected TextRadioButton radioVol = null;
	protected TextRadioButton radioCpu = null;
	protected TextRadioButton radioFan = null;

	private TimerControl m_SensorTimer = null;
	/**
	 * Trigger type set on the timer and checked in Trigger, so callbacks of any other type send
	 * nothing.
	 */
	private int iIDSensorTmr = 0x99;
	
	protected ThreadCtrlBase mTH_CheckWOL = null;
	protected String strCheckWOLIP = "";
	protected int iCheckTimeout = 180*1000;
	protected int iCheckInterval = 5*1000;
	protected long lCheckBeginTime = 0;
	
	private int iSensorNumber = 0;
	
	protected SensorListView listSensor = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sensor_tabhost);
		
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		SENSOR_TYPE_VOL = getResources().getString(R.string.main_sensortype_vol);
		SENSOR_TYPE_CPU = getResources().getString(R.string.main_sensortype_cpu);
		SENSOR_TYPE_FAN = getResources().getString(R.string.main_sensortype_fan);
		
		rdiogTab = (RadioGroup) findViewById(R.id.sensor_radiog);
		rdiogTab.setOnCheckedChangeListener(this);
		
		radioVol = (TextRadioButton) findViewById(R.id.sensor_radioVol);
		radioCpu = (TextRadioButton) findViewById(R.id.sensor_radioCpu);
		radioFan = (TextRadioButton) findViewById(R.id.sensor_radioFan);

		listSensor = (SensorListView)findViewById(R.id.sensor_listSensor);

		WGSktCollection.getInstance().AddObserver(5050, this);

		StartSensor();		
		InitialSensorTimer();
		
		// InitialSensorTimer only builds the timer. Polling starts once a tab change reaches
		// onCheckedChanged, the only caller of StartSensorTimer.
		radioVol.setChecked(true);
	}
	
    public void onResume() {
    	super.onResume();
    }

	public void onBackPressed() {
		// The remote side is told to stop before the timer stops and this screen unsubscribes from
		// port 5050.
		StopSensor();
		StopSensorTimer();
		WGSktCollection.getInstance().DeleteObserver(5050, this);
		
		globalVariable.getInstance().SetPushSensor(0);
			
		super.onBackPressed();
	}

	/**
	 * Also when no Back came first (a rotation): no timer or observer outlives the screen.
	 */
	public void onDestroy() {
		StopSensorTimer();
		WGSktCollection.getInstance().DeleteObserver(5050, this);
		super.onDestroy();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if( rdiogTab!=null ) {
			listSensor.ClearAllItems();

			// The timer is stopped while the tab is switched and restarted afterwards, so later
			// ticks request the new tab. If no button is checked, the stored tab stays as it was
			// but the timer still restarts.
			StopSensorTimer();
			
			if( radioVol.isChecked() ) {
				globalVariable.getInstance().SetSensorTab(1);
				radioVol.setChecked(true);
			}
			else if( radioCpu.isChecked() ) {
				globalVariable.getInstance().SetSensorTab(2);
				radioCpu.setChecked(true);
			}
			else if( radioFan.isChecked() ) {
				globalVariable.getInstance().SetSensorTab(3);
				radioFan.setChecked(true);
			}

			StartSensorTimer();
		}
	}

	
	@Override
	public void Trigger(int iType, int iValue) {
		if( iType==iIDSensorTmr ) {
			StartReqSensorInfo();
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		NIONotifyInfo m_Notify = (NIONotifyInfo)arg;
		// Only notify type 1 is parsed; the plain header is read first to choose how to read the
		// same bytes again.
		if( m_Notify.btNotifyType == 1 ) {
			WGPktHeader m_PktHdr = new WGPktHeader();
			m_PktHdr.Deserialize( m_Notify.pbtData );
			if( m_PktHdr.nCmdID==20482 ) {
				WGPktSensorNumber m_SensorNumber = new WGPktSensorNumber();
				m_SensorNumber.Deserialize( m_Notify.pbtData );
				
				VolatileSpace.getInstance().SetRemoteSensorNumber(m_SensorNumber);
				iSensorNumber = VolatileSpace.getInstance().GetRemoteSensorNumber().iSensorsNumber;

				// Example: a count of 3 sends three 4113 packets with iResult 0, 1 and 2, each
				// with the current tab in reserve byte 0. A count of 0 sends nothing. One header
				// object is reused and serialized again for each index.
				if( iSensorNumber!=0 ) {
					WGPktHeader m_HdrInfo = new WGPktHeader();
					m_HdrInfo.nCmdID = 4113;
			    	
					int i;
			    	for( i=0; i<iSensorNumber; i++ ) {
						m_HdrInfo.iResult = i;
						m_HdrInfo.ucReserve[0] = (byte) globalVariable.getInstance().GetSensorTab();
						byte[] pbtHdrInfo = m_HdrInfo.serialize();
						WGSktCollection.getInstance().SendData( 5050, pbtHdrInfo.length, pbtHdrInfo );
			    	}
				}
			}
			else if( m_PktHdr.nCmdID==20481 ) {
				WGPktSensorInfo m_SensorInfo = new WGPktSensorInfo();
				m_SensorInfo.Deserialize( m_Notify.pbtData );

				// Each info reply becomes the latest remote sensor info and is appended both to
				// the stored list and to the view.
				VolatileSpace.getInstance().SetRemoteSensorInfo(m_SensorInfo);
				VolatileSpace.getInstance().AddToSensorList(m_SensorInfo);
				listSensor.AddItem(m_SensorInfo);
			}
		}
	}

	protected void StartReqSensorInfo() {
		WGPktHeader m_HdrInfo = new WGPktHeader();
		m_HdrInfo.nCmdID = 4114;
		// The current tab goes in iResult, and update handles the 20482 count reply.
		m_HdrInfo.iResult = globalVariable.getInstance().GetSensorTab();
		byte[] pbtHdrInfo = m_HdrInfo.serialize();
		WGSktCollection.getInstance().SendData( 5050, pbtHdrInfo.length, pbtHdrInfo );
	}
	
	protected void StartSensor() {
		WGPktHeader m_HdrInfo = new WGPktHeader();
    	m_HdrInfo.nCmdID = 4115;
    	byte[] pbtHdrInfo = m_HdrInfo.serialize();
		WGSktCollection.getInstance().SendData( 5050, pbtHdrInfo.length, pbtHdrInfo );
	}
	
	protected void StopSensor() {
		WGPktHeader m_HdrInfo = new WGPktHeader();
    	m_HdrInfo.nCmdID = 20483;
    	byte[] pbtHdrInfo = m_HdrInfo.serialize();
		WGSktCollection.getInstance().SendData( 5050, pbtHdrInfo.length, pbtHdrInfo );
	}
	
	protected void InitialSensorTimer() {
		m_SensorTimer = new TimerControl();
		m_SensorTimer.SetTriggerType(iIDSensorTmr);
		m_SensorTimer.setTriggerListener(this);
		
		// The same 7*1000 value serves as both the first delay and the period.
		int iTimePeriod = 7*1000;
		m_SensorTimer.SetFirstDelaySec(iTimePeriod);
		m_SensorTimer.SetTimerPeriod(iTimePeriod);
	}
	
	protected void StartSensorTimer() {
		if( m_SensorTimer!=null )
			m_SensorTimer.StartTimer();
	}
	
	protected void StopSensorTimer() {
		if( m_SensorTimer!=null )
			m_SensorTimer.StopTimer();
	}
	
	protected void DestroySensorTimer() {
		// Drops the reference without stopping the timer; after this StartSensorTimer and
		// StopSensorTimer do nothing.
		if( m_SensorTimer!=null ) {
			m_SensorTimer = null;
		}
	}
}
