/*
 * Home screen whose buttons open the logon list or the launch list, or open NFC_SendNDEF with
 * iMode 2 to 5. onCreate checks for NFC hardware; without it, a dialog's OK finishes the activity
 * and nfcAdapter stays null. On each resume CheckSettings prompts the user when NFC or Beam is
 * turned off, with a button that opens the matching system settings screen.
 */
package com.teltario.nfcdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class NFC_Main extends Activity {
    /**
     * Only looked up; the public methods taking a View below have the signature android:onClick
     * requires.
     */
    ImageButton ib1, ib2, ib3, ib4, ib5, ib6;
    protected NfcAdapter nfcAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_main);
        ib1 = (ImageButton)findViewById(R.id.imageButton1);
        ib2 = (ImageButton)findViewById(R.id.imageButton2);
        ib3 = (ImageButton)findViewById(R.id.imageButton3);
        ib4 = (ImageButton)findViewById(R.id.imageButton4);
        ib5 = (ImageButton)findViewById(R.id.imageButton5);
        ib6 = (ImageButton)findViewById(R.id.imageButton6);
        
        if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("NFC feature not found");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.show();
        }
        else {
            // getDefaultAdapter can still return null, which CheckSettings checks before using it.
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so after returning from a settings screen the check repeats and
        // the dialog shows again if the setting is still off.
        CheckSettings();
    }
    private void CheckSettings() {
        if (nfcAdapter == null)
            return;
        // isNdefPushEnabled exists from API 16 (Jelly Bean), so older devices skip both checks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            if (!nfcAdapter.isEnabled())
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.nfc_off);
                dialog.setMessage(R.string.nfc_turn_on);
                // The positive button only dismisses the dialog; the negative button opens NFC
                // settings.
                dialog.setPositiveButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });
                dialog.setNegativeButton(R.string.menu_settings, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
                    }
                });
                dialog.show();
            }
            else if (!nfcAdapter.isNdefPushEnabled())
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.beam_off);
                dialog.setMessage(R.string.beam_turn_on);
                dialog.setPositiveButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                    
                });
                dialog.setNegativeButton(R.string.menu_settings, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // ACTION_NFCSHARING_SETTINGS opens the Beam settings screen.
                        startActivity(new Intent(android.provider.Settings.ACTION_NFCSHARING_SETTINGS));
                    }
                });
                dialog.show();
            }
        }
    }
    
    public void tag_logon(View view) {
        Intent i = new Intent(this, NFC_LogonList.class);
        startActivity(i);
    }
    public void quick_launch(View view) {
        Intent i = new Intent(this, NFC_LaunchList.class);
        startActivity(i);
    }
    /**
     * Modes 2 to 5 are sent without READY_TO_SEND_DATA; modes 0 and 1 come from the logon and
     * launch lists, which add it.
     */
    public void remote_desktop(View view) {
        Intent i = new Intent(this, NFC_SendNDEF.class);
        i.putExtra("iMode", 2);
        startActivity(i);
    }
    public void file_transfer(View view) {
        Intent i = new Intent(this, NFC_SendNDEF.class);
        i.putExtra("iMode", 3);
        startActivity(i);
    }
    public void video_to_go(View view) {
        Intent i = new Intent(this, NFC_SendNDEF.class);
        i.putExtra("iMode", 4);
        startActivity(i);
    }
    public void bluetooth_pairing(View view) {
        Intent i = new Intent(this, NFC_SendNDEF.class);
        i.putExtra("iMode", 5);
        startActivity(i);
    }
}
