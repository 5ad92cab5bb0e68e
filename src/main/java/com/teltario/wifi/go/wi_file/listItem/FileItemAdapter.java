/*
 * Backs FileListView and lends its icon table, GetTypeIcon, to CloudItemAdapter, so both lists
 * share one icon set. getView rebinds every field of a recycled row. The tick icon only reflects
 * iSelected: the toggling is done by FileListView, which then calls notifyDataSetChanged.
 */
package com.teltario.wifi.go.wi_file.listItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifi.go.main.WGCommonFunc;
import com.teltario.wifi.go.nfc.R;

import java.util.List;

/**
 * Renders one local file per row: an icon of its kind, its name and, when the list is
 * selectable, a tick for files (folders have none).
 */
public class FileItemAdapter extends ArrayAdapter<FileItem> {

	private LayoutInflater m_Inflater = null;
	private boolean bIsSelectable = true;

	public FileItemAdapter(Context context, int rid, List<FileItem> listItem, boolean bIsSelectable)
	{
		super(context, rid, listItem);

		m_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.bIsSelectable = bIsSelectable;
	}

	/**
	 * The row icon of a file kind of WGCommonFunc (0 folder .. 4 other).
	 */
	public static int GetTypeIcon(int iType)
	{
		// Any kind not matched here, including unknown codes, gets the generic icon.
		if(iType == WGCommonFunc.FILE_TYPE_FOLDER)
			return R.drawable.list_file_type_folder;
		else if(iType == WGCommonFunc.FILE_TYPE_IMAGE)
			return R.drawable.list_file_type_image;
		else if(iType == WGCommonFunc.FILE_TYPE_AUDIO)
			return R.drawable.list_file_type_audio;
		else if(iType == WGCommonFunc.FILE_TYPE_VIDEO)
			return R.drawable.list_file_type_video;
		return R.drawable.list_file_type_other;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FileItem m_FileItem = getItem(position);

		if(convertView == null)
		{
			// Inflated only when no recycled view is offered; a reused row keeps its old icon and
			// tick until they are reset below.
			convertView = m_Inflater.inflate(R.layout.list_item_file, null);
		}

		ImageView ivType = (ImageView)convertView.findViewById(R.id.iv_FileItemType);
		ivType.setImageResource(GetTypeIcon(WGCommonFunc.getInstance().GetFileType(m_FileItem)));

		TextView tvName = (TextView)convertView.findViewById(R.id.tv_FileItemName);
		tvName.setText(m_FileItem.getName());

		ImageView ivSel = (ImageView)convertView.findViewById(R.id.iv_FileItemSel);
		// Folders never show a tick, matching FileListView, which only toggles files.
		if(bIsSelectable && m_FileItem.isFile())
		{
			ivSel.setVisibility(View.VISIBLE);
			if(m_FileItem.iSelected == 1)
				ivSel.setImageResource(R.drawable.list_file_sel_on);
			else
				ivSel.setImageResource(R.drawable.list_file_sel_off);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the tick's space in the row layout.
			ivSel.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
