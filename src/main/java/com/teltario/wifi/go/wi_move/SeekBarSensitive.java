/*
 * Maps a three-step SeekBar to a sensitivity value and reports only the changes the user makes.
 */
package com.teltario.wifi.go.wi_move;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A three-level SeekBar for the Wi-Move sensitivity: level 0, 1, 2 stands for sensitivity 6, 4, 2,
 * and a change by the user reaches the listener as that sensitivity.
 */
public class SeekBarSensitive extends SeekBar implements SeekBar.OnSeekBarChangeListener {

	public interface OnSensitiveChangedListener {
		void OnSensitiveChanged(int iSensitive);
	}

	private OnSensitiveChangedListener m_Listener = null;

	public SeekBarSensitive(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Progress runs from 0 to 2.
		setMax(2);
		setOnSeekBarChangeListener(this);
	}

	public void setSensitiveChangedListener(OnSensitiveChangedListener l) { m_Listener = l; }

	/**
	 * Setting the level from code makes fromUser false, so the listener isn't called; SeekBar
	 * clamps values outside 0 to 2.
	 */
	public void setLevel(int iLevel) { setProgress(iLevel); }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Level 0 gives 6, 1 gives 4, and 2 gives 2.
		if (fromUser && m_Listener != null)
			m_Listener.OnSensitiveChanged(6 - 2 * progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
