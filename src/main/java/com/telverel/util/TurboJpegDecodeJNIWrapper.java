/*
 * Loads the native JPEG decoding libraries once, when the class is first used, and exposes static
 * native entry points that decode JPEG data into RGB or YUV buffers. Each load failure is logged
 * and swallowed, so a missing library is not reported here but when a native method is later
 * called. The nested classes hold the integer codes for the pixel formats.
 */
package com.telverel.util;

import android.util.Log;

import com.telverel.receiver.Global;

import java.nio.ByteBuffer;

public class TurboJpegDecodeJNIWrapper
{
	static
	{
		// The NEON build is tried only when the check returns exactly 1. The plain library and the
		// two decoder libraries are loaded whatever the result.
		if(CheckNeonJniWrapper.IsNeonSupport() == 1) //neon supported
		{
			try
			{
				System.loadLibrary("jpeg-turbo-neon");
			}
			catch (UnsatisfiedLinkError e)
			{
			    Log.e(Global.szLog, "Unsatisfied Link Error: Failed to load library [jpeg-turbo-neon]!");
			}
		}
		// Each load has its own try block, so one failing library does not stop the later loads.
		try
		{
			System.loadLibrary("jpeg-turbo");
		}
		catch (UnsatisfiedLinkError e)
		{
		    Log.e(Global.szLog, "Unsatisfied Link Error: Failed to load library [jpeg-turbo]!");
		}
		try
		{
			System.loadLibrary("tjdecode");
		}
		catch (UnsatisfiedLinkError e)
		{
		    Log.e(Global.szLog, "Unsatisfied Link Error: Failed to load library [tjdecode]!");
		}
		try
		{
			System.loadLibrary("turbodecode");
		}
		catch (UnsatisfiedLinkError e)
		{
		    Log.e(Global.szLog, "Unsatisfied Link Error: Failed to load library [turbodecode]!");
		}
	}
	
	public static native int TurboJpegInit(int maxBufferSize);
	
	public static native int TurboJpegDecode(
											ByteBuffer jpegBuffer,
											int jpegBufferSize,
											int	isJavaRGBSurface,
											int	isRGB565,
											byte[] dstBuffer,
											int	dstBufferSize
											);
	
	public static native int TurboJpegJPGToYUV(
			ByteBuffer jpegBuffer,
			int jpegBufferSize,
			int verticalAlign,
			int isTripleBuffer
			);
	
	public static native int TurboJpegYUVToRGB(
			byte[] dstBuffer,
			int RGBFmt
			);
	
	public static native int TurboJpegUnInit();
	
	public static class RGBFMT {
		/**
		 * The codes are consecutive from zero: RGB565 is 0, BGR565 is 1, RGBA is 2, BGRA is 3,
		 * ARGB is 4 and ABGR is 5.
		 */
		public static int RGB565 = 0;
		public static int BGR565 = RGB565+1;
		public static int RGBA = BGR565+1;
		public static int BGRA = RGBA+1;
		public static int ARGB = BGRA+1;
		public static int ABGR = ARGB+1;
	}

	public static class YUVFMT {
		/**
		 * The codes count up the same way: YV12 is 0, YV16 is 1, NV12 is 2 and NV21 is 3.
		 */
		public static int YV12 = 0;
		public static int YV16 = YV12+1;
		public static int NV12 = YV16+1;
		public static int NV21 = NV12+1;
	}
}
