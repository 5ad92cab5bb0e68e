package com.telverel.util;

import android.graphics.Bitmap;

/**
 * Copies a decoded block of pixels into the bitmap at (left, top). Its behaviour comes with the
 * issue on remote desktop.
 */
public class CommonUtilityJniWrapper {
	public static native int SetPixels(Bitmap bitmap, byte[] pixels, int left, int top, int width, int height);

	public static native int SetPixels(Bitmap bitmap, int[] pixels, int left, int top, int width, int height);
}
