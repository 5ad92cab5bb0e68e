/*
 * Edits remote desktop settings held in configBank: an extended-screen switch, a video quality bar
 * and a resolution step chosen among 0, 50 and 100. The switch is shown from configBank but can be
 * enabled only when globalVariable reports the feature is available. Each control writes to
 * configBank as soon as the user changes it, and onResume copies the stored values back onto the
 * bar and radios. The default button sets quality 65 and step 0. Because checking a radio from
 * code fires the group listener, the refresh and default paths also write the step back.
 */
package com.teltario.wifi.go.nfc;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.sbinlibs.common.CommonFunc;
import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;

import org.jraf.android.backport.switchwidget.Switch;

public class SettingMyReceiverActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,RadioGroup.OnCheckedChangeListener {
    //Remote Desktop
  
    //Layout 
    private DisplayMetrics dm = new DisplayMetrics();
    private RelativeLayout layoutMain = null;
    private Switch switchExtendedScreen = null;
    private SeekBar sbarVideoQuality = null;
    private repeateTextButton btnDefault;
    
    /**
     * These three radios are read directly by the group listener instead of using its checkedId
     * argument.
     */
    protected RadioGroup rdiogResolution = null;
    protected RadioButton radio0 = null;
    protected RadioButton radio50 = null;
    protected RadioButton radio100 = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        //No Screen Lock when this activity is onResume;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_setting_remote_desktop);

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        AttachUI();
    }

    //to attach the layout
    public void AttachUI(){
        layoutMain = (RelativeLayout)findViewById(R.id.setting_layoutRDesktop);
        switchExtendedScreen = (Switch)findViewById(R.id.setting_rdesktop_switchExtendedScreen); 
        switchExtendedScreen.setTextOff(getResources().getString(R.string.switch_off));
        switchExtendedScreen.setTextOn(getResources().getString(R.string.switch_on));

        // The state is set before the listener is attached, so loading it at startup does not
        // write back to configBank.
        if(configBank.getInstance().getIsExtendedScreen()){
            switchExtendedScreen.setChecked(true);
        } else {
            switchExtendedScreen.setChecked(false);            
        }
        // While disabled, the switch still shows the stored state but the user cannot change it.
        if(globalVariable.getInstance().GetIsExtendedScreenEnabled()){
            switchExtendedScreen.setEnabled(true);
        } else{
            switchExtendedScreen.setEnabled(false);            
        }        
        switchExtendedScreen.setOnCheckedChangeListener(this);
        
        sbarVideoQuality = (SeekBar)findViewById(R.id.setting_rdesktop_sbarVideoQuality);
        sbarVideoQuality.setOnSeekBarChangeListener(this);
        
        rdiogResolution = (RadioGroup)findViewById(R.id.Remote_radiogResolution);
        rdiogResolution.setOnCheckedChangeListener(this);

        radio0 = (RadioButton)findViewById(R.id.Remote_radio0);
        radio50 = (RadioButton)findViewById(R.id.Remote_radio50);
        radio100 = (RadioButton)findViewById(R.id.Remote_radio100);
        
        btnDefault = (repeateTextButton)findViewById(R.id.setting_remote_btn_default);
        btnDefault.setOnClickListener(this);
    }


    //
    // (non-Javadoc)
    // @see android.app.Activity#onResume()
    //
    public void onResume() {
        super.onResume();
        //set View Highlight
        CommonFunc.setActivity(this, 113);

        //Bitmap options for UI
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inTargetDensity = dm.densityDpi;
        options.inScaled = true;

        // Checking a radio here fires the group listener, so the shown step is also written to
        // configBank.
        RefreshBarValue();
        RefreshRadioState();
        layoutMain.setVisibility(View.VISIBLE);
    }

    //
    // (non-Javadoc)
    // @see android.app.Activity#onPause()
    //
    public void onPause() {
        super.onPause();
        layoutMain.setVisibility(View.INVISIBLE);
        System.gc();
    }
    
    // /////////////////////////////////////////////////////////////////////////
    //
    // OnClick Action
    //
    // /////////////////////////////////////////////////////////////////////////
    //
    // (non-Javadoc)
    // @see
    // android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged
    // (android.widget.CompoundButton, boolean)
    //
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView == switchExtendedScreen){
            if (isChecked) {
                configBank.getInstance().setIsExtendedScreen(true);
            } else {
                configBank.getInstance().setIsExtendedScreen(false);
            }
        }
    }
    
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
        if(seekBar == sbarVideoQuality){
            // The bar starts at 0 but the stored quality is one higher. For example, progress 64
            // is stored as 65.
            configBank.getInstance().setRDesktopVideoQuality(sbarVideoQuality.getProgress()+1);
        }
    }
    
    public void RefreshBarValue() {
        if (sbarVideoQuality != null) {
            // The inverse of the write above: a stored 65 is shown as progress 64.
            sbarVideoQuality.setProgress(configBank.getInstance()
                    .getRDesktopVideoQuality() - 1);
        }

    }
    
    public void RefreshRadioState() {
        // Only 0, 50 and 100 have radios, and any other stored value falls through to the last
        // branch.
        int RadioState = configBank.getInstance().getRDesktopResolutionStep();
        if(RadioState == 0){
            radio0.setChecked(true);
        }
        else if(RadioState == 50){
            radio50.setChecked(true);
        }
        else if(RadioState == 100){
            radio100.setChecked(true);
        }
        else{
            // Through the group listener this replaces an unknown stored step with 0, unless
            // radio0 was already checked.
            radio0.setChecked(true);
        }
    }

    
    
    @Override
    public void onClick(View v) {
        if(v==btnDefault){
            // After the minus one below, a quality of 65 is shown as progress 64.
            configBank.getInstance().setRDesktopVideoQuality(65);
            configBank.getInstance().setRDesktopResolutionStep(0);
            sbarVideoQuality.setProgress(configBank.getInstance()
                    .getRDesktopVideoQuality() - 1);
            // Checking radio0 fires the group listener, which stores step 0 again when the checked
            // button changes.
            radio0.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // This reads the buttons rather than checkedId; with no button checked, nothing is stored.
        if(radio0.isChecked()){
            configBank.getInstance().setRDesktopResolutionStep(0);
        }
        else if(radio50.isChecked()){
            configBank.getInstance().setRDesktopResolutionStep(50);
        }
        else if(radio100.isChecked()){
            configBank.getInstance().setRDesktopResolutionStep(100);
        }
    }
}
