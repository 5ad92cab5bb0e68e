/*
 * Shows a dialog asking for a device IP address, prefilled with the last address kept in
 * configBank. On OK the typed text is saved back to configBank as the new last address, handed to
 * an optional DevConnectListener, and the dialog is dismissed; Cancel only dismisses.
 */
package com.teltario.wifi.go.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.nfc.R;

public class dlgConnect extends Dialog implements View.OnClickListener{

	// Defined listener to communicate with activity
	public interface DevConnectListener {
		void OnDevConnect(String strDevIP);
	}
	/**
	 * Optional; it is read on each OK click, so it may be set before or after the dialog is shown.
	 */
	private DevConnectListener	m_DevConnectListener		= null;
	
	// Define Display Metrics
	private DisplayMetrics	dm							= new DisplayMetrics();
	
	// Define Controls
	private EditText		editIP						= null;
	private repeateTextButton	btnOk						= null;
	private repeateTextButton	btnCancel					= null;
	
	// Define Last Input IP
	private String strIP = "";
	
	public dlgConnect(Context context) {
		super(context, R.style.TranparentDialog);
		
		WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		winMgr.getDefaultDisplay().getMetrics(dm);
		
		// Read once at construction, so the text shown reflects configBank at that moment, not
		// when the dialog opens.
		strIP = configBank.getInstance().getLastInputIP();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dlg_connect);
		
		// Find Controls
		editIP = (EditText)findViewById(R.id.connect_editIP);
		editIP.setText(strIP);
		
		btnOk = (repeateTextButton)findViewById(R.id.connect_btnOk);
		btnOk.setOnClickListener(this);
		
		btnCancel = (repeateTextButton)findViewById(R.id.connect_btnCancel);
		btnCancel.setOnClickListener(this);
		
	}

	public void setDevConnectListener(DevConnectListener l) {
		m_DevConnectListener = l;
	}
	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			dismiss();
		} else if (v == btnOk) {
			// This local shadows the field, which keeps the value read at construction.
			String strIP = editIP.getText().toString();
			// Saved before the listener runs, so the address is remembered even when no listener
			// is set.
			configBank.getInstance().setLastInputIP(strIP);
			if (m_DevConnectListener != null) {
				m_DevConnectListener.OnDevConnect(strIP);
			}
			dismiss();
		}
	}
}
