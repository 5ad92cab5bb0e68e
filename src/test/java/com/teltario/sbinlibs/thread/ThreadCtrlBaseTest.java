/*
 * Tests two timing rules of the shared worker thread: calling stopThread from inside ThreadRun
 * ends the loop after that run, and a wake given before any wait is not lost.
 */
package com.teltario.sbinlibs.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ThreadCtrlBaseTest {

	@Test
	public void stopThreadFromInsideThreadRunEndsTheThread() throws Exception {
		final LinkedBlockingQueue<Thread> runs = new LinkedBlockingQueue<Thread>();
		// A one-element array lets the listener reach the object while it is being constructed.
		final ThreadCtrlBase[] th = new ThreadCtrlBase[1];
		th[0] = new ThreadCtrlBase(1, new ThreadCtrlBase.ThreadRunListener() {
			public void ThreadRun(int iID) {
				runs.add(Thread.currentThread());
				th[0].stopThread();
			}
		}, false);
		th[0].startThread();
		Thread worker = runs.poll(5, TimeUnit.SECONDS);
		worker.join(5000);
		assertFalse(worker.isAlive());
		// The queue is empty after the first poll, so ThreadRun ran only once.
		assertEquals(0, runs.size());
		assertFalse(th[0].IsThreadRun());
	}

	@Test
	public void wakeBeforeWaitIsNotLost() {
		ThreadCtrlBase th = new ThreadCtrlBase(1, null, true);
		th.WaitAndNotify(2, 0);
		long lStart = System.currentTimeMillis();
		// Returns well within the 5000 given, because the earlier call was remembered.
		th.WaitAndNotify(1, 5000);
		assertTrue(System.currentTimeMillis() - lStart < 1000);
	}
}
