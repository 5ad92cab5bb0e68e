/*
 * setRunning(true) must come before start(), or run ends at once. bRunning is volatile, so a
 * setRunning(false) from another thread is seen at the next pass.
 */
package com.telverel.receiver;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draws the panel onto its surface in a loop until setRunning(false); MOPPanel.onDraw paces it.
 * While the holder gives no canvas, it looks again every 20 ms.
 */
public class RenderThread extends Thread {
	private SurfaceHolder m_Holder;
	private MOPPanel m_Panel;
	private volatile boolean bRunning = false;

	public RenderThread(SurfaceHolder holder, MOPPanel panel) {
		m_Holder = holder;
		m_Panel = panel;
	}

	public void setRunning(boolean bRun) {
		bRunning = bRun;
	}

	@Override
	public void run() {
		while (bRunning) {
			Canvas c = null;
			try {
				c = m_Holder.lockCanvas();
				if (c == null) {
					// no surface to draw on yet: look again a little later
					Thread.sleep(20);
					continue;
				}
				// onDraw runs on this thread, not the UI thread.
				m_Panel.onDraw(c);
			} catch (InterruptedException e) {
			} finally {
				// Posted only when a canvas was locked, and in finally, so it also runs when
				// onDraw throws.
				if (c != null)
					m_Holder.unlockCanvasAndPost(c);
			}
		}
	}
}
