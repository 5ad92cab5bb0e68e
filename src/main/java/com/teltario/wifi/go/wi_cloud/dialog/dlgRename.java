/*
 * Shows a rename dialog built on the create-folder layout. It replaces the title and label text
 * and fills the field with the current name. OK passes the edited text to a DevRenameListener and
 * closes, and Cancel only closes.
 */
package com.teltario.wifi.go.wi_cloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.wifi.go.nfc.R;

public class dlgRename extends Dialog implements View.OnClickListener
{
	private DevRenameListener       m_DevRenameListener = null;
	private DisplayMetrics dm = new DisplayMetrics();
	
	private TextView tvTitle = null;
	private TextView tvName = null;
	private EditText editName = null;
	private repeateTextButton btnOk = null;
    private repeateTextButton btnCancel = null;
    
    /**
     * Copied into the edit field in onCreate, so a value set here appears when the dialog is first
     * shown.
     */
    private String strOrigName = "";
	
	public dlgRename(Context context, String strOrigNameIn)
	{
		super(context, R.style.TranparentDialog);
		WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		
		strOrigName = strOrigNameIn;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Uses the create-folder layout, so all view ids below are the create_folder ones.
		setContentView(R.layout.dlg_create_folder);
		
		/*************************** 
		 * Title
		 ***************************/
		tvTitle = (TextView)findViewById(R.id.create_folder_tvTitle);
		// Replaces the layout's title and label so that the shared layout reads as a rename.
		tvTitle.setText(R.string.cloud_rename);
		
		/*************************** 
		 * Name
		 ***************************/
		tvName = (TextView)findViewById(R.id.create_folder_tvName);
		tvName.setText(R.string.main_pw_name);
		
		/*************************** 
		 * EditText
		 ***************************/		
		editName = (EditText)findViewById(R.id.create_folder_editName);
		editName.setText(strOrigName);
		  
        /**************  
		 * btnOk
		 **************/
        btnOk = (repeateTextButton)findViewById(R.id.create_folder_btnOk);
        btnOk.setOnClickListener(this);

        /**************  
		 * btnCancel
		 **************/
        btnCancel = (repeateTextButton)findViewById(R.id.create_folder_btnCancel);
        btnCancel.setOnClickListener(this);
	}
	
	public void setDevRenameListener(DevRenameListener l)
	{
		m_DevRenameListener = l;
	}
	
	@Override
	public void onClick(View v)
	{
		if(v == btnCancel)
		{			
			dismiss();
		}
		else if(v == btnOk)
		{
			// If the user changes nothing, the original name is passed back; an empty field passes
			// an empty string.
			String strName = editName.getText().toString();			
			if(m_DevRenameListener != null)
			{
				m_DevRenameListener.OnRename(strName);
			}
			// Closes after OK even when no listener is set.
			dismiss();
		}		
	}
	
	public interface DevRenameListener
	{
		void OnRename(String strName);
	}			
}
