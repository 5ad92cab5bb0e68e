/*
 * Shows a settings page with no controls of its own: on resume it marks the page through
 * CommonFunc with code 65 and shows its root layout, and on pause it hides the layout and requests
 * garbage collection.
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

public class SettingMediaActivity extends Activity {
    
    //Layout 
    private DisplayMetrics dm = new DisplayMetrics();
    private RelativeLayout layoutMain = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        //No Screen Lock when this activity is onResume;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.activity_setting_media);

        // The metrics are read once here and used only for the target density of the bitmap
        // options built in onResume.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        AttachUI();
    }

    //to attach the layout
    public void AttachUI(){
        layoutMain = (RelativeLayout)findViewById(R.id.setting_layoutDlna);
    }


    //
    // (non-Javadoc)
    // @see android.app.Activity#onResume()
    //
    public void onResume() {
        super.onResume();
        //set View Highlight
        CommonFunc.setActivity(this, 65);
        
        //Bitmap options for UI
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inTargetDensity = dm.densityDpi;
        options.inScaled = true;

        // This undoes the hiding done in onPause, so the page reappears after every pause.
        layoutMain.setVisibility(View.VISIBLE);
    }

    //
    // (non-Javadoc)
    // @see android.app.Activity#onPause()
    //
    public void onPause() {
        super.onPause();

        //Hide layout and release memory
        layoutMain.setVisibility(View.INVISIBLE);
        System.gc();
    }
    
}
