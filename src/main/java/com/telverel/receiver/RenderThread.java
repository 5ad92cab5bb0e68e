package com.telverel.receiver;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draws the panel onto its surface in a loop until setRunning(false); MOPPanel.onDraw paces it.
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
				m_Panel.onDraw(c);
			} finally {
				if (c != null)
					m_Holder.unlockCanvasAndPost(c);
			}
		}
	}
}
