/*
 * Shows three seek bars backed by MouseSettings value slots: slot 0 for mouse speed, slot 1 for
 * scroll sensitivity and slot 2 for mouse sensitivity. On resume the stored settings are loaded
 * and copied onto the bars. Releasing a bar writes its slot and saves. The default button resets
 * every value, refreshes the bars and saves again. Moving a bar changes nothing until the finger
 * is lifted.
 */
package com.teltario.wifi.go.nfc;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.sbinlibs.common.CommonFunc;
import com.teltario.wifi.go.wi_keyboard_mouse.mouseCtrl.MouseSettings;

/**
 * Setting Page for Mouse And Keyboard
 *
 */
public class SettingKeyboardMouseActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    // Layout
    private DisplayMetrics dm = new DisplayMetrics();
    private RelativeLayout layoutMain = null;
    private SeekBar sbarMSpeed = null;
    private SeekBar sbarScrSens = null;
    private SeekBar sbarMSens = null;
    /**
     * Its click resets the settings, and onRepeat routes repeated presses to the same onClick.
     */
    private repeateTextButton btnDefault;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //No Screen Lock when this activity is onResume;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_setting_keyboard_mouse);

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        AttachUI();
    }

    // to attach the layout
    public void AttachUI() {
        layoutMain = (RelativeLayout) findViewById(R.id.setting_layoutKM);
        sbarMSpeed = (SeekBar) findViewById(R.id.setting_kmcfg_sbarMSpeed);
        sbarMSpeed.setOnSeekBarChangeListener(this);
        sbarScrSens = (SeekBar) findViewById(R.id.setting_kmcfg_sbarScrSens);
        sbarScrSens.setOnSeekBarChangeListener(this);
        sbarMSens = (SeekBar) findViewById(R.id.setting_kmcfg_sbarMSens);
        sbarMSens.setOnSeekBarChangeListener(this);
        btnDefault = (repeateTextButton) findViewById(R.id.setting_kmcfg_btnDefault);
        btnDefault.setOnClickListener(this);
    }

    //Refresh Bar progress Value
    public void RefreshBarValue(){
        // Each bar is skipped while it is not yet attached. Because setProgress calls from code
        // only reach the empty onProgressChanged, refreshing writes nothing back to the slots.
        if(sbarMSens!=null){
            sbarMSens.setProgress(MouseSettings.getInstance().GetValue_UI(2));
        }
        if(sbarMSpeed!=null){
            sbarMSpeed.setProgress(MouseSettings.getInstance().GetValue_UI(0));
        }
        if(sbarScrSens!=null){
            sbarScrSens.setProgress(MouseSettings.getInstance().GetValue_UI(1));
        }
        // Saving here makes a reset to defaults persist, since onClick reaches the store only
        // through this method.
        MouseSettings.getInstance().Save();
    }

    
    // //////////////////////////////////////////////////////////////////////////
    //
    // Override Method Action
    //
    // //////////////////////////////////////////////////////////////////////////
    //
    // (non-Javadoc)
    // @see android.view.View.OnClickListener#onClick(android.view.View)
    //
    @Override
    public void onClick(View v) {
        if(v==btnDefault){
            // The defaults are applied in MouseSettings first, so the refresh below reads the
            // reset values.
            MouseSettings.getInstance().SetToDefault();
            RefreshBarValue();
        }
    }
    
    // Repeated presses act as a single click
    public void onRepeat(View view, int Type, int value) {
        onClick(view);
    }
    
    // //////////////////////////////////////////////////////////////////////////
    //
    // Acitivity Method Action
    //
    // //////////////////////////////////////////////////////////////////////////
    //
    // (non-Javadoc)
    // @see android.app.Activity#onResume()
    //
    public void onResume() {
        super.onResume();
        //set View Highlight
        CommonFunc.setActivity(this, 81);

        // Bitmap options for UI
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inTargetDensity = dm.densityDpi;
        options.inScaled = true;
        
        layoutMain.setVisibility(View.VISIBLE);
        // Load runs before the refresh so the bars show the stored values rather than whatever was
        // held in memory.
        MouseSettings.getInstance().Load();
        RefreshBarValue();
    }

    //
    // (non-Javadoc)
    // @see android.app.Activity#onPause()
    //
    public void onPause() {
        super.onPause();

        // Hide layout and release memory
        layoutMain.setVisibility(View.INVISIBLE);
        System.gc();
    }
    
    //
    // (non-Javadoc)
    // @see
    // android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android
    // .widget.SeekBar, int, boolean)
    //
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
    }

    //
    // (non-Javadoc)
    // @see
    // android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android
    // .widget.SeekBar)
    //
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    //
    // (non-Javadoc)
    // @see
    // android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android
    // .widget.SeekBar)
    //
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The first two bars share an else-if chain and the third has its own if. A given bar
        // matches only one branch, so each release writes one slot.
        if(seekBar == sbarMSens){
            MouseSettings.getInstance().SetValue(2, sbarMSens.getProgress());
        }else if(seekBar == sbarMSpeed){
            MouseSettings.getInstance().SetValue(0, sbarMSpeed.getProgress());
        }

        if(seekBar == sbarScrSens){
            MouseSettings.getInstance().SetValue(1, sbarScrSens.getProgress());
        }
        // Every release of any bar saves all settings immediately.
        MouseSettings.getInstance().Save();
    }
    
}
