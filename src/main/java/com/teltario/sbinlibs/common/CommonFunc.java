/*
 * Static volatile fields hold the front activity, its ID and the menu activity. setActivity writes
 * them and any thread may read them, and volatile makes each write visible. Only sleep needs the
 * instance from getInstance.
 */
package com.teltario.sbinlibs.common;

import android.app.Activity;

/**
 * Remembers the activity in front (set in each onResume with its screen ID) and the menu hub
 * (ID 0x20); sleep() for worker threads returns early when interrupted.
 */
public class CommonFunc {

	private static final int ACTIVITY_ID_MENU = 0x20;

	private static CommonFunc m_Instance = null;
	private static volatile Activity m_Activity = null;
	private static volatile int iActivityID = 0;
	private static volatile Activity m_MainActivity = null;

	private CommonFunc() {
	}

	public static synchronized CommonFunc getInstance() {
		if (m_Instance == null)
			m_Instance = new CommonFunc();
		return m_Instance;
	}

	public static void setActivity(Activity activity, int iID) {
		m_Activity = activity;
		iActivityID = iID;
		// Only ID 0x20 replaces the menu reference; other screens leave it in place.
		if (iID == ACTIVITY_ID_MENU)
			m_MainActivity = activity;
	}

	public static Activity getActivity() {
		return m_Activity;
	}

	public static int getActivityID() {
		return iActivityID;
	}

	// The menu hub last registered, else the current activity.
	public static Activity getMainActivity() {
		// Read once into a local so the null check and the return see the same value.
		Activity m_Main = m_MainActivity;
		return m_Main != null ? m_Main : m_Activity;
	}

	public void sleep(int iMs) {
		try {
			// Thread.sleep clears the interrupted status when it throws, and it is not set again,
			// so after an early return the caller sees no interrupt.
			Thread.sleep(iMs);
		} catch (InterruptedException e) {
			// stopThread interrupts the sleep; return at once
		}
	}
}
