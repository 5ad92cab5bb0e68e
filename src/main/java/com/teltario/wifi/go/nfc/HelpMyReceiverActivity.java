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
 * Help screen with one picture, decoded in onResume and handed back in onPause, so the bitmap
 * exists only while the screen is in front.
 */
public class HelpMyReceiverActivity extends Activity 
{

	/********************************************************************
	 * Variable
	 *******************************************************************/
	// Layout
	// Layout - Help Remote Desktop
	private RelativeLayout	layoutMain = null;
	
	// Display Information
	private DisplayMetrics dm = new DisplayMetrics();
	
	// UI - Help Remote Desktop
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
		setContentView(R.layout.activity_help_remote_desktop);
		
		// get the current display info
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// AttachUI must come after setContentView; the views it finds belong to this layout.
		AttachUI();
	}
	
	// [Activity] onResume - This function is called when the Activity is on the top
	@Override
	public void onResume()
	{
		super.onResume();

		// set the current UI
  		CommonFunc.setActivity(this, 113);
  		
  		// for image
  		BitmapFactory.Options options = new BitmapFactory.Options();
	    // Scaling from 160 dpi to the screen's dpi: at 480 dpi each side grows threefold, 480 /
	    // 160 = 3.
	    options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
	    options.inTargetDensity = dm.densityDpi;
	    // Create an image to use as the sketch for this activity
	    options.inScaled = true;
	    bmpSketch = UIMaker.getInstance().CreateImage(this, R.drawable.remote_desktop, options);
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
			// Only the foreground bitmap is dropped here, before DestroyImage takes it; the
			// background set in AttachUI stays on the view.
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
		// get the ImageView
		ivSketch = (ImageView) findViewById(R.id.help_ivSketchRDesktop);
		// The same drawable as the sketch, set once as background and kept across pause and
		// resume, unlike the bitmap.
		ivSketch.setBackgroundResource(R.drawable.remote_desktop);

		// get the Help Remote Desktop Layout
		layoutMain = (RelativeLayout)findViewById(R.id.help_layoutRDesktop);
	}
}
