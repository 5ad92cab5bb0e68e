/*
 * M3Init takes the buffer once. After that, M3DecodeAndRender gets only a length, so each frame
 * goes into that same buffer, and M3unInit ends the use.
 */
package com.telverel.util;

import java.nio.ByteBuffer;

/**
 * JNI entry points of the Amlogic (M3) hardware decoder, which decodes and renders a received
 * JPEG by itself. Its native code is the chip maker's and is not part of this project.
 */
public class M3JNIWrapper {
	// length of the data in the buffer given to M3Init
	public static int RecvLen = 0;

	public static native int M3Init(ByteBuffer buffer, int width, int height, int flag);

	public static native int M3unInit();

	public static native int M3DecodeAndRender(int len);
}
