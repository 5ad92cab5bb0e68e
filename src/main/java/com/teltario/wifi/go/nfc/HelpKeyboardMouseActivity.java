package com.teltario.wifi.go.nfc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltario.sbinlibs.common.CommonFunc;
import com.teltario.sbinlibs.uiMaker.UIMaker;

/**
 * Help screen showing one picture, decoded in each onResume and handed back in each onPause, so
 * the bitmap exists only while the screen is in front.
 */
public class HelpKeyboardMouseActivity extends Activity
{
	/********************************************************************
	 * Variable
	 *******************************************************************/
	// Layout
	// Layout - Help Remote KeyBoard & Mouse
	private RelativeLayout	layoutMain = null;
	
	// Display Information
	private DisplayMetrics dm = new DisplayMetrics();
	
	// UI - Help KeyBoard & Mouse
	private ImageView ivSketch = null;
	private Bitmap bmpSketch = null;
	
	/********************************************************************
	 * Override Function
	 *******************************************************************/
	// [Activity] onCreate - This function is called when the system is creating activity
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Keep screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Set Activity layout
		setContentView(R.layout.activity_help_keyboard_mouse);
		
		// get the current display info
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Runs after setContentView, because findViewById finds these views only once the layout
		// is set.
		AttachUI();
	}
	
	// [Activity] onResume - This function is called when the Activity is on the top
	@Override
	public void onResume()
	{
		super.onResume();
		
		// set the current UI
  		CommonFunc.setActivity(this, 81);
  		
  		// for image
  		BitmapFactory.Options options = new BitmapFactory.Options();
	    // Scale from the default 160 dpi to the screen's dpi: at 240 dpi the factor is 240 / 160 =
	    // 1.5, so 200 pixels become 300.
	    options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
	    options.inTargetDensity = dm.densityDpi;
	    // Create the image bitmap
	    options.inScaled = true;
	    bmpSketch = UIMaker.getInstance().CreateImage(this, R.drawable.keyboard_mouse, options);
	    // update the image
		ivSketch.setImageBitmap(bmpSketch);
  		
		// show the layout
		layoutMain.setVisibility(View.VISIBLE);
	}
	
	// [Activity] onPause - This function is called when the Activity is no longer in the foreground
	@Override
	public void onPause() 
	{
		super.onPause();
		
		layoutMain.setVisibility(View.INVISIBLE);
		
		// Destroy the image
		if (bmpSketch != null)
		{
			// Cleared from the view first, so the view holds no reference once DestroyImage has
			// the bitmap.
			ivSketch.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpSketch);
		}
		// Recycle back to the system
		System.gc();
	}

	/********************************************************************
	 * Public Function
	 *******************************************************************/		
	public void AttachUI()
	{
		// get the Help Connect KeyBoard Mouse Layout
		layoutMain = (RelativeLayout)findViewById(R.id.help_layoutKM);
		// get the ImageView
		ivSketch = (ImageView) findViewById(R.id.help_ivSketchKM);
	}
}
