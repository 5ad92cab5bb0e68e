/*
 * The byte form converts into a new int array and hands it to the int form, which writes with
 * stride width from offset 0 and always returns 0.
 */
package com.telverel.util;

import android.graphics.Bitmap;

import com.telverel.receiver.Global;

/**
 * Copies a decoded block of pixels into the bitmap at (left, top): ARGB ints as they are, or bytes
 * of Global.screenColorDepth (16: RGB565 little-endian, else R, G, B, A) turned into ARGB. Plain Java.
 */
public class CommonUtilityJniWrapper {
	public static int SetPixels(Bitmap bitmap, byte[] pixels, int left, int top, int width, int height) {
		// pixels must hold width*height*2 bytes at 16 bits, or *4 otherwise.
		int[] argb = new int[width * height];
		for (int i = 0; i < argb.length; i++) {
			if (Global.screenColorDepth == 16) {
				// Little-endian 565: 0xF800 gives red 31, green 0, blue 0.
				int v = (pixels[2 * i] & 0xFF) | ((pixels[2 * i + 1] & 0xFF) << 8);
				// Scales 5 and 6 bits to 8 with full alpha: 31 gives 255 and 16 gives 131, so
				// 0xF800 becomes 0xFFFF0000.
				argb[i] = 0xFF000000 | ((v >> 11) * 255 / 31) << 16 | (((v >> 5) & 0x3F) * 255 / 63) << 8 | (v & 0x1F) * 255 / 31;
			} else {
				// Byte 3 becomes alpha at the top, then bytes 0, 1 and 2 as red, green and blue.
				argb[i] = (pixels[4 * i + 3] & 0xFF) << 24 | (pixels[4 * i] & 0xFF) << 16 | (pixels[4 * i + 1] & 0xFF) << 8
						| (pixels[4 * i + 2] & 0xFF);
			}
		}
		return SetPixels(bitmap, argb, left, top, width, height);
	}

	public static int SetPixels(Bitmap bitmap, int[] pixels, int left, int top, int width, int height) {
		bitmap.setPixels(pixels, 0, width, left, top, width, height);
		return 0;
	}
}
