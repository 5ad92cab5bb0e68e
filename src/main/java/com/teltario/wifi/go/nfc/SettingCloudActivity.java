/*
 * Shows the cloud settings layout with the screen kept on, making its main layout visible on each
 * resume and hiding it on each pause.
 */
package com.teltario.wifi.go.nfc;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.teltario.sbinlibs.common.CommonFunc;

public class SettingCloudActivity extends Activity {
	private DisplayMetrics dm = new DisplayMetrics();
	
	private RelativeLayout layoutMain  = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setContentView(R.layout.activity_setting_cloud);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// AttachUI must run after setContentView; otherwise layoutMain stays null and the
		// setVisibility calls in onResume and onPause throw.
		AttachUI();
	}

	public void AttachUI() {
		layoutMain = (RelativeLayout)findViewById(R.id.setting_layoutCloud);
	}

	public void onResume() {
		super.onResume();
		CommonFunc.setActivity(this,145);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		options.inTargetDensity = dm.densityDpi;
		options.inScaled = true;
		layoutMain.setVisibility(View.VISIBLE);
	}
	
	public void onPause() {
		super.onPause();
		layoutMain.setVisibility(View.INVISIBLE);
		System.gc();
	}
}
