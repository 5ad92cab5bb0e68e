/*
 * Dialog that lets the user pick LAN or relay for pushing one function, then reports the choice.
 * The constructor records the mode; onCreate inflates the layout, titles it by mode and starts the
 * flag at LAN; radio changes update the flag; pressing OK hands flag and mode to the registered
 * PushRemoteListener and closes the dialog.
 */
package com.teltario.wifi.go.myReceiver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.wifi.go.nfc.R;

public class dlgPushRemote extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
	/**
	 * Values the constructor's iDlgMode is compared with in onCreate; any other value leaves the
	 * title as the layout sets it.
	 */
	private static final int MODE_REMOTE_DESKTOP = 1;
	private static final int MODE_FILE_PLAYER = 2;
	private static final int MODE_SENSOR = 3;
	
	private int iPushFlag;
	private int iDlgType;
	private PushRemoteListener m_pushRemoteListener = null;
	public interface PushRemoteListener {
		public void OnPush(int iPushFlag, int iDlgType);
	}
	
	protected TextView tvTitle = null;
	protected RadioGroup rdiogPush = null;
	protected RadioButton radioLan = null;
	protected RadioButton radioRelay = null;
	
	private repeateTextButton btnOk = null;
	
	private DisplayMetrics dm = new DisplayMetrics();
    
    public dlgPushRemote(Context context, int iDlgMode) {
    	super(context, R.style.TranparentDialog);
    	
    	WindowManager m_WndManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	m_WndManager.getDefaultDisplay().getMetrics(dm);
    	iDlgType = iDlgMode;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_pushmyreveiver);

		tvTitle=(TextView)findViewById(R.id.push_tvRemoteTitle);
		
		rdiogPush = (RadioGroup)findViewById(R.id.push_radiogRemote);
		rdiogPush.setOnCheckedChangeListener(this);
		
		radioLan = (RadioButton)findViewById(R.id.push_lan);
		radioRelay = (RadioButton)findViewById(R.id.push_relay);
		
		btnOk = (repeateTextButton)findViewById(R.id.push_btnRemote);
		btnOk.setOnClickListener(this);
		  
		// 0 = push over LAN, 1 = push over relay
		iPushFlag = 0;
		
		if (iDlgType == MODE_REMOTE_DESKTOP){
			tvTitle.setText(R.string.func_name_remote_desktop);
		}
		else if (iDlgType == MODE_FILE_PLAYER){
			tvTitle.setText(R.string.func_name_file);
		}
		else if (iDlgType == MODE_SENSOR){
			tvTitle.setText(R.string.main_pushSensor);
		}
	}
    
	@Override
	public void onClick(View v) {
		// With no listener registered the choice is dropped and the button only closes the dialog;
		// a listener is called before dismiss.
		if (v == btnOk){
			if (m_pushRemoteListener != null)
				m_pushRemoteListener.OnPush(iPushFlag, iDlgType);
			dismiss();
		}
	}
	
	public void setPushRemoteListener(PushRemoteListener l){
		m_pushRemoteListener = l;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reads the buttons' checked states rather than checkedId; if neither is checked the
		// previous flag is kept.
		if (radioLan.isChecked()){
			iPushFlag = 0;
		}
		else if (radioRelay.isChecked()){
			iPushFlag = 1;
		}
	}
}
