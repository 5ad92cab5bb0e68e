/*
 * Holds the single keep-alive timer in RelayInterface's static field. Every message first stops
 * whatever timer is running, and only an init message creates and starts a new one.
 */
package lib.relay;

import android.os.Handler;
import android.os.Message;

/**
 * Gets the relay's init (1001) and deinit (1004) messages, obj the RelayInterface, on the thread
 * that built it: after init the keep-alive timer runs (RelayInterface.TimerRun), after deinit it
 * stops.
 */
public class WndHandler extends Handler {
	// Keep-alive period of the relay web service session.
	public static final int KEEP_ALIVE_MS = 60 * 1000;

	@Override
	public void handleMessage(Message msg) {
		// Stopping first means a repeated init never leaves two timers running, and a deinit or
		// any other message only stops the timer.
		if (RelayInterface.mTM_timer != null)
			RelayInterface.mTM_timer.StopTimer();
		if (msg.what == Natnl_Event.NATNL_API_ID_INIT) {
			// msg.obj must be a RelayInterface, or this cast throws.
			RelayInterface.mTM_timer = new TimerCtrlBase((RelayInterface) msg.obj, KEEP_ALIVE_MS);
			RelayInterface.mTM_timer.StartTimer();
		}
	}
}
