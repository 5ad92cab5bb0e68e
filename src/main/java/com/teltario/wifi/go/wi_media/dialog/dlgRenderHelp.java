/*
 * Shows a help dialog whose body is two scroll views, one per radio option: checking an option
 * shows its scroll view and hides the other. onCreate picks a layout by screen size, makes this
 * dialog the listener for the radio group and both buttons, and decides whether the help button is
 * shown. The help button opens a web page through an ACTION_VIEW intent, and the OK button closes
 * the dialog.
 */
package com.teltario.wifi.go.wi_media.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.sbinlibs.compound_control.TextRadioButton;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;
import com.teltario.wifi.go.nfc.R;

public class dlgRenderHelp extends Dialog implements
	View.OnClickListener,
	android.widget.RadioGroup.OnCheckedChangeListener
{

	
	/**
	 * Filled with the default display's metrics in the constructor.
	 */
	private DisplayMetrics dm = new DisplayMetrics();

	private RadioGroup rdiogType = null;
	private TextRadioButton radioPC = null;
	private TextRadioButton radioDevice = null;
	private ScrollView svPC = null;
	private ScrollView svDevice = null;
	private repeateTextButton btnHelp = null;
	private repeateTextButton btnOk = null;

	public dlgRenderHelp(Context context) {
		// Uses the transparent dialog style; the window service lookup below only fills dm and
		// does not touch any view.
		super(context, R.style.TranparentDialog);  
		WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
		wm.getDefaultDisplay().getMetrics(dm);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Masking screenLayout leaves only the size bits, so large and extra-large screens get the
		// large layout and every other size gets the regular one; both layouts must define each
		// view id looked up below, or the listener calls fail on a null view.
		int screenSize = getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK; 
        switch (screenSize) { 
            case Configuration.SCREENLAYOUT_SIZE_LARGE: 
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: 
        		setContentView(R.layout.dlg_render_help_large);
                break; 
            default: 
                setContentView(R.layout.dlg_render_help);
        }
		
		rdiogType = (RadioGroup) findViewById(R.id.rhelp_radiog);
		rdiogType.setOnCheckedChangeListener(this);
		
		radioPC = (TextRadioButton) findViewById(R.id.rhelp_radioPC);
		radioDevice = (TextRadioButton) findViewById(R.id.rhelp_radioDevice);
		
		svPC = (ScrollView) findViewById(R.id.rhelp_scrollPC);
		svDevice = (ScrollView) findViewById(R.id.rhelp_scrollDevice);

		
		// INVISIBLE rather than GONE keeps the button's space, so the rest of the layout does not
		// shift between modes.
		btnHelp = (repeateTextButton) findViewById(R.id.rhelp_btnHelp);
		btnHelp.setOnClickListener(this);	

		// hide the web help link for this function-support mode
		if( VolatileSpace.getInstance().getFuncSupport() == 44)
			btnHelp.setVisibility(View.INVISIBLE);
		else
			btnHelp.setVisibility(View.VISIBLE);
		
				
		btnOk = (repeateTextButton) findViewById(R.id.rhelp_btnOk);
		btnOk.setOnClickListener(this);	
				

	}






	@Override
	public void onClick(View v) {

		// Buttons are told apart by identity, so a click from any other view does nothing.
		if( v == btnHelp ){
			Intent i = new Intent(Intent.ACTION_VIEW, 
					  Uri.parse("http://event.vendor.example/2012/mb/P8Z77_Series_Motherboards/page2_WIFI.htm")); 
		    getContext().startActivity(i);  
		    
		}else if( v == btnOk ){
			dismiss();
		}
		

		
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {


		// The checked state is read from the two buttons instead of checkedId; if neither is
		// checked, for example after the group is cleared, both scroll views keep their current
		// visibility.
		if( radioPC.isChecked() ){			
			svPC.setVisibility(View.VISIBLE);
			svDevice.setVisibility(View.INVISIBLE);

		}else if( radioDevice.isChecked() ){
			svPC.setVisibility(View.INVISIBLE);
			svDevice.setVisibility(View.VISIBLE);
		}
		
	}





}
