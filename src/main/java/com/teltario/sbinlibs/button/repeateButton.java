/*
 * onTouchEvent drives a Runnable that reposts itself on a main-looper Handler. A press fires
 * DoRepeat at once and schedules m_Repeater after iFirstDelay, which then reposts every
 * iTimerPeriod until release or cancel removes it. lPressTime and iRepeatCount are reset on each
 * press and passed to the listener.
 */
package com.teltario.sbinlibs.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.teltario.sbinlibs.R;

/**
 * Image button that calls its RepeatListener once on press, again after the first delay and then
 * every period while held. Times are in milliseconds; the callbacks run on the UI thread.
 */
public class repeateButton extends ImageButton {

	public interface RepeatListener {
		void onRepeat(View v, int iDuration, int iRepeatCount);
	}

	private RepeatListener m_RepeatListener = null;
	private int iFirstDelay = 500;
	private int iTimerPeriod = 100;
	private long lPressTime = 0;
	private int iRepeatCount = 0;
	private final Handler m_Handler = new Handler(Looper.getMainLooper());

	/**
	 * Reposts itself after every call, so the chain runs until removeCallbacks cuts it; a period
	 * changed mid-press applies from the next post.
	 */
	private final Runnable m_Repeater = new Runnable() {
		@Override
		public void run() {
			DoRepeat();
			m_Handler.postDelayed(this, iTimerPeriod);
		}
	};

	public repeateButton(Context context) {
		this(context, null);
	}

	public repeateButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.imageButtonStyle);
	}

	public repeateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typeArr = context.obtainStyledAttributes(attrs, R.styleable.repeateButton);
		// Missing attributes fall back to the field values, 500 and 100 ms.
		iFirstDelay = typeArr.getInt(R.styleable.repeateButton_FirstDelaySec, iFirstDelay);
		iTimerPeriod = typeArr.getInt(R.styleable.repeateButton_TimerPeriod, iTimerPeriod);
		typeArr.recycle();
	}

	public void setRepeatListener(RepeatListener l) {
		m_RepeatListener = l;
	}

	public void SetFirstDelaySec(int iMs) {
		iFirstDelay = iMs;
	}

	public void SetTimerPeriod(int iMs) {
		iTimerPeriod = iMs;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Clearing first keeps a chain left from an earlier press from running beside the new
			// one and doubling the rate.
			m_Handler.removeCallbacks(m_Repeater);
			// A disabled button fires no repeats, but the touch still reaches the superclass
			// below.
			if (isEnabled()) {
				lPressTime = SystemClock.uptimeMillis();
				iRepeatCount = 0;
				DoRepeat();
				m_Handler.postDelayed(m_Repeater, iFirstDelay);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_Handler.removeCallbacks(m_Repeater);
			break;
		}
		// Always defers to ImageButton so pressed state and clicks keep working, and returns its
		// result.
		return super.onTouchEvent(event);
	}

	private void DoRepeat() {
		// The duration is in ms since the press, and the count is post-incremented, so the first
		// call gets 0. Example: delay 500 and period 100 give calls at 0, 500 and 600 ms with
		// counts 0, 1 and 2.
		if (m_RepeatListener != null)
			m_RepeatListener.onRepeat(this, (int) (SystemClock.uptimeMillis() - lPressTime), iRepeatCount++);
	}
}
