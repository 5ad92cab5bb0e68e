/*
 * Static declarations with no Java state; pushData passes a buffer with the count of bytes to take
 * from it.
 */
package com.telverel.util;

import java.nio.ByteBuffer;

/**
 * JNI entry points of the MStar TV decoder, which plays H.264 on the TV surface. Its native code
 * is the TV maker's and is not part of this project.
 */
public class MstarJNIWrapper {
	public static native int pushData(ByteBuffer buffer, int len);

	public static native int closeTVSurface();
}
