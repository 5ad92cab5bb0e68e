package com.teltario.sbinlibs.uiMaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes drawable resources into bitmaps (scaled by the given options) and recycles them.
 */
public class UIMaker {

	private static UIMaker m_Instance = null;

	private UIMaker() {
	}

	public static synchronized UIMaker getInstance() {
		if (m_Instance == null)
			m_Instance = new UIMaker();
		return m_Instance;
	}

	// Returns null when memory runs out even after a gc.
	public Bitmap CreateImage(Context context, int iResID, BitmapFactory.Options opts) {
		try {
			return BitmapFactory.decodeResource(context.getResources(), iResID, opts);
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				return BitmapFactory.decodeResource(context.getResources(), iResID, opts);
			} catch (OutOfMemoryError e2) {
				return null;
			}
		}
	}

	public void DestroyImage(Bitmap bmp) {
		if (bmp != null && !bmp.isRecycled())
			bmp.recycle();
	}
}
