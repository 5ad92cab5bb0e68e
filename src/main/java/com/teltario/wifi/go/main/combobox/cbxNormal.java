package com.teltario.wifi.go.main.combobox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * A pick-one list dialog under a title; the current choice (iSelected 1) is marked, and a pick
 * reaches the listener and closes the dialog.
 */
public class cbxNormal implements DialogInterface.OnClickListener {

	public interface OnCbxItemSelectedListener {
		void OnCbxItemSelected(cbxNormal m_Cbx, cbxInfo m_cbxInfo, int iPos);
	}

	private Context m_Context;
	private String strTitle;
	private ArrayList<cbxInfo> listItems = new ArrayList<cbxInfo>();
	private OnCbxItemSelectedListener m_Listener = null;

	public cbxNormal(Context context, String strTitleIn)
	{
		m_Context = context;
		strTitle = strTitleIn;
	}

	public void setCbxItemSelectedListener(OnCbxItemSelectedListener l) { m_Listener = l; }

	public void AddItem(cbxInfo m_Info) { listItems.add(m_Info); }

	public void ClearAllItems() { listItems.clear(); }

	public void showDlg()
	{
		String[] strNames = new String[listItems.size()];
		int iChecked = -1;
		for (int i = 0; i < strNames.length; i++) {
			cbxInfo m_Info = listItems.get(i);
			strNames[i] = String.valueOf(m_Info.wszName, 0, m_Info.iNameLen);
			if (m_Info.iSelected == 1)
				iChecked = i;
		}
		new AlertDialog.Builder(m_Context).setTitle(strTitle).setSingleChoiceItems(strNames, iChecked, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		if (m_Listener != null)
			m_Listener.OnCbxItemSelected(this, listItems.get(which), which);
	}
}
