/*
 * A RelativeLayout that fills itself with a ListView backed by a SensorItemAdapter, and it offers
 * add, remove and clear calls on that adapter. AddItem first drops one existing entry that
 * IsTheSame matches. It then appends the new record only if its iSensorsType equals the tab held
 * by globalVariable. A record of another type therefore only removes its old copy.
 */
package com.teltario.wifi.go.main.listItem;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.packet.WGPktSensorInfo;

import java.util.ArrayList;
import java.util.List;

public class SensorListView extends RelativeLayout {
	
	private Activity m_parentActivity = null;
	private DisplayMetrics dm = new DisplayMetrics();
	
	private ArrayAdapter<WGPktSensorInfo> adptSensorItem = null;
	private ListView lvSensorItems = null;
	
	public SensorListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// The context must be an Activity, or this cast throws ClassCastException.
		this.m_parentActivity = (Activity)context;
		
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		
		// This must run after m_parentActivity is set, because the adapter and the ListView are
		// built with it.
		MakeListView();
	}
	
	public SensorListView(Context context)
	{
		this(context, null);
		
	}
	
	public WGPktSensorInfo GetItem(int iPosition)
	{
		return adptSensorItem.getItem(iPosition);
	}
	
	public int getItemNum()
	{
		return adptSensorItem.getCount();
	}
	
	public void AddItem(WGPktSensorInfo m_Sensor)
	{
		int iSensorNum =  0;
		
		iSensorNum = getItemNum();
		
		// The loop stops at the first match, so only one existing copy is removed per call.
		for(int i=0; i<iSensorNum;i++)
		{			
			WGPktSensorInfo m_SensorInfoInList = this.GetItem(i);
			if(m_SensorInfoInList.IsTheSame(m_Sensor))
			{
				RemoveItem(m_SensorInfoInList);
				break;
			}
		}
		
		// Example: with tab 3, a record of type 3 replaces its old copy, while a record of type 5
		// is removed and not re-added.
		if(m_Sensor.iSensorsType == globalVariable.getInstance().GetSensorTab())
		{
			adptSensorItem.add(m_Sensor);	
		}
	}
	
	public void RemoveItem(WGPktSensorInfo m_Sensor)
	{
		// ArrayAdapter.remove drops the first element equal by equals() and notifies the list.
		adptSensorItem.remove(m_Sensor);
	}
	
	public void RemoveAllItem()
	{
		int iSensorNum =  0;
		
		iSensorNum = getItemNum();
		
		// walk backwards so removals do not shift the remaining indices
		for(int i=iSensorNum-1; i>=0;i--)
		{			
			WGPktSensorInfo m_SensorInfoInList = this.GetItem(i);
			this.RemoveItem(m_SensorInfoInList);
		}
	}
	/**
	 * Clears the list in one adapter call. RemoveAllItem instead removes entries one by one, so
	 * the adapter notifies once per entry.
	 */
	public void ClearAllItems()
	{
		adptSensorItem.clear();
	}
	
	public void MakeListView()
	{
		List<WGPktSensorInfo> 	listSensor = new ArrayList<WGPktSensorInfo>();
		
		// Resource id 0 is passed because SensorItemAdapter inflates its own row layout.
		this.adptSensorItem = new SensorItemAdapter(m_parentActivity, 0, listSensor);
		
		this.lvSensorItems = new ListView(m_parentActivity);		
		this.lvSensorItems.setAdapter(adptSensorItem);
		
		LayoutParams param = new LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 
											   ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Each call to MakeListView adds another ListView and replaces the adapter field.
		this.addView(lvSensorItems, param);
		
	}
	
}
