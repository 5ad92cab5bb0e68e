/*
 * Holds the media items of a page in a MediaItemAdapter behind a ListView. Items are added and
 * read by position. The playing and playable marks are matched by GUID, the first iGUIDLen chars
 * of wszGUID, and each change calls notifyDataSetChanged so the rows redraw. Row taps go to the
 * selected listener and long presses to the long-selected one.
 */
package com.teltario.wifi.go.wi_media.listItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teltario.wifi.go.wi_media.packet.WGPktMediaInfo;

import java.util.ArrayList;

/**
 * Wraps a ListView that fills this layout, backed by a MediaItemAdapter; taps and long presses on
 * a row reach the listeners. Items are matched by GUID.
 */
public class MediaListView extends RelativeLayout implements AdapterView.OnItemClickListener,
															 AdapterView.OnItemLongClickListener {

	public interface MediaSelectedListener {
		void OnMediaSelected(AdapterView<?> parent, View view, int position, long id);
	}

	public interface MediaLongSelectedListener {
		void OnMediaLongSelected(AdapterView<?> parent, View view, int position, long id);
	}

	private ArrayAdapter<WGPktMediaInfo> adptMediaItem = null;
	private ListView lvMediaItems = null;
	private MediaSelectedListener m_Listener = null;
	private MediaLongSelectedListener m_LongListener = null;

	public MediaListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		adptMediaItem = new MediaItemAdapter(context, 0, new ArrayList<WGPktMediaInfo>());
		lvMediaItems = new ListView(context);
		lvMediaItems.setAdapter(adptMediaItem);
		lvMediaItems.setOnItemClickListener(this);
		lvMediaItems.setOnItemLongClickListener(this);

		LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
											  ViewGroup.LayoutParams.MATCH_PARENT);
		// The list fills this layout.
		addView(lvMediaItems, param);
	}

	public void setMediaSelectedListener(MediaSelectedListener l) { m_Listener = l; }

	/**
	 * null turns long presses off.
	 */
	public void setMediaLongSelectedListener(MediaLongSelectedListener l) { m_LongListener = l; }

	/**
	 * ArrayAdapter redraws on add unless its notify-on-change has been turned off.
	 */
	public void AddItem(WGPktMediaInfo m_MediaInfo) { adptMediaItem.add(m_MediaInfo); }

	/**
	 * A position outside the list throws.
	 */
	public WGPktMediaInfo GetItem(int iPosition) { return adptMediaItem.getItem(iPosition); }

	public void ClearAllItems() { adptMediaItem.clear(); }

	/**
	 * The item marked iPlaying 1, or null.
	 */
	public WGPktMediaInfo GetPlayingMedia()
	{
		// The first such item is returned; after SetPlayMedia there is at most one, unless two
		// items share a GUID.
		for (int i = 0; i < adptMediaItem.getCount(); i++) {
			if (adptMediaItem.getItem(i).iPlaying == 1)
				return adptMediaItem.getItem(i);
		}
		return null;
	}

	/**
	 * Marks the item with this GUID as playing and every other one as not.
	 */
	public void SetPlayMedia(String strGUID)
	{
		for (int i = 0; i < adptMediaItem.getCount(); i++) {
			WGPktMediaInfo m_Item = adptMediaItem.getItem(i);
			// A GUID that matches no item, or null, leaves every item at 0.
			m_Item.iPlaying = GUIDOf(m_Item).equals(strGUID) ? 1 : 0;
		}
		adptMediaItem.notifyDataSetChanged();
	}

	/**
	 * Copies the playable flag (ucReserve[0]) to the item with the same GUID.
	 */
	public void SetPlayableStatus(WGPktMediaInfo m_MediaInfo)
	{
		String strGUID = GUIDOf(m_MediaInfo);
		for (int i = 0; i < adptMediaItem.getCount(); i++) {
			WGPktMediaInfo m_Item = adptMediaItem.getItem(i);
			// Every item with that GUID is updated, not only the first.
			if (GUIDOf(m_Item).equals(strGUID))
				m_Item.ucReserve[0] = m_MediaInfo.ucReserve[0];
		}
		adptMediaItem.notifyDataSetChanged();
	}

	public void SetMediaSelLayer(int iPosition, int iLayer)
	{
		// The position must be in range; the item is changed in place.
		adptMediaItem.getItem(iPosition).iSelLayer = iLayer;
		adptMediaItem.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The adapter's parent, row view, position and id are passed on unchanged.
		if (m_Listener != null)
			m_Listener.OnMediaSelected(parent, view, position, id);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Returning false leaves the long press unconsumed.
		if (m_LongListener == null)
			return false;
		m_LongListener.OnMediaLongSelected(parent, view, position, id);
		return true;
	}

	private static String GUIDOf(WGPktMediaInfo m_Item)
	{
		return String.valueOf(m_Item.wszGUID, 0, m_Item.iGUIDLen);
	}
}
