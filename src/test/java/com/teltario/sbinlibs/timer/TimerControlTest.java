/*
 * Checks that TimerControl passes its trigger type to the listener, that StopTimer called inside
 * Trigger prevents further triggers, and that calling StartTimer afterwards fires again.
 */
package com.teltario.sbinlibs.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TimerControlTest {

	@Test
	public void stopInsideTriggerThenStartAgain() throws Exception {
		final TimerControl tm = new TimerControl();
		final LinkedBlockingQueue<Integer> fired = new LinkedBlockingQueue<Integer>();
		tm.SetTriggerType(7);
		tm.setTriggerListener(new TimerControl.TriggerListener() {
			public void Trigger(int iType, int iValue) {
				fired.add(iType);
				tm.StopTimer();
			}
		});
		tm.SetFirstDelaySec(10);
		tm.SetTimerPeriod(10);
		tm.StartTimer();
		assertEquals(Integer.valueOf(7), fired.poll(5, TimeUnit.SECONDS));
		// No second trigger arrives within 100 ms, even though the period is 10.
		assertNull(fired.poll(100, TimeUnit.MILLISECONDS));
		tm.StartTimer();
		assertEquals(Integer.valueOf(7), fired.poll(5, TimeUnit.SECONDS));
	}
}
