/*
 * One static native call; out receives the pixels in the format fmt selects.
 */
package com.telverel.util;

/**
 * JNI entry point of the HiSilicon JPEG decoder (fmt 1 = 16-bit, 2 = 32-bit output). Its native
 * code is the chip maker's and is not part of this project.
 */
public class HiJpgJniWrapper {
	public static native int HiJpegDecode(int len, int fmt, byte[] out);
}
