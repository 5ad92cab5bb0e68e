/*
 * Shows a list of playlists as one button. AddItem fills the list, and a click builds the names
 * into a single-choice dialog. The pick goes through SetSelected, which updates the text and calls
 * the listener, while ClearAllItems empties the list without a call.
 */
package com.teltario.wifi.go.wi_media.combobox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.teltario.wifi.go.wi_media.packet.WGPktPlaylistInfo;

import java.util.ArrayList;

/**
 * The playlist combo: a button showing the chosen playlist's name. A click opens a pick-one list of
 * the playlists; a pick, or SetSelected, reaches the listener.
 */
public class cbxPlaylist extends Button implements View.OnClickListener, DialogInterface.OnClickListener {

	public interface PlaylistSelectedListener {
		void OnPlaylistSelected(AdapterView<?> parent, View view, int position, long id);
	}

	private ArrayList<WGPktPlaylistInfo> listItems = new ArrayList<WGPktPlaylistInfo>();
	/**
	 * -1 means nothing is chosen; ClearAllItems puts it back.
	 */
	private int iSelected = -1;
	private PlaylistSelectedListener m_Listener = null;

	public cbxPlaylist(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setPlaylistSelectedListener(PlaylistSelectedListener l) { m_Listener = l; }

	public void AddItem(WGPktPlaylistInfo m_Info) { listItems.add(m_Info); }

	public WGPktPlaylistInfo GetItem(int iPos) { return listItems.get(iPos); }

	public WGPktPlaylistInfo GetSelectedItem() { return iSelected >= 0 ? listItems.get(iSelected) : null; }

	public void ClearAllItems()
	{
		listItems.clear();
		iSelected = -1;
		setText("");
	}

	/**
	 * Chooses iPos and tells the listener; a position outside the list does nothing.
	 */
	public void SetSelected(int iPos)
	{
		if (iPos < 0 || iPos >= listItems.size())
			return;
		iSelected = iPos;
		// Only the first iNameLen chars of wszName are shown.
		setText(String.valueOf(listItems.get(iPos).wszName, 0, listItems.get(iPos).iNameLen));
		// The listener gets no parent, and the position as both position and id.
		if (m_Listener != null)
			m_Listener.OnPlaylistSelected(null, this, iPos, iPos);
	}

	@Override
	public void onClick(View v)
	{
		String[] strNames = new String[listItems.size()];
		for (int i = 0; i < strNames.length; i++)
			strNames[i] = String.valueOf(listItems.get(i).wszName, 0, listItems.get(i).iNameLen);
		// With iSelected at -1 no row is checked; an empty list shows a dialog with no rows.
		new AlertDialog.Builder(getContext()).setSingleChoiceItems(strNames, iSelected, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// Picking the row that is already chosen still calls the listener.
		SetSelected(which);
	}
}
