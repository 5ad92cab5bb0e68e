/*
 * Turns each device record into one list row with a status icon, the IP in parentheses, and the
 * device name followed by an online or not-found label. Byte 1 of ucReserve drives both the icon
 * and the label, so the two always agree.
 */
package com.teltario.wifi.go.main.listItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifi.go.main.packet.WGPktDevInfo;
import com.teltario.wifi.go.nfc.R;

import java.util.List;

public class DevItemAdapter extends ArrayAdapter<WGPktDevInfo> {
	
	/**
	 * Fetched once in the constructor and reused for every row that has to be inflated.
	 */
	private LayoutInflater m_Inflater = null;
	
	public DevItemAdapter(Context context, int rid, List<WGPktDevInfo> listItem)
	{
		super(context, rid, listItem);
		
		m_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		String 			strDevName = "";
		String 			strIP = "";
		
		WGPktDevInfo m_DevItem = getItem(position);
		
		if(convertView == null)
		{
			// A new row is inflated only when no recycled view is offered. A recycled row is
			// overwritten field by field, so every view below is set on both branches.
			convertView = m_Inflater.inflate(R.layout.list_item_device, null);
		}
		
		// set status
		ImageView ivDevStatus = (ImageView)convertView.findViewById(R.id.iv_DevStatus);
		// Only the value 1 counts as online. Any other value, such as 0 or 2, shows the offline
		// icon.
		if(m_DevItem.ucReserve[1] == 1) // online
		{
			ivDevStatus.setBackgroundResource(R.drawable.online_big);
		}
		else
		{
			ivDevStatus.setBackgroundResource(R.drawable.offline_big);
		}
		
		
		// set IP
		TextView tvDevIP = (TextView)convertView.findViewById(R.id.tv_DevIP);
		// Only the first iIPLen chars of wszIP are used. If iIPLen exceeds the array length,
		// String.valueOf throws IndexOutOfBoundsException.
		strIP = "(" + String.valueOf(m_DevItem.wszIP, 0, m_DevItem.iIPLen) + ")";
		tvDevIP.setText(strIP);
		
		TextView tvDevName = (TextView)convertView.findViewById(R.id.tv_DevName);		
		strDevName = String.valueOf(m_DevItem.wszDevName, 0, m_DevItem.iDevNameLen);
		
		// set name
		if(m_DevItem.ucReserve[1] == 1) // online
		{
			// The label text comes from string resources, so it follows the device language.
			tvDevName.setText(strDevName + " (" + this.getContext().getString(R.string.main_online) + ")");
		}
		else
		{
			tvDevName.setText(strDevName + " (" + this.getContext().getString(R.string.main_cannot_be_found) + ")");
		}
		
		
		return convertView;
	}
}
