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
 * Help screen with one picture; the bitmap is created on resume and handed back on pause, so each
 * return to the front decodes it again.
 */
public class HelpMediaActivity extends Activity 
{

	/********************************************************************
	 * Variable
	 *******************************************************************/
	// Layout
	// Layout - Help Remote Media
	private RelativeLayout	layoutMain = null;
	
	// Display Information
	private DisplayMetrics dm = new DisplayMetrics();
	
	// UI - Help Media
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
		setContentView(R.layout.activity_help_media);
		
		// get the current display info
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Needs setContentView to have run, or the lookups inside return null.
		AttachUI();
	}
	
	// [Activity] onResume - This function is called when the Activity is on the top
	@Override
	public void onResume()
	{
		super.onResume();
		
		// set the current UI
  		CommonFunc.setActivity(this, 65);
  		
  		// for image
  		BitmapFactory.Options options = new BitmapFactory.Options();
	    // Target over source density gives the scale: 320 / 160 = 2 on a 320 dpi screen, so a
	    // 150-pixel picture is decoded 300 pixels wide.
	    options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
	    options.inTargetDensity = dm.densityDpi;
	    // Create the image bitmap
	    options.inScaled = true;
	    bmpSketch = UIMaker.getInstance().CreateImage(this, R.drawable.dlna, options);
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
		
		// Hidden here and made visible again in onResume only after the new bitmap is set.
		layoutMain.setVisibility(View.INVISIBLE);
		
		// Destroy the image
		if (bmpSketch != null)
		{
			// Detach before DestroyImage so the view holds no reference to that bitmap.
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
		// get the Help Remote Media Layout
		layoutMain = (RelativeLayout)findViewById(R.id.help_layoutDlna);
		// get the ImageView
		ivSketch = (ImageView) findViewById(R.id.help_ivSketchDlna);
	}
}
