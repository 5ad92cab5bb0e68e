package com.teltario.wifi.go.main.listItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.main.packet.WGPktDevInfo;

import java.util.ArrayList;

/**
 * Wraps a ListView that fills this layout, backed by a DevItemAdapter; a tap and a long press on a
 * row go to their listeners.
 */
public class DevListView extends RelativeLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public interface DevSelectedListener {
		void OnDevSelected(AdapterView<?> parent, View view, int position, long id);
	}

	public interface DevLongClickListener {
		void OnDevLongClick(AdapterView<?> parent, View view, int position, long id);
	}

	private ArrayAdapter<WGPktDevInfo> adptDevItem = null;
	private ListView lvDevItems = null;
	private DevSelectedListener m_SelectedListener = null;
	private DevLongClickListener m_LongClickListener = null;

	public DevListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		adptDevItem = new DevItemAdapter(context, 0, new ArrayList<WGPktDevInfo>());
		lvDevItems = new ListView(context);
		lvDevItems.setAdapter(adptDevItem);
		lvDevItems.setOnItemClickListener(this);
		lvDevItems.setOnItemLongClickListener(this);
		addView(lvDevItems, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public DevListView(Context context)
	{
		this(context, null);
	}

	public void setDevSelectedListener(DevSelectedListener l) { m_SelectedListener = l; }

	public void setDevLongClickListener(DevLongClickListener l) { m_LongClickListener = l; }

	public void ClearAllItems() { adptDevItem.clear(); }

	public void AddItem(WGPktDevInfo m_DevInfo) { adptDevItem.add(m_DevInfo); }

	public WGPktDevInfo GetItem(int iPosition) { return adptDevItem.getItem(iPosition); }

	public void RemoveItem(WGPktDevInfo m_DevInfo) { adptDevItem.remove(m_DevInfo); }

	public int getItemNum() { return adptDevItem.getCount(); }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (m_SelectedListener != null)
			m_SelectedListener.OnDevSelected(parent, view, position, id);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (m_LongClickListener != null)
			m_LongClickListener.OnDevLongClick(parent, view, position, id);
		return true;
	}
}
