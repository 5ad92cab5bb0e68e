/*
 * Draws one multi-select row with the item's name, cut from wszName by iNameLen, and a checkbox
 * image chosen by iSelected.
 */
package com.teltario.wifi.go.main.multiSelect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifi.go.nfc.R;

import java.util.List;

public class multiSelInfoAdapter extends ArrayAdapter<multiSelInfo> {

	private LayoutInflater mInflater = null;
	
	public multiSelInfoAdapter(Context context, int rid, List<multiSelInfo> listItem)
	{
		super(context, rid, listItem);
		
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		
		multiSelInfo m_Item = getItem(position);
		
		// A new row is inflated on every call and convertView is ignored, so each row is rebuilt
		// from current data at the cost of one inflation per row.
		View vRow = mInflater.inflate(R.layout.list_item_multi_select, null);
		

		TextView tvName = (TextView)vRow.findViewById(R.id.tv_ItemName);	
		tvName.setText(String.valueOf(m_Item.wszName, 0, m_Item.iNameLen));
			
		// set select image
		ImageView ivSelect = (ImageView)vRow.findViewById(R.id.iv_ItemSel);
		// Only the value 1 shows the checked box, and any other value shows it empty.
		if(m_Item.iSelected == 1) // selected
		{
			ivSelect.setBackgroundResource(R.drawable.chack_box_chack_n);
		}
		else
		{
			ivSelect.setBackgroundResource(R.drawable.chack_box_n);
		}
		
		return vRow;
	}

}
