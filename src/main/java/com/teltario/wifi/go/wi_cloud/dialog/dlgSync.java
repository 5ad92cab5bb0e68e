/*
 * Shows a multi-select list dialog over an adapter supplied by the caller, which must be a
 * multiSelInfoAdapter because item clicks and ChangeOkEnabled cast it. Tapping a row toggles its
 * iSelected flag, and OK stays enabled only while at least one item is selected. OK notifies the
 * listener without closing, and Cancel hides the dialog. A backup checkbox, read through
 * GetIsBackup, sits next to the backup path taken from globalVariable.
 */
package com.teltario.wifi.go.wi_cloud.dialog;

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
import com.teltario.sbinlibs.compound_control.ImageCheckBox;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.multiSelect.multiSelInfo;
import com.teltario.wifi.go.main.multiSelect.multiSelInfoAdapter;
import com.teltario.wifi.go.nfc.R;

public class dlgSync extends Dialog implements DialogInterface.OnDismissListener,DialogInterface.OnShowListener,View.OnClickListener,AdapterView.OnItemClickListener
{
	private OndlgSyncOkClickListener		m_dlgSyncOkClickListener = null;
	private DisplayMetrics dm = new DisplayMetrics();	
	
	private String strTitle = "";	
	private TextView tvTitle = null;
	private ListView lvItem = null;
	private repeateTextButton btnOk = null;
    private repeateTextButton btnCancel = null;
    private ImageCheckBox cbxBackup = null;
    private TextView tvBackupPath = null;
    /**
     * Declared with a wildcard type but cast to multiSelInfoAdapter wherever items are read.
     */
    ArrayAdapter<?> adaptor = null;
	
	public dlgSync(Context context, String strTitleIn, ArrayAdapter<?> adaptorIn, OndlgSyncOkClickListener m_dlgSyncClickListenerIn)
	{
		super(context, R.style.TranparentDialog);
		strTitle = strTitleIn;
		
		adaptor = adaptorIn;
		
		m_dlgSyncOkClickListener = m_dlgSyncClickListenerIn;
		
		WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dlg_sync);
		
		tvTitle = (TextView)findViewById(R.id.cloudsync_tvTitle);
		tvTitle.setText(strTitle);
		
		lvItem = (ListView)findViewById(R.id.cloudsync_list);
		tvTitle.setText(strTitle);
		
		lvItem.setAdapter(adaptor);
		lvItem.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lvItem.setOnItemClickListener(this);
		
		setOnDismissListener(this);
		setOnShowListener(this);
		
		btnOk = (repeateTextButton)findViewById(R.id.cloudsync_btnOk);
		btnOk.setTextAlign(Paint.Align.CENTER);
		// OK starts disabled; AfterShow or the first item click re-evaluates it, so items already
		// selected only enable OK after one of these runs.
		btnOk.setEnabled(false);
        btnOk.setOnClickListener(this);
        
        btnCancel = (repeateTextButton)findViewById(R.id.cloudsync_btnCancel);
        btnCancel.setTextAlign(Paint.Align.CENTER);
        btnCancel.setOnClickListener(this);
        
        cbxBackup = (ImageCheckBox)findViewById(R.id.cloudsync_cbxBackup);
        
        tvBackupPath = (TextView)findViewById(R.id.cloudsync_tvBackupPath);
        
        // The path is shown wrapped in "( " and " )".
        String strPath = "( " + globalVariable.getInstance().strBackupPath + " )"; 
        tvBackupPath.setText(strPath);        
	}
	
	/**
	 * cbxBackup is assigned in onCreate, so this is only usable once the dialog has been created.
	 */
	public boolean GetIsBackup()
    {
    	return cbxBackup.isChecked();
    }
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
	}

	@Override
	public void onShow(DialogInterface dialog)
	{
		
	}
	
	/**
	 * Call after showing the dialog so that the OK state matches the selections already in the
	 * adapter.
	 */
	public void AfterShow()
    {
		ChangeOkEnabled();       
    }

	@Override
	public void onClick(View v)
	{
		// OK leaves the dialog open; closing it is up to the listener.
		if (v == btnOk)
		{
			if(m_dlgSyncOkClickListener != null)
			{
				m_dlgSyncOkClickListener.OndlgSyncOkClick();
			}
		}			
		else if (v == btnCancel)
		{
			// Uses hide rather than dismiss, so the dialog and its selections remain for the next
			// show.
			hide();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		multiSelInfo m_Item = ((multiSelInfoAdapter)adaptor).getItem(position);
		if(m_Item!=null)
		{  
	        // Toggles between 1 and 0; a row at 1 becomes 0 and the reverse.
	        if(m_Item.iSelected==1)
	            m_Item.iSelected=0;
	        else
	        	m_Item.iSelected=1;
	        adaptor.notifyDataSetChanged();  
		}
		ChangeOkEnabled();
	}

	
	/**
	 * Stops at the first item whose iSelected is 1; an empty adapter or no selection leaves OK
	 * disabled.
	 */
	public void ChangeOkEnabled()
	{
		boolean bIsSelect = false;
		
		for(int i=0;i<adaptor.getCount();i++)
    	{
    		multiSelInfo m_SelInfo = ((multiSelInfoAdapter)adaptor).getItem(i);    		    		
    		if(m_SelInfo != null)
    		{
    			if(m_SelInfo.iSelected == 1)
    			{
    				bIsSelect = true;
    				break;
    			}
    		}
    	}
		
		if(bIsSelect)
			btnOk.setEnabled(true);
		else
			btnOk.setEnabled(false);
	}
	
	public interface OndlgSyncOkClickListener
	{
		void OndlgSyncOkClick();
	}

}
