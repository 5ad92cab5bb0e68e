/*
 * Shows a full-screen instruction dialog that places four text labels at spots computed as
 * fractions of the screen. The constructor records display width and height minus the status bar.
 * onCreate then picks one of two sets of fractions by screen-size class and writes the resulting
 * left and top margins and widths into each label's RelativeLayout parameters. The OK button hides
 * the dialog. The context passed in must be an Activity, since the constructor casts it.
 */
package com.teltario.wifi.go.wi_keyboard_mouse.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.wifi.go.nfc.R;

public class dlgKeyboardMouseInstruction extends Dialog implements View.OnClickListener, 
																	DialogInterface.OnShowListener, 
																	DialogInterface.OnDismissListener {

    private dlgKeyboardMouseInstruction	m_This = null;
	private Activity 		m_Activity = null;
	/**
	 * Filled once in the constructor from the default display; the dialog size fields are derived
	 * from it.
	 */
	private DisplayMetrics 	dm = new DisplayMetrics();
	
	private TextView		tvZoomCtrlSwitch = null;
	private TextView		tvStartMenu = null;
	private TextView		tvTaskSwitch = null;
	private TextView		tvScrollBar = null;
	private repeateTextButton		btnOk = null;
	
	// dialog's size
	private int iWidthDlg = 0;
	private int iHeightDlg = 0;
	
	public dlgKeyboardMouseInstruction(Context context, int theme) {
        super(context, theme);
        
        m_This = this;
        // A non-Activity context makes this cast throw ClassCastException.
        m_Activity = (Activity) context;
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
		// Width and height are fixed at construction, so a later rotation does not change the
		// label positions computed from them.
		iWidthDlg = dm.widthPixels;	
		iHeightDlg = dm.heightPixels;	
		
		// exclude the status bar from the height
		int resourceId = context.getResources().
        		getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, leaving the full height; e.g. a
        // 1920 px height with a 72 px status bar gives 1848.
        if (resourceId > 0) {
       		iHeightDlg -= context.getResources().getDimensionPixelSize(resourceId);
       	}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_keyboardmouse_instruction);
        // MATCH_PARENT makes the window fill the screen, matching the width and height the
        // fractions below are applied to.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        // textview's position, size
        int iLeftTvZoomCtrl = 0;
        int iTopTvZoomCtrl = 0;
        int iWidthTvZoomCtrl = 0;        
        int iLeftTvStartMenu = 0;
        int iTopTvStartMenu = 0;
        int iWidthTvStartMenu = 0;        
        int iLeftTvTaskSwitch = 0;
        int iTopTvTaskSwitch = 0;
        int iWidthTvTaskSwitch = 0;        
        int iLeftTvScrollBar = 0;
        int iTopTvScrollBar = 0;
        int iWidthTvScrollBar = 0;
        
        // The mask keeps only the size bits, so only NORMAL takes this branch; small, large,
        // xlarge and undefined all use the second set.
        if ((getContext().getResources().getConfiguration().screenLayout
        	   & Configuration.SCREENLAYOUT_SIZE_MASK)
        	       == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
        	// for normal-size screens
	        iLeftTvZoomCtrl = (int) ((float) iWidthDlg * 0.441);
	        iTopTvZoomCtrl = (int) ((float) iHeightDlg * 0.508);
	        iWidthTvZoomCtrl = (int)((float)iWidthDlg * 0.337);
	        
	        iLeftTvStartMenu = (int) ((float) iWidthDlg * 0.506);
	        iTopTvStartMenu = (int) ((float) iHeightDlg * 0.325);
	        iWidthTvStartMenu = (int)((float)iWidthDlg * 0.262);
	        
	        iLeftTvTaskSwitch = (int) ((float) iWidthDlg * 0.42);
	        iTopTvTaskSwitch = (int) ((float) iHeightDlg * 0.172);
	        iWidthTvTaskSwitch = (int)((float)iWidthDlg * 0.339);
	        
	        iLeftTvScrollBar = (int) ((float) iWidthDlg * 0.42);
	        iTopTvScrollBar = (int) ((float) iHeightDlg * 0.691);
	        iWidthTvScrollBar = (int)((float)iWidthDlg * 0.335);
        } else {
        	// for other screen sizes
            iLeftTvZoomCtrl = (int) ((float) iWidthDlg * 0.347);
            iTopTvZoomCtrl = (int) ((float) iHeightDlg * 0.130);
            iWidthTvZoomCtrl = (int)((float)iWidthDlg * 0.127);
            
            iLeftTvStartMenu = (int) ((float) iWidthDlg * 0.633);
            iTopTvStartMenu = (int) ((float) iHeightDlg * 0.128);
            iWidthTvStartMenu = (int)((float)iWidthDlg * 0.152);
            
            iLeftTvTaskSwitch = (int) ((float) iWidthDlg * 0.699);
            iTopTvTaskSwitch = (int) ((float) iHeightDlg * 0.170);
            iWidthTvTaskSwitch = (int)((float)iWidthDlg * 0.129);
            
            iLeftTvScrollBar = (int) ((float) iWidthDlg * 0.769);
            iTopTvScrollBar = (int) ((float) iHeightDlg * 0.713);
            iWidthTvScrollBar = (int)((float)iWidthDlg * 0.129);        	
        }
        
        tvZoomCtrlSwitch = (TextView)findViewById(R.id.instruction_tvZoomCtrlSwitch);
        // The cast requires the label's parent in the layout to be a RelativeLayout; the margins
        // then offset it from the parent's top-left corner.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvZoomCtrlSwitch.getLayoutParams();
        layoutParams.leftMargin = iLeftTvZoomCtrl;
        layoutParams.topMargin = iTopTvZoomCtrl;
        layoutParams.width = iWidthTvZoomCtrl;
        // Setting the params back requests a new layout pass, so the changed margins and width
        // take effect.
        tvZoomCtrlSwitch.setLayoutParams(layoutParams);
        tvZoomCtrlSwitch.setVisibility(View.VISIBLE);
        
        tvStartMenu = (TextView)findViewById(R.id.instruction_tvStartMenu);
        layoutParams = (RelativeLayout.LayoutParams) tvStartMenu.getLayoutParams();
        layoutParams.leftMargin = iLeftTvStartMenu;
        layoutParams.topMargin = iTopTvStartMenu;
        layoutParams.width = iWidthTvStartMenu;
        tvStartMenu.setLayoutParams(layoutParams);
        tvStartMenu.setVisibility(View.VISIBLE);
        
        tvTaskSwitch = (TextView)findViewById(R.id.instruction_tvTaskSwitch);
        layoutParams = (RelativeLayout.LayoutParams) tvTaskSwitch.getLayoutParams();
        layoutParams.leftMargin = iLeftTvTaskSwitch;
        layoutParams.topMargin = iTopTvTaskSwitch;
        layoutParams.width = iWidthTvTaskSwitch;
        tvTaskSwitch.setLayoutParams(layoutParams);
        tvTaskSwitch.setVisibility(View.VISIBLE);
        
        tvScrollBar = (TextView)findViewById(R.id.instruction_tvScrollBar);
        layoutParams = (RelativeLayout.LayoutParams) tvScrollBar.getLayoutParams();
        layoutParams.leftMargin = iLeftTvScrollBar;
        layoutParams.topMargin = iTopTvScrollBar;
        layoutParams.width = iWidthTvScrollBar;
        tvScrollBar.setLayoutParams(layoutParams);
        tvScrollBar.setVisibility(View.VISIBLE);
        
        btnOk = (repeateTextButton)findViewById(R.id.instruction_btnOk);
        // The dialog itself is the click listener; onClick tells the OK button apart by reference.
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override 
    public void onShow(DialogInterface dialog) {
    }

	@Override
	public void onClick(View v) {
	    if (v == btnOk) {
            // hide() keeps the dialog created, so a later show() does not run onCreate and its
            // layout work again.
            hide();
        }
	}
	

}
