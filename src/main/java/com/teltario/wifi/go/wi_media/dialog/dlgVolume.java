/*
 * Volume dialog that mirrors a remote volume status and reports user changes through a listener
 * instead of changing its own state. SetVolume copies each incoming status into m_CurVolumeStatus
 * and updates the mute button background and the seek bar. The mute button and a finished seek-bar
 * drag each build a modified copy of that status and pass it to the listener with an event code.
 * After a drag, a countdown makes the next three incoming statuses leave the bar alone so it keeps
 * the user's position. SetVolume does nothing until onCreate has found the views.
 */
package com.teltario.wifi.go.wi_media.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltario.sbinlibs.button.repeateButton;
import com.teltario.sbinlibs.button.repeateTextButton;
import com.teltario.wifi.go.nfc.R;
import com.teltario.wifi.go.wi_media.packet.WGPktVolumeStatus;

public class dlgVolume extends Dialog implements
	View.OnClickListener,
	repeateButton.RepeatListener,
	SeekBar.OnSeekBarChangeListener,
	DialogInterface.OnShowListener,
	DialogInterface.OnDismissListener
{


	public interface VolumeChangedListener {
		public abstract void OnVolumeChanged(int iEvent, WGPktVolumeStatus VolumeStat);
	}

	
	/**
	 * Receives every requested change; while it is null, requested changes are dropped.
	 */
	private VolumeChangedListener m_VolumeChangedListener = null;

	
	private DisplayMetrics dm = new DisplayMetrics();

	private Activity m_parentActivity = null;

	private repeateTextButton btnMute = null;
	private SeekBar sbarVolume = null;
	private TextView tvVolume = null;

	/**
	 * Last status received through SetVolume; mute toggles and drags always work on copies of it.
	 */
	WGPktVolumeStatus m_CurVolumeStatus = null;

	boolean bIsUpdateBar = true;
	/**
	 * Number of upcoming SetVolume calls that must not move the seek bar.
	 */
	private int iSkipUpdateBar = 0;

	public dlgVolume(Context context, int theme) {
		super(context, theme);  

		// The cast throws ClassCastException unless the dialog is built from an Activity.
		m_parentActivity = (Activity)context; 

		WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
		wm.getDefaultDisplay().getMetrics(dm);

		m_CurVolumeStatus = new WGPktVolumeStatus();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dlg_volume);

		btnMute = (repeateTextButton)findViewById(R.id.media_volume_btnMute);
		btnMute.setOnClickListener(this);

		sbarVolume = (SeekBar)findViewById(R.id.media_volume_sbarVolume);
		sbarVolume.setOnSeekBarChangeListener(this);

		tvVolume = (TextView)findViewById(R.id.media_volume_tvVolume);
		tvVolume.setText("0");
		tvVolume.setVisibility(View.INVISIBLE);
		
	}

	public void setVolumeChangedListener(VolumeChangedListener l) {
		m_VolumeChangedListener = l;
	}
	
	public void SetVolume(WGPktVolumeStatus m_VolumeStatus){
		if( btnMute == null || sbarVolume == null )
			return;

				
		// Copies by round-tripping through the 8-byte form, so later changes to the caller's
		// packet do not reach the stored status.
		m_CurVolumeStatus.Deserialize(m_VolumeStatus.serialize());		
		
		// An iMute other than the two known states leaves the background as it was.
		if( m_CurVolumeStatus.iMute == WGPktVolumeStatus.MUTE_STAT_MUTED ){
			btnMute.setBackgroundResource(R.color.media_mute_btn_selector);
		}else if( m_CurVolumeStatus.iMute == WGPktVolumeStatus.MUTE_STAT_NOT_MUTE ){
			btnMute.setBackgroundResource(R.color.media_volume_btn_selector);
		}

		// skip a few remote updates right after the user moved the bar
		if( iSkipUpdateBar <= 0 ){
			sbarVolume.setProgress(m_CurVolumeStatus.iValue);
			iSkipUpdateBar = 0;
		}else
			iSkipUpdateBar--;
				
	}


	@Override
	public void onClick(View v) {

		
		// m_CurVolumeStatus is not toggled here; the button only changes when the new state comes
		// back through SetVolume.
		if( v == btnMute ){
			WGPktVolumeStatus m_VolumeStatusNew = new WGPktVolumeStatus();
			m_VolumeStatusNew.Deserialize(m_CurVolumeStatus.serialize());

			if( m_VolumeStatusNew.iMute == WGPktVolumeStatus.MUTE_STAT_MUTED ){
				m_VolumeStatusNew.iMute = WGPktVolumeStatus.MUTE_STAT_NOT_MUTE;
			}else if( m_VolumeStatusNew.iMute == WGPktVolumeStatus.MUTE_STAT_NOT_MUTE ){
				m_VolumeStatusNew.iMute = WGPktVolumeStatus.MUTE_STAT_MUTED;
			}

			if( m_VolumeChangedListener != null )
				m_VolumeChangedListener.OnVolumeChanged(1320, m_VolumeStatusNew);
			
		}
		
	}

	@Override
	public void onRepeat(View view, int howlong, int repcnt) {
		// Holding the button repeats onClick, and each repeat toggles the last received status, so
		// repeats request the same state until an update arrives.
		onClick(view);
	}

	@Override
	public void onShow(DialogInterface dialog) {
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Cleared while the user drags and set again on release.
		bIsUpdateBar = false;
				
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {		
		// The value is read only on release, so a drag sends one request with code 1321 that keeps
		// the mute state of the current status.
		int iProgress = seekBar.getProgress();
		
		tvVolume.setText( Integer.toString(iProgress) );

		WGPktVolumeStatus m_VolumeStatusNew = new WGPktVolumeStatus();
		m_VolumeStatusNew.Deserialize(m_CurVolumeStatus.serialize());
		m_VolumeStatusNew.iValue = iProgress;

		if( m_VolumeChangedListener != null )
			m_VolumeChangedListener.OnVolumeChanged(1321, m_VolumeStatusNew);

		bIsUpdateBar = true;
		iSkipUpdateBar = 3;
	
	}



}
