/*
 * Shows a dialog that asks for a folder name. OK passes the typed text to a
 * DevCreateFolderListener and closes the dialog, and Cancel only closes it.
 */
package com.teltario.wifi.go.wi_cloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.wifi.go.nfc.R;

public class dlgCreateFolder extends Dialog implements View.OnClickListener
{	
	private DevCreateFolderListener       m_DevCreateFolderListener = null;
	/**
	 * Filled with the default display's metrics in the constructor.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	
	private EditText editFolderName = null;
	private repeateTextButton btnOk = null;
    private repeateTextButton btnCancel = null;
    
	public dlgCreateFolder(Context context)
	{
		super(context, R.style.TranparentDialog);
		WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dlg_create_folder);
		
		/*************************** 
		 * EditText
		 ***************************/		
		editFolderName = (EditText)findViewById(R.id.create_folder_editName);
		// The name field starts empty each time the dialog is created.
		editFolderName.setText("");
		  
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
	
	public void setDevCreateFolderListener(DevCreateFolderListener l)
	{
		m_DevCreateFolderListener = l;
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
			// The text is passed exactly as typed and may be empty.
			String strFolderName = editFolderName.getText().toString();			
			if(m_DevCreateFolderListener != null)
			{
				m_DevCreateFolderListener.OnCreateFolder(strFolderName);
			}
			// Closes after OK whether or not a listener was set.
			dismiss();
		}		
	}
	
	public interface DevCreateFolderListener
	{
		void OnCreateFolder(String strName);
	}			
}
