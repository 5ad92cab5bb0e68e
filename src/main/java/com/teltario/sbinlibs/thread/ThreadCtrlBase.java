package com.teltario.sbinlibs.thread;

/**
 * Worker thread that calls ThreadRun(iID) once (bRunOnce) or in a loop until stopThread. Each
 * startThread makes a new Thread, so it can be started again after a stop.
 */
public class ThreadCtrlBase {

	public interface ThreadRunListener {
		void ThreadRun(int iID);
	}

	private final int iID;
	private final ThreadRunListener m_Listener;
	private final boolean bRunOnce;
	// The thread meant to run; null when stopped. A thread that is no longer this one ends after
	// its current ThreadRun.
	private volatile Thread m_Thread = null;
	// Set by WaitAndNotify(2) and consumed by WaitAndNotify(1), so a wake before the wait is kept.
	private boolean bWakePending = false;

	public ThreadCtrlBase(int iID, ThreadRunListener listener, boolean bRunOnce) {
		this.iID = iID;
		this.m_Listener = listener;
		this.bRunOnce = bRunOnce;
	}

	/**
	 * Does nothing while the thread is still meant to run.
	 */
	public synchronized void startThread() {
		if (m_Thread != null)
			return;
		m_Thread = new Thread(new Runnable() {
			public void run() {
				Thread me = Thread.currentThread();
				while (m_Thread == me) {
					m_Listener.ThreadRun(iID);
					if (bRunOnce)
						break;
				}
				synchronized (ThreadCtrlBase.this) {
					if (m_Thread == me)
						m_Thread = null;
				}
			}
		});
		m_Thread.start();
	}

	/**
	 * Clears the run flag and interrupts the thread; never waits for it, so the thread may stop
	 * itself from inside ThreadRun.
	 */
	public synchronized void stopThread() {
		Thread t = m_Thread;
		m_Thread = null;
		if (t != null)
			t.interrupt();
	}

	/**
	 * True from startThread until stopThread, or until a one-shot's ThreadRun returns.
	 */
	public boolean IsThreadRun() {
		return m_Thread != null;
	}

	/**
	 * Sleeps on the calling worker; returns at once when stopped, or early when stopThread
	 * interrupts it.
	 */
	public void sleep(int ms) {
		if (m_Thread == null)
			return;
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * iType 1 waits up to iTimeoutMs for a wake (or returns at once if one is pending); iType 2
	 * wakes the waiter. An interrupt (stopThread) also ends the wait.
	 */
	public synchronized void WaitAndNotify(int iType, int iTimeoutMs) {
		if (iType == 1) {
			long lEnd = System.currentTimeMillis() + iTimeoutMs;
			while (!bWakePending) {
				long lLeft = lEnd - System.currentTimeMillis();
				if (lLeft <= 0)
					break;
				try {
					wait(lLeft);
				} catch (InterruptedException e) {
					break;
				}
			}
			bWakePending = false;
		} else if (iType == 2) {
			bWakePending = true;
			notifyAll();
		}
	}
}
