/*
 * A dialog that lists items from a caller-supplied adapter in multiple-choice mode, with OK and
 * Cancel buttons. Tapping a row flips that item's iSelected between 0 and 1 and refreshes the
 * adapter, so its checkbox redraws. The items are changed in place, so the caller's list holds the
 * selections. OK only calls the listener and leaves the dialog open, while Cancel hides it. The
 * field is typed as any ArrayAdapter, but onItemClick casts it to multiSelInfoAdapter, so callers
 * must pass that type.
 */
package com.teltario.wifi.go.main.multiSelect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.wifi.go.nfc.R;

public class multiSelDlg extends Dialog implements DialogInterface.OnDismissListener,
												   DialogInterface.OnShowListener,
												   android.view.View.OnClickListener,
												   AdapterView.OnItemClickListener{

	private OnMSelOkClickListener m_MSelOkClickListener = null;
	private DisplayMetrics dm = new DisplayMetrics();
	
	private String strTitle = "";
	private TextView tvTitle = null;
	private ListView lvItem = null;
	private repeateTextButton btnOk = null;
	private repeateTextButton btnCancel = null;
	
	
	/**
	 * It is shared with the caller, so taps here change the caller's multiSelInfo objects.
	 */
	ArrayAdapter<?> adaptor = null;
	
	public multiSelDlg(Context context,
					   String strTitleIn,
					   ArrayAdapter<?> adaptorIn,
					   OnMSelOkClickListener m_MSelClickListenerIn)
	{
		super(context, R.style.TranparentDialog);
		
		this.strTitle = strTitleIn;
		this.adaptor = adaptorIn;
		this.m_MSelOkClickListener = m_MSelClickListenerIn;
		
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		   
		
		// The views are looked up only after the content view is set. Before that, findViewById
		// returns null.
		this.setContentView(R.layout.dlg_multi_select);
		
		/*****************************************************************
		 * Title
		 *****************************************************************/
		this.tvTitle = (TextView)this.findViewById(R.id.msel_tvTitle);
		this.tvTitle.setText(this.strTitle);
		
		/*****************************************************************
		 * List
		 *****************************************************************/
		this.lvItem =  (ListView)this.findViewById(R.id.msel_list);
		
		this.tvTitle.setText(this.strTitle);
		this.lvItem.setAdapter(this.adaptor);
		
		// The row images are drawn from iSelected in the adapter, not from the ListView's own
		// checked state.
		this.lvItem.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    this.lvItem.setOnItemClickListener(this);
	    
		this.setOnDismissListener(this);
		this.setOnShowListener(this);
		
		/*****************************************************************
		 * btn
		 *****************************************************************/
		this.btnOk = (repeateTextButton)this.findViewById(R.id.msel_btnOk);
		this.btnOk.setTextAlign(Paint.Align.CENTER);
		// The dialog itself handles both buttons, and onClick tells them apart by identity.
		this.btnOk.setOnClickListener(this);
		
		this.btnCancel = (repeateTextButton)this.findViewById(R.id.msel_btnCancel);
		this.btnCancel.setTextAlign(Paint.Align.CENTER);
		this.btnCancel.setOnClickListener(this);
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {}
	@Override
	public void onShow(DialogInterface dialog) {}

	@Override
	public void onClick(View v) {
		
		// btnOk and btnCancel are null until onCreate has run.
		if(v == btnOk)
		{
			// A null listener makes OK do nothing.
			if(m_MSelOkClickListener != null)
				m_MSelOkClickListener.OnMSelOkClick();
		}
		else if(v==btnCancel)
		{
			// hide() keeps the dialog and its item states, so it can be shown again with the
			// current selections.
			this.hide();
		}
			
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		// This throws ClassCastException if the supplied adapter is not a multiSelInfoAdapter.
		multiSelInfo m_Item = ((multiSelInfoAdapter)this.adaptor).getItem(position);
		
		if(m_Item != null)
		{
			// Any value other than 1, including 0, becomes 1.
			if(m_Item.iSelected == 1)
			{
				m_Item.iSelected = 0;
			}
			else
			{
				m_Item.iSelected = 1;
			}
			
			// This redraws the rows so the checkbox image follows the new iSelected.
			adaptor.notifyDataSetChanged();
		}
		
	}

	
	/**
	 * The caller implements this to act on OK.
	 */
	public interface OnMSelOkClickListener {
    	void OnMSelOkClick();
    }
}
