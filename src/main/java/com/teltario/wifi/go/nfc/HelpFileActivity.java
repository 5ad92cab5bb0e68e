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
 * Help screen with one picture. Its bitmap is decoded in every onResume and handed back in every
 * onPause, so it exists only while the screen is in front.
 */
public class HelpFileActivity extends Activity
{
	/********************************************************************
	 * Variable
	 *******************************************************************/
	// Layout
	// Layout - Help File
	private RelativeLayout	layoutMain = null;
	
	// Display Information
	private DisplayMetrics dm = new DisplayMetrics();
	
	// UI - Help File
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
		setContentView(R.layout.activity_help_file);
		
		// get the current display info
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Must follow setContentView: the views it looks up exist only in this layout.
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
	    // These options ask for scaling from the default 160 dpi to the screen's: at 480 dpi, 480
	    // / 160 = 3, so 100 pixels become 300.
	    options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
	    options.inTargetDensity = dm.densityDpi;
	    // Create the image bitmap
	    options.inScaled = true;
	    bmpSketch = UIMaker.getInstance().CreateImage(this, R.drawable.file_transfer, options);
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
			// The view drops the bitmap first, so it no longer holds it when DestroyImage is
			// called.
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
		// get the Help File Layout
		layoutMain = (RelativeLayout)findViewById(R.id.help_layoutFile);
		// get the ImageView
		ivSketch = (ImageView) findViewById(R.id.help_ivSketchFile);
	}
}
