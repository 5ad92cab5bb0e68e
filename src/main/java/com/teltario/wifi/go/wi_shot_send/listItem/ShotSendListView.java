package com.teltario.wifi.go.wi_shot_send.listItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.wi_file.listItem.FileItem;
import com.teltario.wifi.go.wi_file.listItem.FileItemAdapter;

import java.util.ArrayList;

/**
 * Wraps a ListView of the pictures the PC sent (shot & send) that fills this layout; rows show
 * the kind and name, without ticks.
 */
public class ShotSendListView extends RelativeLayout {

	private FileItemAdapter adptFileItem = null;
	private ListView lvFileItems = null;

	public ShotSendListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		adptFileItem = new FileItemAdapter(context, 0, new ArrayList<FileItem>(), false);

		lvFileItems = new ListView(context);
		lvFileItems.setAdapter(adptFileItem);

		LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
											  ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(lvFileItems, param);
	}

	public ShotSendListView(Context context)
	{
		this(context, null);
	}

	public void AddItem(FileItem m_FileItem)
	{
		adptFileItem.add(m_FileItem);
	}

	public void ClearAllItems()
	{
		adptFileItem.clear();
	}

	public void Destroy()
	{
		ClearAllItems();
	}
}
