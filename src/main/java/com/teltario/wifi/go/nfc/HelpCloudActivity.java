/*
 * Shows a help picture scaled to the screen density. The bitmap is decoded in onResume and
 * released in onPause, so it is held only while the screen is in front.
 */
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

public class HelpCloudActivity extends Activity
{
	private DisplayMetrics dm = new DisplayMetrics();
    private RelativeLayout layoutMain = null;
    private ImageView ivSketch = null;
    private Bitmap bmpSketch = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//Attach Layout
		setContentView(R.layout.activity_help_cloud);
		
		//Get Screen Size
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		//Attach Control
		AttachUI();
	}
	
	public void AttachUI()
	{
		layoutMain = (RelativeLayout)findViewById(R.id.help_layoutCloud);
		ivSketch = (ImageView)findViewById(R.id.help_ivSketchCloud);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Registers this activity with CommonFunc under id 145.
		CommonFunc.setActivity(this, 145);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Scales from the 160 dpi baseline to the screen's density; on a 320 dpi screen the image
		// is decoded at twice its size.
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		options.inTargetDensity = dm.densityDpi;
		options.inScaled = true;
		bmpSketch = UIMaker.getInstance().CreateImage(this, R.drawable.introduce_cloud, options );
        ivSketch.setImageBitmap(bmpSketch);
        
		layoutMain.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		layoutMain.setVisibility(View.INVISIBLE);
		if(bmpSketch != null)
		{
			// The view drops the bitmap before it is destroyed, so it won't draw a freed image.
			ivSketch.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpSketch);
		}
		System.gc();
	}
}
