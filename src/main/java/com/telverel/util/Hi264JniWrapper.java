/*
 * RecvLen is static and shared; it is set before calling HiWriteDataToHiplayer, which takes no
 * arguments.
 */
package com.telverel.util;

/**
 * JNI entry point of the HiSilicon H.264 player, which renders by itself. Its native code is the
 * chip maker's and is not part of this project.
 */
public class Hi264JniWrapper {
	// length of the received data to hand to the player
	public static int RecvLen = 0;

	public static native int HiWriteDataToHiplayer();
}
