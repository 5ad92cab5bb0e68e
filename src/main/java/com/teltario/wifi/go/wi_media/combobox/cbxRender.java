/*
 * Shows the renderers as one button. AddItem and RemoveItem keep the list as renderers are found
 * and lost, and a click builds the names into a single-choice dialog. Select updates the text and
 * calls the listener. RemoveItem keeps iSelected on the same renderer, or reports -1 when that
 * renderer goes.
 */
package com.teltario.wifi.go.wi_media.combobox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.teltario.wifi.go.wi_media.packet.WGPktRenderInfo;

import java.util.ArrayList;

/**
 * The renderer combo: a button showing the chosen renderer's name. A click opens a pick-one list of
 * the renderers; a pick, or the loss of the chosen one (position -1), reaches the listener.
 */
public class cbxRender extends Button implements View.OnClickListener, DialogInterface.OnClickListener {

	public interface RenderSelectedListener {
		void OnRenderSelected(AdapterView<?> parent, View view, int position, long id);
	}

	private ArrayList<WGPktRenderInfo> listItems = new ArrayList<WGPktRenderInfo>();
	private int iSelected = -1;
	private RenderSelectedListener m_Listener = null;

	public cbxRender(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setRenderSelectedListener(RenderSelectedListener l) { m_Listener = l; }

	public void AddItem(WGPktRenderInfo m_Info) { listItems.add(m_Info); }

	/**
	 * Removes the renderer with the same UDN.
	 */
	public void RemoveItem(WGPktRenderInfo m_Info)
	{
		// Only the first iUDNLen chars are compared; names play no part.
		String strUDN = String.valueOf(m_Info.wszUDN, 0, m_Info.iUDNLen);
		for (int i = 0; i < listItems.size(); i++) {
			WGPktRenderInfo m_Item = listItems.get(i);
			if (String.valueOf(m_Item.wszUDN, 0, m_Item.iUDNLen).equals(strUDN)) {
				listItems.remove(i);
				// Example: with 3 chosen, removing 1 makes it 2, removing 3 calls Select(-1), and
				// removing 4 leaves it at 3.
				if (i == iSelected)
					Select(-1);
				else if (i < iSelected)
					iSelected--;
				// Only the first match is removed.
				break;
			}
		}
	}

	public Object GetItem(int iPos) { return listItems.get(iPos); }

	/**
	 * Returns a WGPktRenderInfo, typed as Object.
	 */
	public Object GetSelectedItem() { return iSelected >= 0 ? listItems.get(iSelected) : null; }

	public int GetItemNum() { return listItems.size(); }

	/**
	 * Leaves none chosen, without telling the listener.
	 */
	public void ClearAllItems()
	{
		listItems.clear();
		iSelected = -1;
		setText("");
	}

	@Override
	public void onClick(View v)
	{
		String[] strNames = new String[listItems.size()];
		for (int i = 0; i < strNames.length; i++)
			strNames[i] = String.valueOf(listItems.get(i).wszName, 0, listItems.get(i).iNameLen);
		new AlertDialog.Builder(getContext()).setSingleChoiceItems(strNames, iSelected, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		Select(which);
	}

	private void Select(int iPos)
	{
		// -1 blanks the text but still calls the listener, with -1 as both position and id.
		iSelected = iPos;
		if (iPos >= 0)
			setText(String.valueOf(listItems.get(iPos).wszName, 0, listItems.get(iPos).iNameLen));
		else
			setText("");
		if (m_Listener != null)
			m_Listener.OnRenderSelected(null, this, iPos, iPos);
	}
}
