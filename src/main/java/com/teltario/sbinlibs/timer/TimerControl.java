package com.teltario.sbinlibs.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer that calls Trigger(iType, tick count) on its own worker thread, once or every period (ms).
 * StartTimer starts it afresh each time; StopTimer may be called from inside Trigger.
 */
public class TimerControl {

	public interface TriggerListener {
		void Trigger(int iType, int iValue);
	}

	private int iTriggerType = 0;
	private TriggerListener m_Listener = null;
	private int iFirstDelay = 0;
	private int iPeriod = 0;
	private volatile Timer m_Timer = null;

	public TimerControl() {
	}

	public void SetTriggerType(int iType) {
		iTriggerType = iType;
	}

	public void setTriggerListener(TriggerListener listener) {
		m_Listener = listener;
	}

	/**
	 * Delay before the first Trigger, in milliseconds.
	 */
	public void SetFirstDelaySec(int iMs) {
		iFirstDelay = iMs;
	}

	/**
	 * Period between Triggers, in milliseconds; 0 (the default) fires once.
	 */
	public void SetTimerPeriod(int iMs) {
		iPeriod = iMs;
	}

	public synchronized void StartTimer() {
		StopTimer();
		final Timer timer = new Timer(true);
		m_Timer = timer;
		TimerTask task = new TimerTask() {
			private int iCount = 0;

			public void run() {
				// A tick of a stopped or replaced timer is dropped.
				if (m_Timer == timer && m_Listener != null)
					m_Listener.Trigger(iTriggerType, ++iCount);
			}
		};
		if (iPeriod > 0)
			timer.schedule(task, iFirstDelay, iPeriod);
		else
			timer.schedule(task, iFirstDelay);
	}

	public synchronized void StopTimer() {
		if (m_Timer != null) {
			m_Timer.cancel();
			m_Timer = null;
		}
	}
}
