/*
 * Adds nothing of its own: the constructor hands the id, run listener and run-once flag unchanged
 * to the shared library's thread class.
 */
package lib.relay;

/**
 * The relay layer's worker thread: the shared library's ThreadCtrlBase under this package's name.
 */
public class ThreadCtrlBase extends com.teltario.sbinlibs.thread.ThreadCtrlBase {

	public ThreadCtrlBase(int iID, ThreadRunListener listener, boolean bRunOnce) {
		super(iID, listener, bRunOnce);
	}
}
