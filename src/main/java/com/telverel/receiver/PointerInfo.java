/*
 * Plain holder whose public fields are set once by the constructor. Receiver's point thread hands
 * them unchanged to panel.sendTouchEvent.
 */
package com.telverel.receiver;

import android.graphics.PointF;

/**
 * One multi-touch sample queued by MOPPanel in Global.pointQueue: the point, the pointer id and
 * the action (1 down, 2 move, 3 up).
 */
public class PointerInfo {
	public PointF point;
	public int pointerId;
	public byte action;

	public PointerInfo(PointF p, int pointerId, byte action) {
		this.point = p;
		this.pointerId = pointerId;
		this.action = action;
	}
}
