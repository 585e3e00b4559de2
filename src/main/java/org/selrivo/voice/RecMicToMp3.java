/*
 * Captures microphone audio on its own thread. start() spawns a thread that calls record(), which
 * reads 16-bit mono PCM, encodes it with LameEncoder and writes MP3 frames to mFilePath until
 * mIsRecording turns false or a step fails. stop() clears the flag and joins that thread.
 * mIsRecording and mAmplitude are volatile because the recording thread writes them while callers
 * on other threads read them.
 */
package org.selrivo.voice;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * 从麦克风录音并编码成 MP3 文件
 * 通过 Handler 通知: 0 开始录音, 1 录音结束, 2~8 出错
 */
public class RecMicToMp3 {

	private static final int MSG_REC_STARTED = 0;
	private static final int MSG_REC_STOPPED = 1;
	private static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2;
	private static final int MSG_ERROR_CREATE_FILE = 3;
	private static final int MSG_ERROR_REC_START = 4;
	private static final int MSG_ERROR_AUDIO_RECORD = 5;
	private static final int MSG_ERROR_AUDIO_ENCODE = 6;
	private static final int MSG_ERROR_WRITE_FILE = 7;
	private static final int MSG_ERROR_CLOSE_FILE = 8;

	/**
	 * Bit rate in kbps handed to LameEncoder.
	 */
	private static final int BIT_RATE = 32;

	private final String mFilePath;
	private final int mSampleRate;
	private volatile boolean mIsRecording = false;
	private volatile double mAmplitude = 0;
	private Handler mHandler;
	private Thread mThread;
	private long mStartTime;

	public RecMicToMp3(String filePath, int sampleRate) {
		mFilePath = filePath;
		mSampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		mHandler = handler;
	}

	public void start() {
		if (mIsRecording)
			return;
		// Set before the thread starts, so a second start() returns at once.
		mIsRecording = true;
		mAmplitude = 0;
		mStartTime = System.currentTimeMillis();
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
				// Cleared when record() returns, including after an error, so isRecording() turns
				// false without a call to stop().
				mIsRecording = false;
			}
		});
		mThread.start();
	}

	/** 停止录音，返回时 MP3 文件已写完 */
	public void stop() {
		mIsRecording = false;
		// Joining from the recording thread itself would never return, so that case is skipped;
		// before any start() there is no thread to wait for.
		if (mThread != null && mThread != Thread.currentThread()) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
			}
		}
	}

	public boolean isRecording() {
		return mIsRecording;
	}

	/** 当前录音电平(16位采样的最大绝对值) */
	public double getAmplitude() {
		return mAmplitude;
	}

	private void record() {
		int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate,
				android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT);
		if (minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
			sendMessage(MSG_ERROR_GET_MIN_BUFFERSIZE);
			return;
		}
		if (minBufferSize <= 0) // 无法查询硬件时按 0.1 秒的缓冲
			minBufferSize = mSampleRate / 10 * 2;

		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
				android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT,
				minBufferSize * 2);
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			sendMessage(MSG_ERROR_REC_START);
			return;
		}

		LameEncoder encoder = new LameEncoder(new AudioFormat(mSampleRate, 16, 1, true, false),
				BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		// One read covers 0.1 s: at 16000 Hz that is 1600 shorts and 3200 PCM bytes.
		short[] buffer = new short[mSampleRate / 10];
		byte[] pcm = new byte[buffer.length * 2];
		byte[] mp3buf = new byte[encoder.getMP3BufferSize()];

		FileOutputStream output;
		try {
			output = new FileOutputStream(mFilePath);
		} catch (FileNotFoundException e) {
			audioRecord.release();
			encoder.close();
			sendMessage(MSG_ERROR_CREATE_FILE);
			return;
		}

		// Holds the message code to send at the end; 0 means no failure, and the error codes start
		// at 2.
		int error = 0;
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			error = MSG_ERROR_REC_START;
		}
		if (error == 0)
			sendMessage(MSG_REC_STARTED);

		long samples = 0;
		while (error == 0 && mIsRecording) {
			int n = audioRecord.read(buffer, 0, buffer.length);
			if (n < 0) {
				error = MSG_ERROR_AUDIO_RECORD;
				break;
			}
			int max = 0;
			for (int i = 0; i < n; i++) {
				int v = Math.abs(buffer[i]);
				if (v > max)
					max = v;
				// The low byte goes first, a little-endian order that matches the bigEndian false
				// format passed to the encoder.
				pcm[i * 2] = (byte) buffer[i];
				pcm[i * 2 + 1] = (byte) (buffer[i] >> 8);
			}
			mAmplitude = max;
			if (n == 0)
				continue;
			int encoded = encoder.encodeBuffer(pcm, 0, n * 2, mp3buf);
			if (encoded < 0) {
				error = MSG_ERROR_AUDIO_ENCODE;
				break;
			}
			try {
				output.write(mp3buf, 0, encoded);
			} catch (IOException e) {
				error = MSG_ERROR_WRITE_FILE;
				break;
			}
			// 读取不阻塞时(没有真实麦克风)保持与实际时间同步，使文件时长等于录音时长
			samples += n;
			// Milliseconds of audio written minus the wall time since start(): after 16000 samples
			// at 16000 Hz (1000 ms) with 400 ms elapsed, the loop sleeps 600 ms.
			long ahead = samples * 1000 / mSampleRate - (System.currentTimeMillis() - mStartTime);
			if (ahead > 0) {
				try {
					Thread.sleep(ahead);
				} catch (InterruptedException e) {
				}
			}
		}

		// Stops the recorder only if recording actually began, since startRecording may have
		// failed.
		if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
			audioRecord.stop();
		audioRecord.release();

		if (error == 0) {
			// Flushes the encoder's remaining frames; this step is skipped after an error.
			int flushed = encoder.encodeFinish(mp3buf);
			try {
				if (flushed > 0)
					output.write(mp3buf, 0, flushed);
			} catch (IOException e) {
				error = MSG_ERROR_WRITE_FILE;
			}
		}
		encoder.close();
		try {
			output.close();
		} catch (IOException e) {
			// A close failure is reported only when nothing failed earlier, so the first error
			// wins.
			if (error == 0)
				error = MSG_ERROR_CLOSE_FILE;
		}
		mAmplitude = 0;
		sendMessage(error == 0 ? MSG_REC_STOPPED : error);
	}

	private void sendMessage(int what) {
		if (mHandler != null)
			mHandler.sendEmptyMessage(what);
	}
}
