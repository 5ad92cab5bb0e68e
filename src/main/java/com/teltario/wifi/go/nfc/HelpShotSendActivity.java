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
 * Help screen with one picture; its bitmap lives from onResume to onPause and is decoded again on
 * each return to the front.
 */
public class HelpShotSendActivity extends Activity 
{

	/********************************************************************
	 * Variable
	 *******************************************************************/
	// Layout
	// Layout - Help Shot & Send
	private RelativeLayout layoutMain = null;
	
	// Display Information
	private DisplayMetrics dm = new DisplayMetrics();
	
	// UI - Help Shot & Send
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
		setContentView(R.layout.activity_help_shotsend);
		
		// get the current display info
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Has to follow setContentView; before it the lookups find no views.
		AttachUI();
	}
	
	// [Activity] onResume - This function is called when the Activity is on the top
	@Override
	public void onResume()
	{
		super.onResume();
		
		// set the current UI
  		CommonFunc.setActivity(this, 129);
  		
  		// for image
  		BitmapFactory.Options options = new BitmapFactory.Options();
	    // Scale factor is target over source density: 640 / 160 = 4, so a 50-pixel picture decodes
	    // 200 pixels wide.
	    options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
	    options.inTargetDensity = dm.densityDpi;
	    // Create the image bitmap
	    options.inScaled = true;
	    bmpSketch = UIMaker.getInstance().CreateImage(this, R.drawable.capture, options);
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
		
		// The layout stays hidden until onResume has set a fresh bitmap.
		layoutMain.setVisibility(View.INVISIBLE);
		
		// Destroy the image
		if (bmpSketch != null)
		{
			// Clear the view before DestroyImage, so the view keeps no reference to the bitmap.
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
		// get the Help Shot & Send Layout
		layoutMain = (RelativeLayout)findViewById(R.id.help_layoutShotSend);
		// get the ImageView
		ivSketch = (ImageView) findViewById(R.id.help_ivSketchShotSend);
	}
}
