/*
 * Shows a fixed informational dialog with two buttons: Help opens a web help page in whatever app
 * handles ACTION_VIEW for that address, and OK dismisses the dialog.
 */
package com.teltario.wifi.go.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.wifi.go.nfc.R;

public class dlgConnectSketch extends Dialog implements View.OnClickListener {

	// Define Display Metrics
	private DisplayMetrics 	dm			= new DisplayMetrics();
	private repeateTextButton	btnHelp		= null;
	private repeateTextButton	btnOk		= null;
	
	public dlgConnectSketch(Context context) {
		super(context, R.style.TranparentDialog);
		
		WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		winMgr.getDefaultDisplay().getMetrics(dm);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dlg_connect_sketch);
		
		btnHelp = (repeateTextButton)findViewById(R.id.csketch_btnHelp);
		btnHelp.setOnClickListener(this);
		
		btnOk = (repeateTextButton)findViewById(R.id.csketch_btnOk);
		btnOk.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if (v == btnHelp) {
			// Starts the viewer through the dialog's context and leaves the dialog open, so the
			// user comes back to it after reading the page.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example/page2_WIFI.htm"));
			getContext().startActivity(i);
		} else if (v == btnOk) {
			// Only OK closes the dialog, and with no listener, closing reports nothing back to the
			// caller.
			dismiss();
		}
	}
}
