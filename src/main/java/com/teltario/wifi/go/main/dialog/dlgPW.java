/*
 * Asks for the password of one device and sends it as a WGPktPWInfo packet through
 * WGSktCollection. The device name that is shown and used as the remember-me key comes from a
 * private WGPktDevInfo built at construction. A stored password for that name prefills the field
 * and checks the box; on OK the checkbox decides whether the password is staged in configBank or
 * any stored one is cleared, then the packet is sent. Cancel disconnects instead of sending.
 */
package com.teltario.wifi.go.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.sbinlibs.compound_control.ImageCheckBox;
import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;
import com.teltario.wifi.go.main.packet.WGPktPWInfo;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.nfc.R;

public class dlgPW extends Dialog implements View.OnClickListener {

	// Define Display Metrics
	private DisplayMetrics	dm							= new DisplayMetrics();
	
	// Define Controls
	private TextView		tvNameValue					= null;
	private EditText		editPW						= null;
	private repeateTextButton	btnOk						= null;
	private repeateTextButton	btnCancel					= null;
	private ImageCheckBox	cboxRememberMe				= null;
	
	// Define Current Device Information
	private WGPktDevInfo	m_CurDevInfo				= null;
	
	public dlgPW(Context context, WGPktDevInfo m_DevInfo) {
		super(context, R.style.TranparentDialog);
		
		WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		winMgr.getDefaultDisplay().getMetrics(dm);
		
		m_CurDevInfo = new WGPktDevInfo();
		// Builds the dialog's own device record by deserializing the bytes the passed record
		// serializes to, rather than keeping a reference to it.
		m_CurDevInfo.Deserialize(m_DevInfo.serialize());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dlg_password);
		
		// Find Controls
		tvNameValue = (TextView)findViewById(R.id.pw_tvNameValue);
		// Only the first iDevNameLen chars of wszDevName form the name.
		String strDevName = String.valueOf(m_CurDevInfo.wszDevName, 0, m_CurDevInfo.iDevNameLen);
		tvNameValue.setText(strDevName);
		
		editPW = (EditText)findViewById(R.id.pw_editPW);
		
		btnOk = (repeateTextButton)findViewById(R.id.pw_btnOk);
		btnOk.setOnClickListener(this);
		
		btnCancel = (repeateTextButton)findViewById(R.id.pw_btnCancel);
		btnCancel.setOnClickListener(this);
		
		cboxRememberMe = (ImageCheckBox)findViewById(R.id.pw_cboxRemember);
		String strName = String.valueOf(m_CurDevInfo.wszDevName, 0, m_CurDevInfo.iDevNameLen);
		String strRememberMePW = configBank.getInstance().getRememberMePW(strName);
		// A non-empty stored password means remember-me was on for this device name; this relies
		// on getRememberMePW returning a string, not null.
		if (strRememberMePW.compareTo("") != 0) {
			editPW.setText(strRememberMePW);
			cboxRememberMe.setChecked(true);
		} else {
			editPW.setText("");
			cboxRememberMe.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			WGSktCollection.getInstance().Disconnect(5050);
			dismiss();
		} else if (v == btnOk) {
			WGPktPWInfo m_PWInfo = new WGPktPWInfo();
			m_PWInfo.nCmdID = 259;
			
			String strInputPW = editPW.getText().toString();
			m_PWInfo.wszPassword = strInputPW.toCharArray();
			m_PWInfo.iPasswordLen = strInputPW.length();
			
			String strName = String.valueOf(m_CurDevInfo.wszDevName, 0, m_CurDevInfo.iDevNameLen);
			
			if (cboxRememberMe.isChecked()) {
				// The password is only staged in configBank fields here; the flag marks it as
				// pending save instead of calling setRememberMePW.
				configBank.getInstance().bRememberMeNeedToSave = true;
				configBank.getInstance().StrRememberMeName = strName;
				configBank.getInstance().StrRememberMePW = strInputPW;
			} else {
				// Clears the stored password only when one exists, so unchecking the box does
				// nothing for devices that were never remembered.
				if (configBank.getInstance().getRememberMePW(strName).compareTo("") != 0) {
					configBank.getInstance().setRememberMePW(strName, "");
				}
			}
			
			byte[] pbtPWInfo = m_PWInfo.serialize();
			// Sent with the same first argument, 5050, that Cancel passes to Disconnect.
			WGSktCollection.getInstance().SendData(5050, pbtPWInfo.length, pbtPWInfo);
			dismiss();
		}
	}
}
