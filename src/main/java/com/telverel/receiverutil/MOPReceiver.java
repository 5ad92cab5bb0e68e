/*
 * Connects a native mirroring library to an Android receiver: it exposes native methods for setup,
 * session control and input forwarding, and Java entry points for image blocks (IBs), audio and
 * session events. Each image block is decoded by DecodeJpg into a shared buffer in Global (colors
 * or bufferAndroidAPI), then copied by RenderJpg into Global.canvasBitmap at its left/top offset.
 * Both steps take the static fair lock mDrawLock, so a copy never overlaps a decode, and the last
 * block of a frame signals mDrawCond. Audio is a single AudioTrack: InitAudio creates it,
 * SendAudioBuf streams PCM into it, and UninitAudio releases it.
 */
package com.telverel.receiverutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.telverel.receiver.Global;
import com.telverel.receiver.MOPCallback;
import com.telverel.receiver.MOPPanel;
import com.telverel.receiver.R;
import com.telverel.receiver.Receiver;
import com.telverel.util.CommonUtilityJniWrapper;
import com.telverel.util.FFMpegUtilJniWrapper;
import com.telverel.util.Hi264JniWrapper;
import com.telverel.util.HiJpgJniWrapper;
import com.telverel.util.M3JNIWrapper;
import com.telverel.util.MstarJNIWrapper;
import com.telverel.util.TurboJpegDecodeJNIWrapper;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class MOPReceiver {

	/**
	 * Every event method checks this for null, so events that arrive before setMirrorOpCallback
	 * are dropped; onLogin then denies the Sender.
	 */
	public MOPCallback m_MOPCallback = null;
	/**
	 * DecodeJpg and RenderJpg dereference this without a null check, so setMirrorOpPanel must be
	 * called before the first image block arrives.
	 */
	public MOPPanel mMopPanel = null;

	public Context m_Context;

	/**
	 * Start times of the current 20-frame measuring windows for render FPS and decode FPS; each is
	 * reset when its counter reaches FRAME_NUMBER_TO_CALCULATE.
	 */
	private long lastDrawTick = System.currentTimeMillis();
	private long lastDrawTickForDecode = System.currentTimeMillis();
	/**
	 * Window size for FPS logging: FPS = 20 * 1000 / elapsed ms, so 20 frames in 800 ms logs 25.
	 */
	public static final int FRAME_NUMBER_TO_CALCULATE = 20;
	private int FrameCount = 0;
	private int FrameCountForDecode = 0;
	private Paint myPaint = new Paint();
	public AudioTrack mAudioTrack = null;
	/**
	 * Used only by the "Android SDK" JPEG path; rgbBm holds the last decoded bitmap until the next
	 * decode replaces it.
	 */
	BitmapFactory.Options opt = null;
	Bitmap rgbBm = null;
	// Result of the last H264 decode; RenderJpg skips rendering while it is negative
	int lastH264Result = 0;

	static {
		// Runs once when the class loads; a failed load is only logged, so any later native call
		// on this class throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("receiver");
		} catch (UnsatisfiedLinkError ule) {
			android.util.Log
					.e("ReceiverJniWrapper",
							"Unsatisfied Link Error: Failed to load library [receiver]!");
		}

		// The lock is created with fairness true, so waiting threads acquire it in arrival order
		// and a decoding thread cannot starve the renderer.
		mDrawLock = new ReentrantLock(true);
		mDrawCond = MOPReceiver.mDrawLock.newCondition();
	}

	public MOPReceiver(Context context) {
		m_Context = context;
	}

	public void setMirrorOpContext(Context context) {
		m_Context = context;
	}

	public void setMirrorOpCallback(MOPCallback _mopCallback) {
		m_MOPCallback = _mopCallback;
	}

	public void setMirrorOpPanel(MOPPanel panel) {
		mMopPanel = panel;
	}

	/**
	 * Forwards the new frame size and compression type to the callback and always returns 0, even
	 * when no callback is set.
	 */
	public int ChangeFrameBuf(int width, int height, int comType) {

		if (m_MOPCallback != null)
			m_MOPCallback
					.resetResolution(width, height, comType);

		return 0;
	}

	/**
	 * Pending zoom rate and relative position; -1 means nothing is pending. DecodeJpg applies them
	 * once, on the next projection size change, and then resets them to -1.
	 */
	float mTempX = -1;
	float mTempY = -1;
	float mTempSwitchRate = -1;
	public void setSwitchBitmapTempParameter(float switchRate, float relatedX,
			float relatedY) {
		mTempX = relatedX;
		mTempY = relatedY;
		mTempSwitchRate = switchRate;
	}
	// synchronized control the DrawBitmap action
	public static ReentrantLock mDrawLock;

	/**
	 * Condition of mDrawLock; signalled after the last block of a frame is rendered, after a
	 * standby reset, and by signalDrawLock.
	 */
	public static Condition mDrawCond;

	/**
	 * Takes mDrawLock before signalAll because a Condition may only be signalled while its lock is
	 * held; otherwise IllegalMonitorStateException is thrown.
	 */
	public synchronized void signalDrawLock() {
		android.util.Log.i(Global.szLog,
				"ReceiverJNIWrapper::signalDrawLock()");

		mDrawLock.lock();

		try {
			mDrawCond.signalAll();
		} finally {
			mDrawLock.unlock();
		}
	}

	// ////////////INVOKE PPAI START
	// /////////////////////Draw///////////////////////////////

	public int StopPlayImage() {
		// Setting STANDBY means the next DecodeJpg call switches to RENDERING and sleeps 50 ms
		// first; PausePlayImage sets RENDERING instead, so frames after a pause start without that
		// delay.
		Global.mState = Global.STATE_STANDBY;

		StopPlayImageAll();
		return 0;
	}

	public int PausePlayImage() {
		Global.mState = Global.STATE_RENDERING;
		StopPlayImageAll();
		return 0;
	}

	public static int Recv_Len;

	/**
	 * Masking with 0xff reads the byte as unsigned, so a signed value of -128 matches 128; any
	 * other value only logs and returns 0.
	 */
	public int ClearScreen(byte ucSplit) {
		android.util.Log.i(Global.szLog, "ReceiverJniWrapper:: ClearScreen()");

		// Clear the whole Screen when Terminal Service finished.
		if ((ucSplit & 0xff) == 128) {
			myPaint.setStyle(Paint.Style.FILL);
			myPaint.setColor(0xff000000);

			// The fill runs under mDrawLock so it cannot interleave with a RenderJpg copy into the
			// same canvas.
			mDrawLock.lock();
			try {
				if (Global.canvas != null) {
					Global.canvas.drawRect(0, 0, Global.announceWidth,
							Global.announceHeight, myPaint);

				}
			} finally {
				mDrawLock.unlock();
			}
		}
		android.util.Log.i(Global.szLog, "ReceiverJniWrapper:: clearscreen return");
		return 0;
	}

	/**
	 * Decodes one compressed image block from Global.jpgBuffer into the shared pixel buffer chosen
	 * by the compression type and decode method. Bounds are inclusive, and the result is picked up
	 * later by RenderJpg. It returns 1 only when the panel has no render thread on entry, and 0 in
	 * every other case, including decode errors that are logged.
	 */
	public int DecodeJpg(int nLeft, int nTop, int nRight, int nBottom, int ulCompLen,
			boolean bLastIbOfFrame, int nCompType) {

		android.util.Log.d(
				Global.szLog,
				String.format(
						"ReceiverJNIWrapper::DecodeJPG start: (%d, %d), (%d, %d) Len = %d ComType = %d",
						nLeft, nTop, nRight, nBottom, ulCompLen, nCompType));

		// Early exit before any state is changed; the renderThread test under the lock later
		// repeats this check.
		if (mMopPanel.renderThread == null) {
			android.util.Log.w(Global.szLog,
					"MOPReceiver::DecodeJpg renderThread is null");
			return 1;
		}

		if (Global.canvasBitmap == null)
			android.util.Log.e(Global.szLog, "canvas is null");

		// Counts whole frames for the decode FPS log; only the last block of a frame counts.
		if (bLastIbOfFrame)
			FrameCountForDecode++;

		// Get first IB of the frame to get projection width and height

		int SenderRequestWidth = nRight - nLeft + 1;

		// Inclusive bounds: nLeft 0 and nRight 1279 give a width of 1280.
		int SenderRequestHeight = nBottom - nTop + 1;

		// A block whose size differs from the stored projection size, or the first block after a
		// zero size, becomes the new projection size.
		if ((Global.ProjectionHeight == 0 || Global.ProjectionWidth == 0)
				|| ((Global.ProjectionWidth != SenderRequestWidth) || (Global.ProjectionHeight != SenderRequestHeight))) {
			Global.ProjectionWidth = SenderRequestWidth;
			Global.ProjectionHeight = SenderRequestHeight;

			android.util.Log.d(Global.szLog, "ReceiverJniWrapper get FirstIB w = "
					+ Global.ProjectionWidth + " h = "
					+ Global.ProjectionHeight);

			// Applies a pending zoom only at a size change, so the bitmap is rebuilt once for the
			// new dimensions.
			if (mTempSwitchRate >= 0)
			{
				mMopPanel.resetBitmap(mTempSwitchRate, mTempX, mTempY);
				mTempSwitchRate = -1;
				mTempX = -1;
				mTempY = -1;
			}

			// These two decode methods re-create the M3 decoder for every new size, uninitialising
			// it first so that only one instance holds jpgBuffer.
			if (Global.curJPGDecodeMethod.toLowerCase().contains("qvod") || Global.curJPGDecodeMethod.toLowerCase().contains("amlogic"))
			{
				M3JNIWrapper.M3unInit();
				M3JNIWrapper.M3Init(Global.jpgBuffer,
						Global.ProjectionWidth,
						Global.ProjectionHeight, 0);

			}
		}

		// The first block after standby switches the state to rendering and waits 50 ms; an
		// interrupt is logged and decoding continues.
		if (Global.mState == Global.STATE_STANDBY) {
			Global.mState = Global.STATE_RENDERING;

			try {
				TimeUnit.MILLISECONDS.sleep(50);
			} catch (InterruptedException e) {
				android.util.Log.e(Global.szLog, e.toString());
			}
		}

		// Puts the position back to 0 for each block; the "Android SDK" path reads with a relative
		// get that advances it.
		if (Global.jpgBuffer != null) {
			Global.jpgBuffer.rewind(); // Each jpg  will rewind
		}

		// Raises only the calling thread, and only once; later calls see the priority already set
		// and skip this.
		if (android.os.Process
				.getThreadPriority(android.os.Process.myTid()) != android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY
				&& mMopPanel.renderThread != null) {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
			android.util.Log
					.i(Global.szLog,
							"ReceiverJniWrapper:: DecodeJpg() Set thread priority to THREAD_PRIORITY_URGENT_DISPLAY");
		}

		// Held for the whole decode, so RenderJpg cannot copy colors or bufferAndroidAPI while
		// they are being written.
		mDrawLock.lock();

		try {
			if (mMopPanel.renderThread != null || Global.isKonkaTVReceiver == true)
			{
				int w = (nRight - nLeft + 1);
				int h = (nBottom - nTop + 1);

				// Required bytes = w * h * depth / 8, e.g. 1280 * 720 * 32 / 8 = 3,686,400. A
				// smaller buffer is only logged here, and decoding still proceeds.
				if (Global.colors.length < w * h * Global.screenColorDepth / 8) {
					android.util.Log.e(Global.szLog, "ReceiverJNIWrapper::DecodeJpg() BIG ERROR!! RGB Color buffer is smaller than frame data");
					android.util.Log.e(Global.szLog, "ReceiverJNIWrapper::DecodeJpg() IB " + w + "*" + h + " data = " + w * h * Global.screenColorDepth / 8
							+ " RGB buffer size = " + Global.colors.length);
				}
				if (w > 0 && h > 0) {

					// Decoder choice: LZO always uses DeodeLzo. JPEG is chosen by the text of
					// Global.curJPGDecodeMethod. H264 uses the hardware push paths when their
					// flags are set, and FFMpeg otherwise.
					if (nCompType == Global.CODEC_LZO)
					{
						DeodeLzo(Global.jpgBuffer, ulCompLen,
								(nRight - nLeft + 1), (nBottom - nTop + 1),
								Global.colors, Global.screenColorDepth);
					}
					else if (nCompType == Global.CODEC_JPEG)
					{
						// This match is case-sensitive, unlike the turbojpg and hisi tests below.
						// The last argument picks the output format: 0 for 16-bit screens, 1 for
						// anything else.
						if (Global.curJPGDecodeMethod.contains("FFMpeg"))
						{
							long start = System.currentTimeMillis();
							FFMpegUtilJniWrapper.DecodeJpeg(Global.jpgBuffer, ulCompLen,
									(nRight - nLeft + 1),
									(nBottom - nTop + 1), Global.colors, (Global.screenColorDepth == 16 ? 0 : 1));

							if (Global.isInternalReceiver)
								Log.w(Global.szLog, "FFMpeg decode time = " + (System.currentTimeMillis() - start));
						}
						else if (Global.curJPGDecodeMethod.contains("Android SDK"))
						{
							if (Global.isInternalReceiver)
								android.util.Log.i(Global.szLog, "Android API");
							// jpgBuffer -- > bitmap --- > colors
							try {

								long start = System.currentTimeMillis();
								// Copies exactly ulCompLen bytes, so Global.jpgTemp must hold at
								// least that many; a BufferUnderflowException or
								// IndexOutOfBoundsException is caught below.
								Global.jpgBuffer.get(Global.jpgTemp, 0, ulCompLen);
								if (Global.isInternalReceiver)
									Log.w(Global.szLog, "jpgBuffer.get time = " + (System.currentTimeMillis() - start));

								opt = new BitmapFactory.Options();
								opt.inDither = true;

								if (Global.screenColorDepth == 16)
								{
									opt.inPreferredConfig = Bitmap.Config.RGB_565;
								}
								else
								{
									opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
								}

								start = System.currentTimeMillis();

								rgbBm = BitmapFactory.decodeByteArray(Global.jpgTemp, 0, ulCompLen, opt);

								if (Global.isInternalReceiver)
									Log.d(Global.szLog, "AndroidAPI decode time = " + (System.currentTimeMillis() - start));
								start = System.currentTimeMillis();
								// If decodeByteArray returned null, this throws
								// NullPointerException, which the catch below logs.
								// bufferAndroidAPI must have room for all the decoded pixels.
								rgbBm.copyPixelsToBuffer(Global.bufferAndroidAPI);

								if (Global.isInternalReceiver)
									Log.d(Global.szLog, "rgbBm.copyPixelsToBuffer time = " + (System.currentTimeMillis() - start));

								// array() is passed as int[], so bufferAndroidAPI is backed by an
								// int array; the native call swaps channel order in place for the
								// bitmap's own width and height.
								BGRAtoRGBA(Global.bufferAndroidAPI.array(), rgbBm.getWidth(), rgbBm.getHeight());

								// Resets the buffer position so the next copyPixelsToBuffer writes
								// from the start again.
								Global.bufferAndroidAPI.rewind();

							}

							catch (final Exception e) {
								// Failures, including OutOfMemoryError, are logged and swallowed;
								// RenderJpg then copies whatever bufferAndroidAPI holds from
								// earlier.
								android.util.Log.e(Global.szLog, "Decode Jpeg::" + e.toString());

							} catch (OutOfMemoryError oom) {
								android.util.Log.e(Global.szLog, "Decode Jpeg::OutOfMemoryError" + oom.toString());
							}
							// bitmap --> colors

						}
						else if (Global.curJPGDecodeMethod.toLowerCase().equals("turbojpg(singlethread)"))
						{
							if (Global.isInternalReceiver)
								Log.i(Global.szLog, "TurboJpg");

							long start = System.currentTimeMillis();
							// 16-bit screens get BGR565 and deeper screens get RGBA, written into
							// Global.colors at w by h.
							int decodeOut = Global.screenColorDepth == 16 ? TurboJpegDecodeJNIWrapper.RGBFMT.BGR565 : TurboJpegDecodeJNIWrapper.RGBFMT.RGBA;

							TurboJpegDecodeJNIWrapper.TurboJpegDecode(Global.jpgBuffer, ulCompLen, w, h, Global.colors, decodeOut);

							if (Global.isInternalReceiver)
								Log.w(Global.szLog, "TurboJpg decode time = " + (System.currentTimeMillis() - start));

						}
						else if (Global.curJPGDecodeMethod.toLowerCase().contains("hisi"))
						{

							if (Global.isInternalReceiver)
								android.util.Log.i(Global.szLog, "hi Decoder");

							// Only the length and the output format (1 for 16-bit, 2 otherwise)
							// are passed; the decoder is not given jpgBuffer here.
							HiJpgJniWrapper.HiJpegDecode(ulCompLen, Global.screenColorDepth == 16 ? 1 : 2, Global.colors);

						}
						else
						{
							//M3 Decoder

							if (Global.isInternalReceiver)
								android.util.Log.i(Global.szLog, "M3 Decoder");

							// The default JPEG path decodes and renders inside M3. RenderJpg
							// returns early only for the two methods that also re-create M3 on a
							// size change.
							M3JNIWrapper.RecvLen = ulCompLen;
							M3JNIWrapper.M3DecodeAndRender(ulCompLen);
						}

					}
					else if (nCompType == Global.CODEC_H264)
					{

						if (Global.isInternalReceiver)
							android.util.Log.i(Global.szLog, "Decode::CODEC_H264");

						long start = System.currentTimeMillis();

						if (Global.isKonkaTVReceiver || Global.isMstar6a801Decoder)
						{
							// Hardware push paths hand the compressed bytes on without filling
							// colors; the Hi path writes its data through Hi264JniWrapper.
							MstarJNIWrapper.pushData(Global.jpgBuffer, ulCompLen);

							Log.i(Global.szLog, "Mstar H264 pushData TIME = " + (System.currentTimeMillis() - start));
						}
						else if (Global.isHiDecoder == true)
						{

							Hi264JniWrapper.RecvLen = ulCompLen;
							Hi264JniWrapper.HiWriteDataToHiplayer();

						}
						else
						{
							// Only this path updates lastH264Result. A negative result makes
							// RenderJpg skip every block until a later FFMpeg decode returns 0 or
							// more.
							lastH264Result = FFMpegUtilJniWrapper.DecodeH264(Global.jpgBuffer, ulCompLen, (nRight - nLeft + 1), (nBottom - nTop + 1),
									Global.colors, (Global.screenColorDepth == 16 ? 0 : 1));

							if (Global.isInternalReceiver)
								Log.i(Global.szLog, "H264 DECODE TIME = " + (System.currentTimeMillis() - start));
						}
					}
				}
			}
			else
			{
				android.util.Log.w(Global.szLog, "ReceiverJNIWrapper::DecodeJPG render thread is null");
				// Reached only when the render thread became null after the early check and the
				// receiver-type flag is false: the thread drops to background priority and sleeps
				// 5 s.
				if (android.os.Process
						.getThreadPriority(android.os.Process.myTid()) != android.os.Process.THREAD_PRIORITY_BACKGROUND) {
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				}
				// mDrawLock stays held during this sleep, so RenderJpg, ClearScreen and
				// DisplayStandbyScreen block until it ends.
				try {
					TimeUnit.MILLISECONDS.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} // try
		finally {
			mDrawLock.unlock();
		}

		// Decode FPS is logged only for the two M3-rebuilding methods, because those paths never
		// reach RenderJpg's render FPS log.
		if ((Global.curJPGDecodeMethod.toLowerCase().contains("amlogic") || Global.curJPGDecodeMethod.toLowerCase().contains("qvod"))
				&& FrameCountForDecode == FRAME_NUMBER_TO_CALCULATE) {

			// The long operand makes the division use long arithmetic: 20 * 1000 / 1000 ms elapsed
			// = 20 FPS.
			int FPS = (int) ((long) FRAME_NUMBER_TO_CALCULATE * 1000l / (System
					.currentTimeMillis() - lastDrawTickForDecode));

			lastDrawTickForDecode = System.currentTimeMillis();
			FrameCountForDecode = 0;
			android.util.Log.d(Global.szLog, "FPS:" + FPS);

		}

		return 0;

	}

	/**
	 * Copies the block decoded by DecodeJpg into Global.canvasBitmap at (nLeft, nTop) with size w
	 * by h, and wakes mDrawCond on the last block of a frame. It always returns 0; paths whose
	 * decoder renders by itself return before taking the lock.
	 */
	public int RenderJpg(int nLeft, int nTop, int nRight, int nBottom, int ulCompLen,
			boolean bLastIbOfFrame, int nCompType) {

		int w = (nRight - nLeft + 1);
		int h = (nBottom - nTop + 1);
		if (Global.canvasBitmap == null)
			android.util.Log.e(Global.szLog, "canvas is null");
		// With no render thread nothing is drawn, and FrameCount is not advanced either.
		if (mMopPanel.renderThread == null)
			return 0;
		// The Hi decoder renders H264 by itself
		if (nCompType == Global.CODEC_H264 && Global.isHiDecoder)
		{
			return 0;
		}

		if (Global.curJPGDecodeMethod.toLowerCase().contains("amlogic") ||
				Global.curJPGDecodeMethod.toLowerCase().contains("qvod") ||
				(Global.isKonkaTVReceiver && nCompType == Global.CODEC_H264))
		{
			return 0;
		}

		// Any earlier H264 error makes every block, of any type, return here until lastH264Result
		// is reset by a later FFMpeg decode.
		if (lastH264Result < 0)
			return 0;

		if (bLastIbOfFrame)
			FrameCount++;

		long now;

		// Same lock as DecodeJpg, so this copy reads colors only after the matching decode has
		// released it.
		mDrawLock.lock();

		try {

			try {

				// Stores the type of the block being drawn in Global.compType before the pixels
				// are copied.
				Global.compType = nCompType;
				if (w > 0 && h > 0) {
					now = System.currentTimeMillis();

					if (nCompType == Global.CODEC_LZO)
					{
						// LZO and H264 blocks come from Global.colors, written in DecodeJpg by
						// DeodeLzo and DecodeH264.
						CommonUtilityJniWrapper.SetPixels(Global.canvasBitmap,
								Global.colors, nLeft, nTop, w,
								h);
					}
					else if (nCompType == Global.CODEC_JPEG)
					{

						// These three methods decode into Global.colors, so this test must stay in
						// step with the JPEG branches in DecodeJpg.
						if (Global.curJPGDecodeMethod.contains("FFMpeg")
								|| Global.curJPGDecodeMethod.toLowerCase().contains("hisi")
								|| Global.curJPGDecodeMethod.toLowerCase().equals("turbojpg(singlethread)"))
							CommonUtilityJniWrapper.SetPixels(Global.canvasBitmap,
									Global.colors, nLeft, nTop, w,
									h);

						else
						{
							// Any other JPEG method, including the "Android SDK" path, is drawn
							// from bufferAndroidAPI.
							CommonUtilityJniWrapper.SetPixels(Global.canvasBitmap,
									Global.bufferAndroidAPI.array(), nLeft, nTop, w,
									h);
						}
					}
					else if (nCompType == Global.CODEC_H264)
					{
						CommonUtilityJniWrapper.SetPixels(Global.canvasBitmap,
								Global.colors, nLeft, nTop, w, h);
					}

					if (Global.isInternalReceiver)
						android.util.Log.w(Global.szLog,
								"ReceiverJniWrapper setPixels time = "
										+ (System.currentTimeMillis() - now));
				}

			} catch (Exception e) {
				// Copy failures are logged only; the frame-end signal below still fires and the
				// finally still releases the lock.
				android.util.Log.e(Global.szLog, "setBitmapPixels Error" + e);
			}

			// Signalled only after the last block of a frame, so a woken waiter sees a complete
			// frame in canvasBitmap.
			if (bLastIbOfFrame == true)
			{
				mDrawCond.signalAll();
			}

		} finally {
			mDrawLock.unlock();
		}

		// Render FPS is logged for the internal receiver flag and one other receiver-type flag.
		// FrameCount is reset only inside this branch.
		if ((Global.isInternalReceiver || Global.isASUSReceiver)
				&& FrameCount == FRAME_NUMBER_TO_CALCULATE) {

			int FPS = (int) ((long) FRAME_NUMBER_TO_CALCULATE * 1000l / (System
					.currentTimeMillis() - lastDrawTick));

			lastDrawTick = System.currentTimeMillis();
			FrameCount = 0;
			android.util.Log.d(Global.szLog, "FPS:" + FPS);

		}

		return 0;

	}

	/**
	 * Under mDrawLock it sets standby, resets the panel bitmap and signals mDrawCond, so no block
	 * is copied into the old bitmap during the reset.
	 */
	public void DisplayStandbyScreen() {

		android.util.Log.i(Global.szLog,
				"ReceiverJniWrapper::DisplayStandbyScreen() START");

		mDrawLock.lock();

		try {
			Global.mState = Global.STATE_STANDBY;

			mMopPanel.resetBitmap();
			mDrawCond.signalAll();
		} finally {
			mDrawLock.unlock();
		}
		android.util.Log.i(Global.szLog,
				"ReceiverJniWrapper::DisplayStandbyScreen() END");
	}

	/**
	 * Replaces any existing track: synchronized with UninitAudio, and re-entering the same monitor
	 * from UninitAudio is allowed. Errors are logged, mAudioTrack may then be null, and the method
	 * always returns 0.
	 */
	public synchronized int InitAudio(int nSamplesPerSec, int wChannels,
			int wBitsPerSample) {
		try {
			android.util.Log
					.d(Global.szLog,
							String.format(
									"ReceiverJniWrapper:: InitAudio() SamplePerSec:%d, nChannels:%d, nBitsPerSampel:%d",
									nSamplesPerSec, wChannels, wBitsPerSample));
			UninitAudio();

			// Only a value of 1 gives mono; 0, 2 or any other count gives stereo. Likewise only 8
			// bits gives 8-bit PCM, and every other depth gives 16-bit.
			int channelsConfiguration = wChannels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO
					: AudioFormat.CHANNEL_CONFIGURATION_STEREO;

			int audioEncoding = wBitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT
					: AudioFormat.ENCODING_PCM_16BIT;

			int bufSize = AudioTrack.getMinBufferSize(nSamplesPerSec,
					channelsConfiguration, audioEncoding);

			android.util.Log.v(Global.szLog,
					"ReceiverJniWrapper:: InitAudio() call construct");

			mAudioTrack = new AudioTrack(
					AudioManager.STREAM_MUSIC,
					nSamplesPerSec,
					channelsConfiguration,
					audioEncoding,
					bufSize, AudioTrack.MODE_STREAM);
			mAudioTrack.play();

			// The track is started and then paused at once when the mute preference is set, so
			// audio stays silent until AudioPlay or AudioResume.
			if (Global.mySharePreference != null &&
					Global.mySharePreference.getBoolean(Global.ReceiverContext.getString(R.string.PREF_MUTE), false))
				mAudioTrack.pause();

		} catch (Exception e) {
			e.printStackTrace();
			android.util.Log.w(Global.szLog, "ReceiverJniWrapper::InitAudio " + e);
		}

		return 0;
	}

	/**
	 * Returns the AudioTrack.write result (bytes written or a negative error code), or 0 when no
	 * track exists; it is not synchronized with InitAudio or UninitAudio.
	 */
	public int SendAudioBuf(byte[] byteBuf, int nLen) {
		int written = 0;
		if (mAudioTrack != null) {
			written = mAudioTrack.write(byteBuf, 0, nLen);
		}
		return written;
	}

	/**
	 * Stops and releases the track and clears the field, so later Send and Play calls become
	 * no-ops until the next InitAudio.
	 */
	public synchronized int UninitAudio() {
		android.util.Log.d(Global.szLog, "ReceiverJniWrapper:: UninitAudio()");
		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;

		}
		return 0;
	}

	public int AudioPlay() {
		android.util.Log.d("audio", "ReceiverJniWrapper:: AudioPlay()");

		if (mAudioTrack != null)
			mAudioTrack.play();
		return 0;
	}

	/*******************************************************************************
	 * Function: AudioPause
	 * 
	 * Description: Pause the audio playback
	 * 
	 * Parameters: null
	 * 
	 * Return: 0
	 *******************************************************************************/
	public int AudioPause() {
		if (mAudioTrack != null)
			mAudioTrack.pause();
		return 0;
	}

	/*******************************************************************************
	 * Function: AudioResume
	 * 
	 * Description: Resume the audio playback
	 * 
	 * Parameters: null
	 * 
	 * Return: 0
	 *******************************************************************************/
	public int AudioResume() {
		if (mAudioTrack != null)
			mAudioTrack.play();
		return 0;
	}
	// ////////////INVOKE PPAI END
	// /////////////////////Draw///////////////////////////////

	// ////////////INVOKE PPAI START /////////////////////MIRROR///////////////

	class receiveComm {
		/**
		 * Message layout: a 2-byte command, then a 4-byte length, both big-endian as ByteBuffer
		 * reads them by default, then that many value bytes. Example: 00 01 00 00 00 01 01 gives
		 * command 1, length 1 and value {1}.
		 */
		receiveComm(byte[] b) {
			try {
				b_comm[0] = b[0];
				b_comm[1] = b[1];
				ByteBuffer bm = ByteBuffer.wrap(b_comm);
				command = bm.getShort();
				b_length[0] = b[2];
				b_length[1] = b[3];
				b_length[2] = b[4];
				b_length[3] = b[5];
				bm = ByteBuffer.wrap(b_length);
				length = bm.getInt();
				// Rejects a length that is negative or larger than the bytes after the 6-byte
				// header; b_value then stays null while length keeps the bad value.
				if (length < 0 || length > b.length - 6) {
					android.util.Log.e(Global.szLog, "receiveComm :: invalid length " + length);
					return;
				}
				// Input shorter than 6 bytes, or null, throws before this point; the catch logs
				// it, and the fields keep their defaults or the values read so far.
				b_value = new byte[length];
				System.arraycopy(b, 6, b_value, 0, length);
			} catch (Exception e) {
				android.util.Log.e(Global.szLog, "receiveComm :: " + e);
			}

		}

		int getLength() {
			return length;
		}

		byte[] getValue() {
			return b_value;
		}

		short getCommand() {
			return command;

		}

		byte[] b_comm = new byte[2];
		byte[] b_length = new byte[4];
		byte[] b_value = null;
		int length = 0;
		short command = 0;

		int bytesToInt(byte[] b) {
			int value = 0;
			for (int i = 0; i < 2; i++) {
				int itmp = (b[i] < 0) ? (b[i] + 256) : b[i];
				int offset = itmp << (i * 8);
				System.out.println(offset);
				value = value + offset;

			}
			return value;
		}
	}

	/**
	 * <p>
	 * This function is invoked when received forward message from sender.
	 * 
	 * @param nSenderKey
	 *            : Sender's primary key.
	 * @param nRecipientID
	 *            : Forward message receiver ID
	 * @param nSize
	 *            : Message Size	
	 * @param sMsg
	 *            : Message sent by Sender.
	 * 
	 */
	public void OnForwardMessage(int nSenderKey, int nRecipientID, int nSize,
			byte[] sMsg) {

		android.util.Log.i(Global.szLog, "OnForwardMessage senderKey = "
				+ nSenderKey + " nRecipientID = " + nRecipientID + " nSize = "
				+ nSize + " sSendMessage = " + sMsg);

		// Only messages for recipient 0 are parsed; all others are logged and ignored.
		if (nRecipientID == 0)
		{

			receiveComm rc = new receiveComm(sMsg);
			short command = rc.getCommand();
			byte[] value = rc.getValue();

			// Command 1 switches the keyboard: value 0 hides it, 1 shows it, and other values do
			// nothing. m_Context must be a Receiver, or the cast throws ClassCastException.
			if (command == 1) // keyboard switch
			{

				if (value != null && value.length > 0) {
					android.util.Log.i(Global.szLog, "value = " + value[0]);
					if (value[0] == 0)
					{
						((Receiver) m_Context).hideKeyboard();
					}
					if (value[0] == 1)
					{
						((Receiver) m_Context).showKeyboard();
					}
				} else {
					android.util.Log.w(Global.szLog, "value is null");
				}
			}

		}
	}

	/*******************************************************************************************************************
	 * Function: onLzoDecodeDone
	 * 
	 * Description: Logs the length of a decoded LZO buffer.
	 * 
	 * Parameters:
	 * 
	 * byte[] buf: The decoded data
	 * 
	 * int len: The length of the decoded data
	 * 
	 * Return: null
	 *******************************************************************************************************************/
	
	public void onLzoDecodeDone(byte[] buf, int len) {

		android.util.Log
				.i(Global.szLog, "onLzoDecodeDone length = " + len);

	}

	/**
	 * <p>
	 * This callback method will be invoked when play image is starting.
	 * 
	 * <p>
	 * 
	 * @param osType
	 *            : The Sender's OS type
	 * 
	 * @param appType
	 *            : The Sender's application type
	 */
	public void onStartPlayImage(int osType, int appType,
			int _inputType, int nPrimaryKey) {
		// Passes the event to the callback only when one is set; otherwise it is dropped without
		// notice.
		if (m_MOPCallback != null) {
			m_MOPCallback.onStartPlayImage(osType, appType,
					_inputType, nPrimaryKey);
		}
	}

	/**
	 * <p>
	 * This callback method will be invoked when play image is stopped.
	 * 
	 * @param nPrimaryKey
	 *            : Sender's primary key.
	 *            </p>
	 */
	public void onStopPlayImage(int nPrimaryKey) {
		if (m_MOPCallback != null) {
			m_MOPCallback.onStopPlayImage(nPrimaryKey);
		}
	}

	/**
	 * <p>
	 * This callback method will be invoked when the Receiver is ready.
	 * 
	 */
	public void onReceiverReady() {
		if (m_MOPCallback != null) {
			m_MOPCallback.onReceiverReady();
		}
	}

	/**
	 * <p>
	 * This callback method will be invoked when Initialize Receiver failed.
	 * 
	 */
	public void onReceiverInitFail() {
		if (m_MOPCallback != null) {
			m_MOPCallback.onReceiverInitFail();
		}
	}

	/**
	 * <p>
	 * This callback method is invoked while Sender is login, so the user could
	 * decide to allow or disallow the Sender connection. TRUE = allow
	 * Sender, FALSE = deny Sender.
	 * <p>
	 * 
	 * @return Allow or Reject user login
	 */
	public boolean onLogin(int inputType, int osType, int appType,
			int nPrimaryKey, int Sender_SDK) {
		if (m_MOPCallback != null) {
			return m_MOPCallback.onLogin(inputType, osType,
					appType, nPrimaryKey, Sender_SDK);
		}
		// With no callback set, every Sender login is rejected.
		return false;
	}

	/**
	 * <p>
	 * This callback method is invoked while Sender is logout.
	 * </p>
	 * 
	 * @param nPrimaryKey
	 *            : Sender's primary key.
	 */
	public void onLogout(int nPrimaryKey) {
		if (m_MOPCallback != null) {
			m_MOPCallback.onLogout(nPrimaryKey);
		}
	}

	// ////////////INVOKE JNI API START /////////////////////MIRROR///////////

	/**
	 * <p>
	 * Initializes the MirrorPlayerJR module for display image, before
	 * StartPlayImage get called.
	 * <p>
	 * 
	 * @return Return value 0 is success
	 *         </p>
	 * 
	 */
	public native int Init(int _ScreenWidth, int _Screenheight,
			String _ImageDirectory, char UseBlackStart, char SetStringInput,
			char InputMethod, char PauseAndroidAudio, boolean ServiceMode, String DecodeMethod);

	public native int TestByteBuffer(ByteBuffer buffer);

	/**
	 * <p>
	 * Uninitializes the MirrorPlayerJR module.
	 * <p>
	 * 
	 * @return Return value 0 is success
	 *         </p>
	 * 
	 */
	public native int Release();

	/**
	 * <p>
	 * This function will disconnect Senders immediately and stop the showing of
	 * the received Jpg from Sender.
	 * <p>
	 */
	public native int ForceSenderLogoutAll();

	/**
	 * <p>
	 * Forwards a message to a Sender.
	 * <p>
	 */
	public native int ForwardMessage(int nSenderKey, int nRecipientID, byte[] sMsg, String sExtra);

	/**
	 * <p>
	 * Sets whether the PlayImage function is overridden.
	 * <p>
	 */
	public native int SetPlayImageOverride(boolean override);

	/**
	 * <p>
	 * Returns the current using Primary key
	 * <p>
	 */
	public native int GetCurPrimaryKey();

	/**
	 * <p>
	 * Notify that the screen area changed.
	 * <p>
	 * 
	 * @param W
	 *            : Screen Width
	 * @param H
	 *            : Screen Height
	 */
	public native int SetScreenSize(int W, int H);

	/**
	 * <p>
	 * Return the current projection size.
	 * <p>
	 */

	public native int GetProjectionSize(int[] Width, int[] Height);

	/**
	 * <p>
	 * Return the annouce frame the current maximal width.
	 * <p>
	 */

	public native int GetAnnounceWidth();

	/**
	 * <p>
	 * Return the annouce frame the current maximal Height.
	 * <p>
	 */

	public native int GetAnnounceHeight();

	/**
	 * <p>
	 * Hands the direct buffer for received image data to the module.
	 * <p>
	 */

	public native int InitJpgDirectBuffer(ByteBuffer buf);

	/**
	 * <p>
	 * Return whether someone is playing image
	 * <p>
	 */
	public native int IsAnyonePlayImage();

	/**
	 * <p>
	 * Connects to a Sender by IP and starts play image.
	 * </p>
	 */
	public native int ConnectSenderAndStartPlayImageByIP(String ByteBuf);
	
	/**
	 * <p>
	 * Connects to a Sender by IP.
	 * </p>
	 */
	public native int ConnectSenderByIP(String ByteBuf);

	
	public native int SetMaxFPS(int fps);
	/**
	 * <p>
	 * Returns the maximal frames per second.
	 * <p>
	 */
	public native int GetMaxFPS();

	/**
	 * <p>
	 * Sets the keep alive timeout in seconds.
	 * <p>
	 */
	public native int SetAliveTimeout(int SecondsForTimeOut);

	/**
	 * <p>
	 * Starts play image.
	 * <p>
	 */
	public native int StartPlayImage();

	public native int BringSidebar(int x);

	/**
	 * <p>
	 * Starts play image for the given primary key.
	 * <p>
	 */

	public native int StartPlayImage(int nPrimaryKey, byte btType);

	/**
	 * Shared by StopPlayImage and PausePlayImage, which set Global.mState before calling it.
	 */
	private native int StopPlayImageAll();

	/**
	 * <p>
	 * Stops play image for the given primary key.
	 * <p>
	 */
	private native int StopPlayImage(int nPrimaryKey);

	/**
	 * <p>
	 * Key down event.
	 * <p>
	 * 
	 * @param keycode
	 *            : Using the java canned keyCode to send.
	 */
	public native int KeyboardDown(short keycode);

	/**
	 * <p>
	 * Key up event.
	 * <p>
	 * 
	 * @param keycode
	 *            : Using the java canned keyCode to send.
	 */
	public native int KeyboardUp(short keycode);

	/**
	 * <p>
	 * Sends string input.
	 * <p>
	 */
	public native int SendStringInput(byte[] itemIndex, String buffer);

	/**
	 * <p>
	 * Sends a Mouse Move.
	 * <p>
	 */
	public native int MouseMove(float x, float y, boolean leftclick, boolean rightclick);

	/**
	 * <p>
	 * Simulate the behavior of LeftButtonPressBegin
	 * <p>
	 */
	public native int LeftButtonPressBegan();

	/**
	 * <p>
	 * Simulate the behavior of LeftButtonPressEnd
	 * <p>
	 */
	public native int TouchEnd();

	/**
	 * <p>
	 * Simulate the behavior of RightButtonPressBegan
	 * <p>
	 */
	public native int RightButtonPressBegan();

	/**
	 * <p>
	 * Simulate the behavior of WheelUpBegin
	 * <p>
	 */
	public native int WheelUpBegan();

	/**
	 * <p>
	 * Simulate the behavior of WheelDownBegin
	 * <p>
	 */
	public native int WheelDownBegan();

	/**
	 * <p>
	 * Asks the Sender to refresh the screen.
	 * <p>
	 */
	public native int SenderRefreshScreen();

	/**
	 * <p>
	 * Tell Sender the name of current device
	 * <p>
	 */
	public native int setName(String SDByteBuf);

	/**
	 * <p>
	 * Sets whether the IB image should be full screen or not.
	 * <p>
	 */
	public native int SetJPGFullScreen(boolean FullScreenMode);

	/**
	 * <p>
	 * Tells whether H264 is supported
	 * <p>
	 */
	public native int SetSupport264(boolean bSupport);

	/**
	 * <p>
	 * Tells whether H264 is preferred
	 * <p>
	 */
	public native int SetPrefer264(boolean bPrefer);

	/**
	 * <p>
	 * Tell Sender whether this Receiver supports Android device
	 * <p>
	 */
	public native int setSupportAndroid(char SDtype);

	/**
	 * <p>
	 * Tell Sender whether this Receiver supports iOS device
	 * <p>
	 */
	public native int setSupportIOS(char SDtype);

	/**
	 * <p>
	 * Tell Sender whether this Receiver supports Windows device
	 * <p>
	 */
	public native int setSupportWindows(char SDtype);

	/**
	 * <p>
	 * Tell Sender whether this Receiver supports BlackBerry device
	 * <p>
	 */
	public native int setSupportBlackBerry(char SDtype);

	/**
	 * <p>
	 * Tell Sender whether input injection is enabled
	 * </p>
	 */
	public native int SetInputInjection(boolean use);

	/**
	 * <p>
	 * Send touchevent message
	 * <p>
	 */
	public native int SendTouchEvent(char primaryKey, short actionType, short touchaddr, char touchBufs);

	/**
	 * DecodeJpg calls this for LZO blocks with the rgb output array Global.colors and the screen
	 * color depth; RenderJpg then copies that array into the bitmap.
	 */
	public native int DeodeLzo(ByteBuffer buffer, int nLen, int width, int height, byte[] rgb_array, int ScreenColorDepth);
	
	/**
	 * Applied in place to the pixels from the "Android SDK" JPEG decode before RenderJpg copies
	 * them into the canvas.
	 */
	public native int BGRAtoRGBA(int[] pixels, int w ,int h);

}
