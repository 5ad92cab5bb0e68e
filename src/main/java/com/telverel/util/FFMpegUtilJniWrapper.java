/*
 * Declarations only. Calls throw UnsatisfiedLinkError unless the native library was loaded
 * elsewhere, since no System.loadLibrary is here.
 */
package com.telverel.util;

import java.nio.ByteBuffer;

/**
 * JNI entry points of the FFmpeg-based JPEG and H.264 decoders: fmt 0 gives RGB565, 1 gives
 * 32-bit pixels; a negative result is an error. Its native library is not part of this project.
 */
public class FFMpegUtilJniWrapper {
	public static native int DecodeJpeg(ByteBuffer buffer, int len, int width, int height, byte[] out, int fmt);

	public static native int DecodeH264(ByteBuffer buffer, int len, int width, int height, byte[] out, int fmt);
}
