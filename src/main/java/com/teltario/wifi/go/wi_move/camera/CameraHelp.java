/*
 * Wraps the legacy android.hardware.Camera and MediaRecorder APIs to take one JPEG still, or
 * record one video, to a file path the caller supplies, with the preview shown on the SurfaceView
 * passed in. A single status field (standby, taking picture, recording) gates TakePicture and
 * StartRecord; either returns CAMERA_ERR_NOT_STANDBY unless the status is standby. A still is
 * taken at once, or after autofocus: a TimerControl calls Trigger on each tick until focus
 * succeeds or the wait times out. jpegCallback writes the file, closes the camera and reports
 * through CameraListener. A video goes through OpenRecorder, which configures and unlocks the
 * camera, gives it to MediaRecorder and prepares, and then start; StopRecord and CloseRecorder
 * release the recorder, relock the camera and close it.
 */
package com.teltario.wifi.go.wi_move.camera;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import com.teltario.sbinlibs.timer.TimerControl;
import com.teltario.wifi.go.main.globalVariable.globalVariable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraHelp implements
		TimerControl.TriggerListener, MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
	/**
	 * Error codes returned by TakePicture and StartRecord. CAMERA_ERR_NONE means the request was
	 * accepted, not that the picture or recording has finished.
	 */
	public static final int CAMERA_ERR_NONE = 0;
	public static final int CAMERA_ERR_NOT_STANDBY = 1;
	public static final int CAMERA_ERR_OPEN_CAMERA = 65537;
	public static final int CAMERA_ERR_OPEN_RECORDER = 131074;
	public static final int CAMERA_ERR_SAVE_PICTURE = 65538;
	public static final int CAMERA_ERR_START_RECORDER = 131075;
	/**
	 * Values of iStatus. A new picture or recording can begin only from STANDBY.
	 */
	public static final int CAMERA_STAT_STANDBY = 0;
	public static final int CAMERA_STAT_TAKING_PIC = 1;
	public static final int CAMERA_STAT_RECORDING = 2;
	/**
	 * iType values passed to CameraListener.OnCameraNotify. With SUCCESS the path argument holds
	 * the saved file; with FAILED it is an empty string.
	 */
	public static final int CAMERA_TAKE_PICTURE_SUCCESS = 1;
	public static final int CAMERA_TAKE_PICTURE_FAILED = 2;

	private CameraListener m_CameraListener = null;
	/**
	 * Shared by the picture and recording paths. jpegCallback, the failure branches of TakePicture
	 * and Trigger, StopRecord and Destroy set it back to STANDBY.
	 */
	private int iStatus = CAMERA_STAT_STANDBY;
	private Camera m_Camera = null;
	/**
	 * Remembered by TakePicture because jpegCallback runs later and needs to know where to write.
	 */
	private String strPicFile = "";
	private TimerControl m_AutoFocusTimer = null;
	/**
	 * Trigger type handed to the autofocus timer through SetTriggerType. Trigger receives the type
	 * and value but does not check them.
	 */
	private int iIDAutoFocusTmr = 117;
	/**
	 * Milliseconds counted since autofocus started. TakePicture resets it to 0 for each picture,
	 * and Trigger compares it against 5000.
	 */
	private int iTmrAutoFocus = 0;
	private int iTmrAutoFocusInterval = 500;
	/**
	 * Written by AutoFocusCallBackImpl and read by Trigger on each tick. TakePicture resets it to
	 * false for each picture.
	 */
	private boolean bIsAutoFocused = false;
	private boolean bIsAutoFocusStarted = false;
	/**
	 * Non-null only between OpenRecorder and CloseRecorder. While it is set, the camera is
	 * unlocked and handed to the recorder.
	 */
	private MediaRecorder m_Recorder = null;
	private SurfaceView svPreview = null;

	/**
	 * Only stores the focus result; Trigger takes the picture on a later tick. A failed focus
	 * stores false, so Trigger waits for the 5000 ms timeout and shoots anyway.
	 */
	private class AutoFocusCallBackImpl implements Camera.AutoFocusCallback {
		public void onAutoFocus(boolean success, Camera camera) {
			Log.d(globalVariable.getInstance().GetLogTag(), "[CameraHelp.java] Auto Focus:" + success);
			bIsAutoFocused = success;
		}
	}

	/**
	 * Implemented by the owner to learn the outcome of an asynchronous picture. jpegCallback or
	 * Trigger call it with CAMERA_TAKE_PICTURE_SUCCESS or CAMERA_TAKE_PICTURE_FAILED.
	 */
	public interface CameraListener {
		void OnCameraNotify(int iType, int iValue, String strPath);
	}

	/**
	 * The holder of this SurfaceView is the preview target for both pictures and recordings. The
	 * camera itself is opened only when first needed.
	 */
	public CameraHelp(SurfaceView svPreviewIn) {
		iStatus = CAMERA_STAT_STANDBY;
		svPreview = svPreviewIn;
	}

	public void setCameraListener(CameraListener l) {
		m_CameraListener = l;
	}
	
	/**
	 * The focus timer is stopped first so that Trigger cannot call takePicture after CloseCamera
	 * has released m_Camera and set it to null.
	 */
	public void Destroy()
	{
		if (m_AutoFocusTimer != null)
			m_AutoFocusTimer.StopTimer();
		CloseCamera();
		CloseRecorder();
		iStatus = CAMERA_STAT_STANDBY;
	}

	/**
	 * Reuses m_Camera if it is already open; otherwise it opens the first back-facing camera, or
	 * the only camera when there is one. It then sets JPEG output and, when asked, auto focus
	 * mode. It returns false only when something throws. It can return true with m_Camera still
	 * null when no camera matched, which is why callers also test m_Camera.
	 */
	private boolean OpenCamera(boolean bIsAutoFocus) {
		boolean bReturn = true;
		try {
			if (m_Camera == null) {
				int iNumberOfCameras = Camera.getNumberOfCameras();
				CameraInfo cameraInfo = new CameraInfo();
				for (int i = 0; i < iNumberOfCameras; i++) {
					Camera.getCameraInfo(i, cameraInfo);
					// On a device with two or more cameras, none of them facing back, no camera is
					// opened.
					if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK
							|| iNumberOfCameras == 1) {
						m_Camera = Camera.open(i);
						break;
					}
				}
			}
			if (m_Camera != null) {
				Camera.Parameters m_CameraParam = m_Camera.getParameters();
				m_CameraParam.setPictureFormat(PixelFormat.JPEG);
				if (bIsAutoFocus) {
					m_CameraParam.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
				m_Camera.setParameters(m_CameraParam);
			}
		} catch (Exception e) {
			bReturn = false;
		}
		return bReturn;
	}

	/**
	 * Setting the field to null makes the next OpenCamera open the device again rather than reuse
	 * a released object.
	 */
	private void CloseCamera() {
		if (m_Camera != null) {
			m_Camera.stopPreview();
			m_Camera.release();
			m_Camera = null;
		}
	}

	// Takes the picture once focus succeeded or after 5 seconds of waiting
	public void Trigger(int iType, int iValue) {
		// Called once per timer tick, every iTmrAutoFocusInterval ms (500). Ten ticks without a
		// successful focus reach 10 x 500 = 5000 ms, and the picture is taken anyway.
		iTmrAutoFocus += iTmrAutoFocusInterval;
		boolean bIsAutoFocusTimeout = false;
		if (iTmrAutoFocus >= 5000) {
			bIsAutoFocusTimeout = true;
		}
		if (bIsAutoFocused || bIsAutoFocusTimeout) {
			// The timer is stopped before takePicture so that later ticks do not request a second
			// capture while this one is in progress.
			m_AutoFocusTimer.StopTimer();
			try {
				m_Camera.takePicture(shutterCallback, rawCallback, jpegCallback);
			} catch (Exception e) {
				// This failure path has to restore STANDBY itself, because jpegCallback, which
				// normally does so, will not run.
				iStatus = CAMERA_STAT_STANDBY;
				if (m_CameraListener != null)
					m_CameraListener.OnCameraNotify(CAMERA_TAKE_PICTURE_FAILED,
							0, "");
			}
		}
	}

	/**
	 * Returns as soon as the capture is requested, and the result arrives later through
	 * CameraListener. For example, TakePicture(path, true) returns CAMERA_ERR_NONE at once, and
	 * the listener hears back within about 5 s, the focus timeout.
	 */
	public int TakePicture(String strFile, boolean bIsAutoFocus) {
		int iReturnValue = CAMERA_ERR_NONE;
		if (iStatus == CAMERA_STAT_STANDBY) {
			// Set before opening the camera, so a second call made while this one is in progress
			// gets CAMERA_ERR_NOT_STANDBY. Every failure path below restores STANDBY. On success,
			// jpegCallback restores it.
			iStatus = CAMERA_STAT_TAKING_PIC;
			boolean bReturn = OpenCamera(bIsAutoFocus);
			if (bReturn && m_Camera != null) {
				strPicFile = strFile;
				try {
					// The Camera API needs a running preview before autoFocus or takePicture.
					m_Camera.setPreviewDisplay(svPreview.getHolder());
					m_Camera.startPreview();
					if (bIsAutoFocus) {
						// Only the focus result is recorded; the timer started below decides when
						// to shoot.
						m_Camera.autoFocus(new AutoFocusCallBackImpl());
						iTmrAutoFocus = 0;
						bIsAutoFocused = false;
						bIsAutoFocusStarted = true;
						m_AutoFocusTimer = new TimerControl();
						m_AutoFocusTimer.SetTriggerType(iIDAutoFocusTmr);
						m_AutoFocusTimer.setTriggerListener(this);
						// The first delay and the period both use iTmrAutoFocusInterval.
						m_AutoFocusTimer.SetFirstDelaySec(iTmrAutoFocusInterval);
						m_AutoFocusTimer.SetTimerPeriod(iTmrAutoFocusInterval);
						m_AutoFocusTimer.StartTimer();
					} else {
						m_Camera.takePicture(shutterCallback, rawCallback,
								jpegCallback);
					}
				} catch (Exception e) {
					// Exceptions from setting the preview display, starting the preview or
					// requesting focus are all reported as CAMERA_ERR_OPEN_CAMERA.
					iReturnValue = CAMERA_ERR_OPEN_CAMERA;
					iStatus = CAMERA_STAT_STANDBY;
				}
			} else {
				iReturnValue = CAMERA_ERR_OPEN_CAMERA;
				iStatus = CAMERA_STAT_STANDBY;
			}
		} else {
			iReturnValue = CAMERA_ERR_NOT_STANDBY;
		}
		return iReturnValue;
	}

	/**
	 * Called by the camera after capture with the JPEG bytes. It saves them to strPicFile, closes
	 * the camera and reports the path. The status returns to STANDBY after either outcome, so the
	 * next TakePicture is accepted.
	 */
	private PictureCallback jpegCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				File filePic = new File(strPicFile);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(filePic));
				try {
					bos.write(data);
					bos.flush();
				} finally {
					// Closing the stream in finally still happens when write or flush throws; the
					// exception then reaches the outer catch, and the listener is told the picture
					// failed.
					bos.close();
				}
				CloseCamera();
				if (m_CameraListener != null)
					m_CameraListener.OnCameraNotify(CAMERA_TAKE_PICTURE_SUCCESS,
							0, filePic.getPath());
			} catch (Exception e) {
				e.printStackTrace();
				if (m_CameraListener != null)
					m_CameraListener.OnCameraNotify(CAMERA_TAKE_PICTURE_FAILED,
							0, "");
			}
			iStatus = CAMERA_STAT_STANDBY;
		}
	};

	private ShutterCallback shutterCallback = new ShutterCallback() {
		public void onShutter() {
		}
	};

	/**
	 * The raw data is ignored; only jpegCallback saves a file.
	 */
	private PictureCallback rawCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	/**
	 * Logs every profile field to logcat and to the app log. It accepts the profile only if its
	 * quality is HIGH or LOW and its duration, bit rates, frame rate, frame size, sample rate and
	 * channel count are all positive. For example, a profile whose videoFrameWidth is 0 is
	 * rejected.
	 */
	private boolean checkProfile(CamcorderProfile profile) {
		Log.d(globalVariable.getInstance().GetLogTag(),
				String.format("[CameraHelp.java] profile: duration=%d, quality=%d, fileFormat=%d, "
						+ "videoCodec=%d, videoBitRate=%d, videoFrameRate=%d, videoFrameWidth=%d, videoFrameHeight=%d, "
						+ "audioCodec=%d, audioBitRate=%d, audioSampleRate=%d, audioChannels=%d",
						profile.duration, profile.quality, profile.fileFormat,
						profile.videoCodec, profile.videoBitRate,
						profile.videoFrameRate, profile.videoFrameWidth,
						profile.videoFrameHeight, profile.audioCodec,
						profile.audioBitRate, profile.audioSampleRate,
						profile.audioChannels));
		globalVariable.getInstance().WriteLog(
				String.format("profile: duration=%d, quality=%d, fileFormat=%d, "
						+ "videoCodec=%d, videoBitRate=%d, videoFrameRate=%d, videoFrameWidth=%d, videoFrameHeight=%d, "
						+ "audioCodec=%d, audioBitRate=%d, audioSampleRate=%d, audioChannels=%d",
						profile.duration, profile.quality, profile.fileFormat,
						profile.videoCodec, profile.videoBitRate,
						profile.videoFrameRate, profile.videoFrameWidth,
						profile.videoFrameHeight, profile.audioCodec,
						profile.audioBitRate, profile.audioSampleRate,
						profile.audioChannels));
		return (profile.duration > 0
				&& (profile.quality == CamcorderProfile.QUALITY_HIGH || profile.quality == CamcorderProfile.QUALITY_LOW)
				&& profile.videoBitRate > 0 && profile.videoFrameRate > 0
				&& profile.videoFrameWidth > 0 && profile.videoFrameHeight > 0
				&& profile.audioBitRate > 0 && profile.audioSampleRate > 0 && profile.audioChannels > 0);
	}

	/**
	 * MediaRecorder needs its calls in this order: camera and sources, then output format, then
	 * encoders and sizes, then output file and preview surface, then prepare; a different order
	 * throws IllegalStateException. It leaves iStatus unchanged on success, and StartRecord sets
	 * RECORDING.
	 */
	public boolean OpenRecorder(String strFile, boolean bIsAutoFocus) {
		globalVariable.getInstance().WriteLog(
				"[Record] Open Recorder File :" + strFile);
		globalVariable.getInstance().WriteLog(
				"[Record] Open Recorder Is Auto Focus " + bIsAutoFocus);
		boolean bReturn = OpenCamera(bIsAutoFocus);
		if (bReturn && m_Camera != null) {
			if (m_Recorder != null) {
				CloseRecorder();
			}
			m_Recorder = new MediaRecorder();
			CamcorderProfile profile = null;
			int iNumberOfCameras = Camera.getNumberOfCameras();
			globalVariable.getInstance().WriteLog(
					"[Record] Num of Camera :" + iNumberOfCameras);
			CameraInfo cameraInfo = new CameraInfo();
			for (int i = 0; i < iNumberOfCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK
						|| iNumberOfCameras == 1) {
					// One named model gets the low-quality profile and every other model the
					// high-quality one.
					if (Build.MODEL.equals("MI-ONE Plus")) {
						profile = CamcorderProfile
								.get(i,
										CamcorderProfile.QUALITY_LOW);
					} else {
						profile = CamcorderProfile
								.get(i,
										CamcorderProfile.QUALITY_HIGH);
					}
					boolean bProfileOK = checkProfile(profile);
					if (bProfileOK == true) {
						Camera.Parameters m_CameraParam = m_Camera
								.getParameters();
						// Reused from here on to mean that the profile's video size is among the
						// supported preview sizes.
						bProfileOK = false;
						m_CameraParam
								.setPictureFormat(PixelFormat.JPEG);
						m_CameraParam.set("cam_mode", 1);
						// Use the profile's video size as preview size if the camera supports it
						List<Camera.Size> listPreviewSize = m_CameraParam
								.getSupportedPreviewSizes();
						for (int iPrev = 0; iPrev < listPreviewSize
								.size(); iPrev++) {
							Camera.Size szPreviewSize = listPreviewSize
									.get(iPrev);
							// Example: a 1280x720 profile needs an entry of exactly 1280x720 in
							// the supported list. Otherwise the preview size is left as it was and
							// only a log line is written.
							if (szPreviewSize.width == profile.videoFrameWidth
									&& szPreviewSize.height == profile.videoFrameHeight) {
								bProfileOK = true;
								m_CameraParam.setPreviewSize(
										profile.videoFrameWidth,
										profile.videoFrameHeight);
								break;
							}
						}
						if (bProfileOK == false) {
							globalVariable
									.getInstance()
									.WriteLog(
											"[Record] Video size is not match preview size.");
							Log.d(globalVariable.getInstance()
									.GetLogTag(),
									"[CameraHelp.java] Video size is not match preview size.");
						} else {
							Camera.Size szPreview = m_CameraParam
									.getPreviewSize();
							Log.d(globalVariable.getInstance()
									.GetLogTag(),
									"[CameraHelp.java] Preview Size: W="
											+ szPreview.width + "H="
											+ szPreview.height);
							globalVariable
									.getInstance()
									.WriteLog(
											"Preview Size: W="
													+ szPreview.width
													+ "H="
													+ szPreview.height);
						}
						String strFocusModeSet = "";
						List<String> listFocusMode = m_CameraParam
								.getSupportedFocusModes();
						// From GINGERBREAD on, continuous-video focus wins and ends the search,
						// and infinity is kept as a fallback while the loop goes on. Below
						// GINGERBREAD, only infinity is chosen. If neither is supported, the mode
						// that OpenCamera set stays.
						for (int iFocus = 0; iFocus < listFocusMode
								.size(); iFocus++) {
							String strFocusMode = listFocusMode
									.get(iFocus);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
								if (strFocusMode
										.compareTo(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) == 0) {
									strFocusModeSet = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
									break;
								} else if (strFocusMode
										.compareTo(Camera.Parameters.FOCUS_MODE_INFINITY) == 0) {
									strFocusModeSet = Camera.Parameters.FOCUS_MODE_INFINITY;
								}
							} else {
								if (strFocusMode
										.compareTo(Camera.Parameters.FOCUS_MODE_INFINITY) == 0) {
									strFocusModeSet = Camera.Parameters.FOCUS_MODE_INFINITY;
									m_CameraParam
											.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
									break;
								}
							}
						}
						globalVariable.getInstance().WriteLog(
								"[Record] Focus Mode :"
										+ strFocusModeSet);
						if (strFocusModeSet != "") {
							m_CameraParam
									.setFocusMode(strFocusModeSet);
						}
						m_Camera.setParameters(m_CameraParam);
					}
					// Only the first matching camera is configured.
					break;
				}
			}
			globalVariable.getInstance().WriteLog(
					"[Record] Open Recorder before unLock Camera");
			// MediaRecorder.setCamera needs the camera unlocked first; CloseRecorder locks it
			// again before releasing it.
			m_Camera.unlock();
			m_Recorder.setCamera(m_Camera);
			m_Recorder.setOnErrorListener(this);
			m_Recorder.setOnInfoListener(this);
			m_Recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			m_Recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				globalVariable.getInstance().WriteLog(
						"[Record] Open Recorder Model:" + Build.MODEL
								+ " Product:" + Build.PRODUCT);
				// The profile is fetched again under the same camera and quality rules. The
				// checkProfile result here is only logged and is not used to reject the profile.
				profile = null;
				iNumberOfCameras = Camera.getNumberOfCameras();
				globalVariable.getInstance().WriteLog(
						"[Record] Num of Camera:" + iNumberOfCameras);
				cameraInfo = new CameraInfo();
				for (int i = 0; i < iNumberOfCameras; i++) {
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK
							|| iNumberOfCameras == 1) {
						if (Build.MODEL.equals("MI-ONE Plus")) {
							globalVariable.getInstance().WriteLog(
								"[Record] MI-ONE Plus");
							profile = CamcorderProfile
									.get(i,
											CamcorderProfile.QUALITY_LOW);
						} else {							
							profile = CamcorderProfile
									.get(i,
											CamcorderProfile.QUALITY_HIGH);
						}
						checkProfile(profile);

						break;
					}
				}

				// For one named model, the profile's settings are applied one by one, but the
				// video size is fixed at 480x320 rather than taken from the profile.
				if (Build.MODEL.equals("HTC Incredible S"))
				{
					Log.d(globalVariable.getInstance().GetLogTag(),
							"[CameraHelp.java] Camera Rule 1");
					m_Recorder.setOutputFormat(profile.fileFormat);
					m_Recorder.setVideoFrameRate(profile.videoFrameRate);
					m_Recorder.setVideoSize(480, 320);
					m_Recorder.setVideoEncodingBitRate(profile.videoBitRate);
					m_Recorder.setAudioEncodingBitRate(profile.audioBitRate);
					m_Recorder.setAudioChannels(profile.audioChannels);
					m_Recorder.setAudioSamplingRate(profile.audioSampleRate);
					m_Recorder.setVideoEncoder(profile.videoCodec);
					m_Recorder.setAudioEncoder(profile.audioCodec);
				} else {
					Log.d(globalVariable.getInstance().GetLogTag(),
							"[CameraHelp.java] Camera Rule 2");
					if (profile != null) {
						// setProfile applies the output format, frame rate, size, bit rates and
						// encoders in one call.
						m_Recorder.setProfile(profile);
					} else {
						globalVariable.getInstance().WriteLog(
								"[Record] Profile is null");
						Log.d(globalVariable.getInstance().GetLogTag(),
								"[CameraHelp.java] Can't get facing back camera.");
					}
				}
			} else {
				// Below GINGERBREAD no profile is used: the output is 3GP with the default
				// encoders.
				m_Recorder
						.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				m_Recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				m_Recorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
			}
			m_Recorder.setOutputFile(strFile);
			m_Recorder
					.setPreviewDisplay(svPreview.getHolder().getSurface());
			try {
				globalVariable.getInstance().WriteLog(
						"[Record] Prepare Recorder");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					// A hint of 0 degrees asks for no rotation in the output file.
					m_Recorder.setOrientationHint(0);
				}
				// Both exception handlers release the recorder and the camera through
				// CloseRecorder and return false, which StartRecord turns into
				// CAMERA_ERR_OPEN_RECORDER.
				m_Recorder.prepare();
			} catch (IllegalStateException e) {
				globalVariable.getInstance().WriteLog(
						"[Record] Prepare Recorder Error1:" + e.getMessage());
				Log.d(globalVariable.getInstance().GetLogTag(),
						"[CameraHelp.java] IllegalStateException preparing MediaRecorder: "
								+ e.getMessage());
				// The recorder was never started, so it is released without stop()
				CloseRecorder();
				iStatus = CAMERA_STAT_STANDBY;
				bReturn = false;
			} catch (IOException e) {
				globalVariable.getInstance().WriteLog(
						"[Record] Prepare Recorder Error2:" + e.getMessage());
				Log.d(globalVariable.getInstance().GetLogTag(),
						"[CameraHelp.java] IOException preparing MediaRecorder: "
								+ e.getMessage());
				CloseRecorder();
				iStatus = CAMERA_STAT_STANDBY;
				bReturn = false;
			}
		}
		return bReturn;
	}

	/**
	 * The status becomes RECORDING only after start succeeds. When start throws, the recorder and
	 * camera are released and CAMERA_ERR_START_RECORDER is returned, with the status still
	 * STANDBY.
	 */
	public int StartRecord(String strFile, boolean bIsAutoFocus) {
		int iReturnValue = CAMERA_ERR_NONE;
		globalVariable.getInstance().WriteLog(
				"[Record] Is AutoFocus :" + bIsAutoFocus);
		if (iStatus != CAMERA_STAT_STANDBY) {
			iReturnValue = CAMERA_ERR_NOT_STANDBY;
		} else {
			boolean bReturn = OpenRecorder(strFile, bIsAutoFocus);
			if (bReturn) {
				try {
					globalVariable.getInstance().WriteLog(
							"[Record] Start Recorder");
					m_Recorder.start();
					iStatus = CAMERA_STAT_RECORDING;
				} catch (Exception e) {
					globalVariable.getInstance().WriteLog(
							"[Record] Failed to Start Recorder:"
									+ e.getMessage());
					e.printStackTrace();
					iReturnValue = CAMERA_ERR_START_RECORDER;
					CloseRecorder();
				}
			} else {
				iReturnValue = CAMERA_ERR_OPEN_RECORDER;
			}
		}
		return iReturnValue;
	}

	/**
	 * Always returns CAMERA_ERR_NONE and sets STANDBY, even when no recorder existed.
	 */
	public int StopRecord() {
		if (m_Recorder != null) {
			try {
				m_Recorder.stop();
			} catch (RuntimeException e) {
				// stop() right after start() throws; the recorder and camera are released all the same
			}
			CloseRecorder();
		}
		iStatus = CAMERA_STAT_STANDBY;

		return CAMERA_ERR_NONE;
	}

	/**
	 * The camera is relocked and closed only when a recorder existed, so a call with no recorder
	 * leaves a camera opened for a picture untouched.
	 */
	public void CloseRecorder() {
		if (m_Recorder != null) {
			m_Recorder.reset();
			m_Recorder.release();
			m_Recorder = null;
			
			if (m_Camera != null) {
				m_Camera.lock();
				
				CloseCamera();
			}
		}		
	}

	/**
	 * Only logs. The equals check ignores events from a recorder other than the current one, and
	 * the status stays RECORDING.
	 */
	public void onError(MediaRecorder mr, int what, int extra) {
		if (mr.equals(m_Recorder)) {
			Log.d(globalVariable.getInstance().GetLogTag(),
					"[CameraHelp.java] MediaRecorder error " + Integer.toString(what)
							+ "." + Integer.toString(extra));

		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (mr.equals(m_Recorder)) {
			if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
				Log.d(globalVariable.getInstance().GetLogTag(),
						"[CameraHelp.java] Maximum duration had been reached");

			} else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
				Log.d(globalVariable.getInstance().GetLogTag(),
						"[CameraHelp.java] Maximum filesize had been reached");

			} else {
				Log.d(globalVariable.getInstance().GetLogTag(), "[CameraHelp.java]"
						+ String.format("MediaRecorder.onInfo(): %d %d", what,
								extra));
			}
		}

	}
}
