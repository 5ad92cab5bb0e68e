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
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;

/**
 * Help screen whose layout and pictures depend on bIsNewSensor: one picture in the older layout,
 * two in the newer. Bitmaps are created on resume and handed back on pause.
 */
public class HelpSensorActivity extends Activity 
{
	/********************************************************************
	 * Variable
	 *******************************************************************/
	// Layout
	// Layout - Help Connect Sensor
	private RelativeLayout	layoutMain = null;
	
	// Display Information
	private DisplayMetrics dm = new DisplayMetrics();
	
	// UI - Help Smart Motion
	private ImageView ivSketch = null;
	private Bitmap bmpSketch = null;
	
	// UI - Help sensor
	private ImageView ivSketchSensor = null;
	private Bitmap bmpSketchSensor = null;
	
	// UI - Help mic
	private ImageView ivSketchMic = null;
	private Bitmap bmpSketchMic = null;
	
	/**
	 * Decided once in onCreate, before the layout is set; AttachUI, onResume and onPause all
	 * branch on it.
	 */
	private boolean bIsNewSensor = false;
	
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
		
		// get the current display info
		getWindowManager().getDefaultDisplay().getMetrics(dm);		
		
		// detect if it is the new sensor
		boolean bIsOSWin8OrLater = VolatileSpace.getInstance().IsOSWin8OrLater();
		// bIsNewSensor turns true only when both checks pass; otherwise the older layout is used.
		if (bIsOSWin8OrLater)
		{
			int iModel = VolatileSpace.getInstance().getMBModel();
			if (iModel == 1)
			{
				bIsNewSensor = true;
			}
		}

		// Set Activity layout
		if (bIsNewSensor)
			setContentView(R.layout.activity_help_sensor_win8);
		else
			setContentView(R.layout.activity_help_sensor);
		
		// Must come after the layout choice, since each layout holds a different set of views.
		AttachUI();
	}
	
	// [Activity] onResume - This function is called when the Activity is on the top
	@Override
	public void onResume()
	{
		super.onResume();

		// set the current UI
  		CommonFunc.setActivity(this, 49);
  		
  		// for image
  		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
	    options.inTargetDensity = dm.densityDpi;
	    // Create an image to use as the sketch for this activity
	    options.inScaled = true;
	    
	    // Only the views looked up for the chosen layout are non-null, so this branch must match
	    // the one in AttachUI.
	    if (bIsNewSensor)
	    {
	    	bmpSketchSensor = UIMaker.getInstance().CreateImage(this, R.drawable.sensor_intro_gyr, options);
	    	ivSketchSensor.setImageBitmap(bmpSketchSensor);
	    	bmpSketchMic = UIMaker.getInstance().CreateImage(this, R.drawable.sensor_intro_mcp, options);
	    	ivSketchMic.setImageBitmap(bmpSketchMic);
	    }
	    else
		{
		    bmpSketch = UIMaker.getInstance().CreateImage(this, R.drawable.smart_motion, options);

			// update the image
			ivSketch.setImageBitmap(bmpSketch);
		}
		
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
			ivSketch.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpSketch);
		}
		// Bitmaps for the layout not in use are never created and stay null, so these checks also
		// keep the null views of that layout untouched.
		if (bmpSketchSensor != null)
		{
			ivSketchSensor.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpSketchSensor);
		}
		if (bmpSketchMic != null)
		{
			ivSketchMic.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpSketchMic);
		}
		// Recycle back to the system
		System.gc();
	}

	/********************************************************************
	 * Public Function
	 *******************************************************************/		
	public void AttachUI()
	{
		// get the Help Connect Sensor Layout
		layoutMain = (RelativeLayout)findViewById(R.id.help_layoutSensor);
		// get the ImageView
		if (bIsNewSensor)
		{
			ivSketchSensor = (ImageView) findViewById(R.id.heko_sketchSensor);
			ivSketchMic = (ImageView) findViewById(R.id.help_sketchMic);
		}
		else
		{
			ivSketch = (ImageView) findViewById(R.id.help_ivSketchSensor);
		}
	}
}
