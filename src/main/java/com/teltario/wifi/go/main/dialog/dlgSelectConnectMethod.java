/*
 * Lets the user pick a local or relay connection and reports the choice, as a globalVariable
 * constant, to the context that opened the dialog, which must implement SelConnectMethodListener.
 */
package com.teltario.wifi.go.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.nfc.R;

public class dlgSelectConnectMethod extends Dialog implements View.OnClickListener {

	// Defined listener to communicate with activity
	public interface SelConnectMethodListener {
		void OnSelConnectMethod(int nConnectMethod);
	}
	private SelConnectMethodListener	m_SelectConnectMethodListener	= null;

	// Define Controls
	private repeateTextButton			btnLocal		= null;
	private repeateTextButton			btnRelay		= null;
	
	public dlgSelectConnectMethod(Context context) {
		super(context, R.style.TranparentDialog);
		
		// The cast throws ClassCastException at construction if the context does not implement the
		// listener, so callers must pass a context that does.
		m_SelectConnectMethodListener = (SelConnectMethodListener)context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_connect_method);
		
		// Find Controls
		btnLocal = (repeateTextButton)findViewById(R.id.connectmethod_btnLocal);
		btnLocal.setOnClickListener(this);
		
		btnRelay = (repeateTextButton)findViewById(R.id.connectmethod_btnRelay);
		btnRelay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnLocal) {
			if (m_SelectConnectMethodListener != null) {
				m_SelectConnectMethodListener.OnSelConnectMethod(globalVariable.CONNECT_METHOD_LOCAL);
			}
		} else if (v == btnRelay) {
			if (m_SelectConnectMethodListener != null) {
				m_SelectConnectMethodListener.OnSelConnectMethod(globalVariable.CONNECT_METHOD_RELAY);
			}
		}
		
		// Runs after any click, so each choice closes the dialog with hide(), keeping it and its
		// views for a later show().
		hide();
	}
	
}
