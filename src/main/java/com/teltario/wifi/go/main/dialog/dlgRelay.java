/*
 * Collects an ID and password for relay login and passes both strings to the RelayLoginListener
 * given to the constructor when OK is pressed. Both buttons hide the dialog rather than dismiss
 * it, so a later show() reuses the same views and whatever text they hold.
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
import com.teltario.wifi.go.nfc.R;

public class dlgRelay extends Dialog implements View.OnClickListener{

	// Defined listener to communicate with activity
	public interface RelayLoginListener {
		void OnRelayLoginPrepared(String StrID, String StrPW);
	}
	private RelayLoginListener	m_RelayLoginListener		= null;
	
	// Define Display Metrics
	private DisplayMetrics	dm							= new DisplayMetrics();
	
	// Define Controls
	private EditText		editID						= null;
	private EditText		editPW						= null;
	private repeateTextButton	btnOk						= null;
	private repeateTextButton	btnCancel					= null;
	
	public dlgRelay(Context context, RelayLoginListener l) {
		super(context, R.style.TranparentDialog);
		
		WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		winMgr.getDefaultDisplay().getMetrics(dm);
		
		m_RelayLoginListener = l;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dlg_relay_login);
		
		// Find Controls
		editID = (EditText)findViewById(R.id.relaylogin_editID);
		// onCreate runs only the first time the dialog is shown, so these fixed values fill the
		// fields once and are not restored after hide() and show().
		editID.setText("relay.user@mail.example");
		
		editPW = (EditText)findViewById(R.id.relaylogin_editPW);
		editPW.setText("YOUR_PASSWORD");
		
		btnOk = (repeateTextButton)findViewById(R.id.relaylogin_btnOk);
		btnOk.setOnClickListener(this);
		
		btnCancel = (repeateTextButton)findViewById(R.id.relaylogin_btnCancel);
		btnCancel.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			hide();
		} else if (v == btnOk) {
			// With a null listener from the constructor, OK just hides the dialog.
			if (m_RelayLoginListener != null) {
				m_RelayLoginListener.OnRelayLoginPrepared(editID.getText().toString(),
						editPW.getText().toString());
			}
			hide();
		}
	}
}
