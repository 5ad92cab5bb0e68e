/*
 * Owns the adapter and the list view and is itself both the row-click and the tick-click listener.
 * Every selection change therefore goes through ToggleSelect, which edits iSelected on the items
 * and then asks the adapter to redraw. Whether ticking is exclusive depends on bIsMultipleSelect.
 * Changing that flag does not clear ticks that are already set.
 */
package com.teltario.wifi.go.wi_cloud.listItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.main.WGCommonFunc;
import com.teltario.wifi.go.wi_cloud.packet.WGPktCloudItemInfo;

import java.util.ArrayList;

/**
 * Wraps a ListView of the items of a cloud folder that fills this layout. A tap on a file, or on
 * the tick of any item, ticks or unticks it (with single select, ticking clears the others);
 * every row tap then goes to the CloudItemSelectedListener, which opens folders.
 */
public class CloudItemListView extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

	public interface CloudItemSelectedListener {
		void OnCloudItemSelected(AdapterView<?> parent, View view, int position, long id);
	}

	private CloudItemAdapter adptCloudItem = null;
	private ListView lvCloudItems = null;
	private CloudItemSelectedListener m_Listener = null;
	/**
	 * Starts true, so several items can be ticked until setIsMultipleSelect(false) is called.
	 */
	private boolean bIsMultipleSelect = true;

	public CloudItemListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Passing this as the tick listener sends every tick click to onClick below.
		adptCloudItem = new CloudItemAdapter(context, 0, new ArrayList<WGPktCloudItemInfo>(), this);

		lvCloudItems = new ListView(context);
		lvCloudItems.setAdapter(adptCloudItem);
		lvCloudItems.setOnItemClickListener(this);

		LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
											  ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(lvCloudItems, param);
	}

	public CloudItemListView(Context context)
	{
		this(context, null);
	}

	public void setCloudItemSelectedListener(CloudItemSelectedListener listener)
	{
		m_Listener = listener;
	}

	public void setIsMultipleSelect(boolean bIsMultipleSelect)
	{
		this.bIsMultipleSelect = bIsMultipleSelect;
	}

	public void AddItem(WGPktCloudItemInfo m_CloudItem)
	{
		adptCloudItem.add(m_CloudItem);
	}

	public void ClearAllItems()
	{
		adptCloudItem.clear();
	}

	public int GetItemNum()
	{
		return adptCloudItem.getCount();
	}

	public WGPktCloudItemInfo GetItem(int iPosition)
	{
		return adptCloudItem.getItem(iPosition);
	}

	/**
	 * Clears every tick in either select mode and redraws once at the end; the items stay in the
	 * list.
	 */
	public void ClearAllSelected()
	{
		for(int i=0; i<GetItemNum(); i++)
			GetItem(i).iSelected = 0;
		adptCloudItem.notifyDataSetChanged();
	}

	private void ToggleSelect(int iPosition)
	{
		WGPktCloudItemInfo m_CloudItem = GetItem(iPosition);
		if(m_CloudItem.iSelected == 1) {
			m_CloudItem.iSelected = 0;
		} else {
			// In single-select mode every tick is cleared before the new one is set, so at most
			// one item stays ticked. Unticking never touches the others.
			if(!bIsMultipleSelect) {
				for(int i=0; i<GetItemNum(); i++)
					GetItem(i).iSelected = 0;
			}
			m_CloudItem.iSelected = 1;
		}
		adptCloudItem.notifyDataSetChanged();
	}

	/**
	 * A click on a row's tick.
	 */
	@Override
	public void onClick(View view)
	{
		// The tag is the row position that CloudItemAdapter.getView set, boxed as an Integer.
		ToggleSelect((Integer)view.getTag());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		WGPktCloudItemInfo m_CloudItem = GetItem(position);
		String strType = String.valueOf(m_CloudItem.wszType, 0, m_CloudItem.iTypeLen);
		// A row tap never ticks a folder; its tick icon can. The listener still hears about the
		// tap, so it can open the folder.
		if(WGCommonFunc.getInstance().GetCloudFileType(strType) != WGCommonFunc.FILE_TYPE_FOLDER)
			ToggleSelect(position);

		// Runs after the tick is updated, so the listener sees the new iSelected.
		if(m_Listener != null)
			m_Listener.OnCloudItemSelected(parent, view, position, id);
	}
}
