/*
 * Owns a FileItemAdapter with ticks turned on and is its own row-click listener. Selection lives
 * in each FileItem's iSelected field, and every change ends in notifyDataSetChanged so the rows
 * redraw. Callers fill the list through AddItem and read the ticks back through GetItem.
 */
package com.teltario.wifi.go.wi_file.listItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Wraps a ListView of local files and folders that fills this layout. A tap on a file ticks or
 * unticks it; every tap then goes to the FileSelectedListener, which opens folders.
 */
public class FileListView extends RelativeLayout implements AdapterView.OnItemClickListener {

	public interface FileSelectedListener {
		void OnFileSelected(AdapterView<?> parent, View view, int position, long id);
	}

	private FileItemAdapter adptFileItem = null;
	private ListView lvFileItems = null;
	private FileSelectedListener m_Listener = null;

	public FileListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Always selectable here; resource id 0 goes unused because getView inflates its own
		// layout.
		adptFileItem = new FileItemAdapter(context, 0, new ArrayList<FileItem>(), true);

		lvFileItems = new ListView(context);
		lvFileItems.setAdapter(adptFileItem);
		lvFileItems.setOnItemClickListener(this);

		LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
											  ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(lvFileItems, param);
	}

	public FileListView(Context context)
	{
		this(context, null);
	}

	public void setFileSelectedListener(FileSelectedListener listener)
	{
		m_Listener = listener;
	}

	public void AddItem(FileItem m_FileItem)
	{
		adptFileItem.add(m_FileItem);
	}

	public void ClearAllItems()
	{
		adptFileItem.clear();
	}

	public int GetItemNum()
	{
		return adptFileItem.getCount();
	}

	public FileItem GetItem(int iPosition)
	{
		return adptFileItem.getItem(iPosition);
	}

	/**
	 * Ticks every file; folders cannot be ticked.
	 */
	public void SetAllSelected()
	{
		for(int i=0; i<GetItemNum(); i++) {
			FileItem m_FileItem = GetItem(i);
			// Folders are skipped, so reading the ticked items afterwards only yields files.
			if(m_FileItem.isFile())
				m_FileItem.iSelected = 1;
		}
		adptFileItem.notifyDataSetChanged();
	}

	public void ClearAllSelected()
	{
		for(int i=0; i<GetItemNum(); i++)
			GetItem(i).iSelected = 0;
		adptFileItem.notifyDataSetChanged();
	}

	/**
	 * Only empties the list; the listener stays set.
	 */
	public void Destroy()
	{
		ClearAllItems();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		FileItem m_FileItem = GetItem(position);
		if(m_FileItem.isFile()) {
			// Flips 1 to 0 and any other value to 1.
			m_FileItem.iSelected = (m_FileItem.iSelected == 1) ? 0 : 1;
			adptFileItem.notifyDataSetChanged();
		}

		// The listener hears about every tap, on a file or a folder, after the tick has been
		// updated.
		if(m_Listener != null)
			m_Listener.OnFileSelected(parent, view, position, id);
	}
}
