/*
 * Builds a sensor list row that shows a name, a value and a unit, each cut from its char array by
 * its own length field. A fourth char array holds a level, which is parsed to an integer and picks
 * the text colour of the value and the unit. Levels 0, 1 and 2 each map to a fixed colour, and any
 * other level leaves the colour unchanged.
 */
package com.teltario.wifi.go.main.listItem;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltario.wifi.go.main.packet.WGPktSensorInfo;
import com.teltario.wifi.go.nfc.R;

import java.util.List;

public class SensorItemAdapter extends ArrayAdapter<WGPktSensorInfo> {
	
	private LayoutInflater m_Inflater = null;
	
	public SensorItemAdapter(Context context, int rid, List<WGPktSensorInfo> listItem)
	{
		super(context, rid, listItem);
		
		m_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		String 			strSensorName = "";
		String 			strSensorValue = "";
		String 			strSensorUnit = "";
		String 			strSensorLevel = "";
		int iLevel = 0;
		
		WGPktSensorInfo m_SensorItem = getItem(position);
		
		if(convertView == null)
		{
			// A recycled row keeps the text colour it had before unless the level below is 0, 1 or
			// 2.
			convertView = m_Inflater.inflate(R.layout.list_item_sensor, null);
		}
		
		TextView tvSensorName = (TextView)convertView.findViewById(R.id.tv_SensorName);		
		// Each length field must lie between 0 and its array's length, or String.valueOf throws
		// IndexOutOfBoundsException.
		strSensorName = String.valueOf(m_SensorItem.wszSensorsName, 0, m_SensorItem.iSensorsName);
		tvSensorName.setText(strSensorName);
		
		TextView tvSensorValue = (TextView)convertView.findViewById(R.id.tv_SensorValue);		
		strSensorValue = String.valueOf(m_SensorItem.wszSensorsValue, 0, m_SensorItem.iSensorsValue);
		tvSensorValue.setText(strSensorValue);
		
		TextView tvSensorUnit = (TextView)convertView.findViewById(R.id.tv_SensorUnit);		
		strSensorUnit = String.valueOf(m_SensorItem.wszSensorsUnit, 0, m_SensorItem.iSensorsUnit);
		tvSensorUnit.setText(strSensorUnit);
		strSensorLevel = String.valueOf(m_SensorItem.wszSensorsLevel, 0, m_SensorItem.iSensorsLevel);
		
		// A level text that is empty or not a plain integer, e.g. " 1", counts as level 0.
		try {
			// Integer.valueOf parses signed decimal text. For example, "2" gives 2 and the second
			// colour branch, while "-1" parses but matches no branch.
			iLevel = Integer.valueOf(strSensorLevel);
		} catch (NumberFormatException e) {
		}
		
		// The name is not recoloured here. Only the value and the unit are.
		if(iLevel == 0)
		{
			tvSensorValue.setTextColor(Color.parseColor("#70e2ff"));
			tvSensorUnit.setTextColor(Color.parseColor("#70e2ff"));
		}
		else if(iLevel == 1)
		{
			tvSensorValue.setTextColor(Color.parseColor("#ff3636"));
			tvSensorUnit.setTextColor(Color.parseColor("#ff3636"));
		}
		else if(iLevel == 2)
		{
			tvSensorValue.setTextColor(Color.parseColor("#7699be"));
			tvSensorUnit.setTextColor(Color.parseColor("#7699be"));
		}
		
		
		return convertView;
	}
}
