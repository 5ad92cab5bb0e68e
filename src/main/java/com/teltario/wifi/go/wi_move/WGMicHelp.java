/*
 * Runs one recording at a time. StartRecord stops any earlier one, opens an AudioRecord and fills
 * one header template. It then starts a thread that reads and sends chunks as long as m_Record
 * still holds its recorder. StopRecord clears m_Record and waits for the thread, which stops and
 * releases the recorder itself.
 */
package com.teltario.wifi.go.wi_move;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;

import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.socket.WGSktCollection;

/**
 * Records the phone's microphone (AudioRecord with the given rate, channel configuration and
 * encoding; iAudioSource is the MediaRecorder.AudioSource, 0 the default) on its own thread and
 * streams it to the PC's sensor port (WGSktCollection.iSensorPort) until StopRecord. Each chunk is
 * a WGPktHeader, little-endian: nCmdID 770 (0x302), nDataLen = the byte count (at most
 * iMaxChunk), iResult = the sample rate in Hz, ucReserve[0] = the channel count, ucReserve[1] =
 * the bits per sample; then the PCM bytes as AudioRecord gives them (16-bit little-endian,
 * channels interleaved).
 */
public class WGMicHelp {
	public static final int CMD_MIC_AUDIO = 770;
	public static final int iMaxChunk = 16384;

	private static WGMicHelp m_Instance = null;
	private Activity m_Activity = null;
	private AudioRecord m_Record = null;
	private Thread m_RecordThread = null;

	public static synchronized WGMicHelp getInstance()
	{
		if (m_Instance == null)
			m_Instance = new WGMicHelp();
		return m_Instance;
	}

	public void setActivity(Activity activity) { m_Activity = activity; }

	public synchronized void StartRecord(int iSampleRate, int iChannelConfig, int iAudioFormat, int iAudioSource)
	{
		StopRecord();
		// Example: a minimum of 3584 stays 3584, a negative error code becomes 1024, and 40000 is
		// cut to 16384.
		int iBufSize = Math.min(iMaxChunk, Math.max(AudioRecord.getMinBufferSize(iSampleRate, iChannelConfig, iAudioFormat), 1024));
		final AudioRecord m_AudioRecord = new AudioRecord(iAudioSource, iSampleRate, iChannelConfig, iAudioFormat, iBufSize);
		// When init fails, nothing is recorded and the caller isn't told.
		if (m_AudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			m_AudioRecord.release();
			return;
		}
		final WGPktHeader m_Header = new WGPktHeader();
		m_Header.nCmdID = CMD_MIC_AUDIO;
		m_Header.iResult = iSampleRate;
		m_Header.ucReserve[0] = (byte) m_AudioRecord.getChannelCount();
		// 16 for every format other than 8-bit PCM.
		m_Header.ucReserve[1] = (byte) (iAudioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16);
		final byte[] pbtPCM = new byte[iBufSize];
		// Set before the thread starts, so the loop test holds on the first pass.
		m_Record = m_AudioRecord;
		m_AudioRecord.startRecording();
		m_RecordThread = new Thread(new Runnable() {
			public void run() {
				// Ends once StopRecord or a later StartRecord has replaced m_Record.
				while (m_Record == m_AudioRecord) {
					int iRead = m_AudioRecord.read(pbtPCM, 0, pbtPCM.length);
					if (iRead < 0)
						break;	// the recorder failed: nothing more will come
					// A chunk read after the stop is not sent.
					if (iRead == 0 || m_Record != m_AudioRecord)
						continue;
					// iRead is at most iBufSize, which is at most 16384, so it fits in the short.
					m_Header.nDataLen = (short) iRead;
					byte[] pbtPkt = new byte[WGPktHeader.iHeaderSize + iRead];
					System.arraycopy(m_Header.serialize(), 0, pbtPkt, 0, WGPktHeader.iHeaderSize);
					System.arraycopy(pbtPCM, 0, pbtPkt, WGPktHeader.iHeaderSize, iRead);
					WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iSensorPort, pbtPkt.length, pbtPkt);
				}
				// The thread, not StopRecord, stops and releases the recorder.
				m_AudioRecord.stop();
				m_AudioRecord.release();
			}
		}, "WGMicHelp");
		m_RecordThread.start();
	}

	/**
	 * Safe to call when nothing is recording; returns once the recording thread has ended.
	 */
	public synchronized void StopRecord()
	{
		m_Record = null;
		if (m_RecordThread != null) {
			try {
				// Waits at most 2 s; if the read is still blocked, the thread ends on its own
				// after that read returns.
				m_RecordThread.join(2000);
			} catch (InterruptedException e) {
			}
			m_RecordThread = null;
		}
	}
}
