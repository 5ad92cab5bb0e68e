/*
 * Adapts the shared timer to a single callback. The object registers itself as its own trigger
 * listener and forwards every trigger to TimerRun, ignoring the trigger's type and value.
 */
package lib.relay;

import com.teltario.sbinlibs.timer.TimerControl;

/**
 * Timer of the relay keep-alive: the shared library's TimerControl, calling TimerRun every period
 * (ms) on its own thread. WndHandler starts it after init and stops it after deinit.
 */
public class TimerCtrlBase extends TimerControl implements TimerControl.TriggerListener {

	public interface TimerRunListener {
		void TimerRun();
	}

	private final TimerRunListener m_Listener;

	public TimerCtrlBase(TimerRunListener listener, int iPeriodMs) {
		m_Listener = listener;
		setTriggerListener(this);
		// The same period value is passed as the first delay and as the repeat period.
		SetFirstDelaySec(iPeriodMs);
		SetTimerPeriod(iPeriodMs);
	}

	@Override
	public void Trigger(int iType, int iValue) {
		m_Listener.TimerRun();
	}
}
