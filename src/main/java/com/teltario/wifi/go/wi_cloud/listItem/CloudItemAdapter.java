/*
 * Uses FileItemAdapter's row layout and icon table, but takes each item's kind from its type
 * string through GetCloudFileType instead of from the file system. All tick icons share one
 * listener. The position stored as the tick's tag is how that listener finds the row, because
 * recycled views get reused for other positions.
 */
package com.teltario.wifi.go.wi_cloud.listItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifi.go.main.WGCommonFunc;
import com.teltario.wifi.go.nfc.R;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudItemInfo;
import com.teltario.wifi.go.wi_file.listItem.FileItemAdapter;

import java.util.List;

/**
 * Renders one cloud item per row: an icon of its kind, its title and a tick. A click on the tick
 * goes to tickListener with the row's position as the view's tag.
 */
public class CloudItemAdapter extends ArrayAdapter<WGPktCloudItemInfo> {

	private LayoutInflater m_Inflater = null;
	private View.OnClickListener tickListener = null;

	public CloudItemAdapter(Context context, int rid, List<WGPktCloudItemInfo> listItem, View.OnClickListener tickListener)
	{
		super(context, rid, listItem);

		m_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.tickListener = tickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		WGPktCloudItemInfo m_CloudItem = getItem(position);

		if(convertView == null)
		{
			// Inflated only when no recycled view is offered. Everything below is reset on every
			// call, because a reused view still shows the previous row's icon, title and tick.
			convertView = m_Inflater.inflate(R.layout.list_item_file, null);
		}

		String strType = String.valueOf(m_CloudItem.wszType, 0, m_CloudItem.iTypeLen);
		ImageView ivType = (ImageView)convertView.findViewById(R.id.iv_FileItemType);
		// Only the first iTypeLen chars form the type string; GetCloudFileType turns it into a
		// kind code, and GetTypeIcon maps that code to a drawable.
		ivType.setImageResource(FileItemAdapter.GetTypeIcon(WGCommonFunc.getInstance().GetCloudFileType(strType)));

		TextView tvName = (TextView)convertView.findViewById(R.id.tv_FileItemName);
		tvName.setText(String.valueOf(m_CloudItem.wszTitle, 0, m_CloudItem.iTitleLen));

		ImageView ivSel = (ImageView)convertView.findViewById(R.id.iv_FileItemSel);
		if(m_CloudItem.iSelected == 1)
			ivSel.setImageResource(R.drawable.list_file_sel_on);
		else
			ivSel.setImageResource(R.drawable.list_file_sel_off);
		// Must be set on every call, since a recycled view still carries another row's position;
		// the listener casts it back to Integer.
		ivSel.setTag(position);
		ivSel.setOnClickListener(tickListener);

		return convertView;
	}
}
