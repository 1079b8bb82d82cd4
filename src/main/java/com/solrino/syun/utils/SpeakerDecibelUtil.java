/*
 * Measures the microphone level once. It records one buffer of 16-bit PCM at 44100 Hz from a
 * recorder built in the constructor, then returns the mean square of the samples in decibels.
 */
package com.solrino.syun.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class SpeakerDecibelUtil {
	static final int SAMPLE_RATE_IN_HZ = 44100;

	/**
	 * This is the platform's minimum size in bytes, but it is also used as the sample count of the
	 * short buffer and of the read.
	 */
	static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(
			SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT,
			AudioFormat.ENCODING_PCM_16BIT);
	AudioRecord mAudioRecord;
	private static final String TAG = "AudioRecord";

	public SpeakerDecibelUtil() {
		 mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT,
				AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
	}

	/**
	 * Records one buffer and returns its noise level in decibels.
	 * The recorder is released afterwards, so later calls return 0.
	 * 
	 * @return the noise level in decibels
	 */
	public double getNoiseLevel() {
		if (mAudioRecord != null) {
			mAudioRecord.startRecording();
		}
		else{
			return 0;
		}
		
		short[] buffer = new short[BUFFER_SIZE];
		
		int r = mAudioRecord.read(buffer, 0, BUFFER_SIZE);
		Log.e("123456", "r="+r);
		long v = 0;

		for (int i = 0; i < buffer.length; i++) {
			// The square is computed in int. 32768² is 1,073,741,824, which fits, and the running
			// sum is kept in long.
			v += buffer[i] * buffer[i];
		}

		Log.e("123456", "v="+v);
		double mean = v / (double) r;

		Log.e("123456", "mean="+mean);
		// Example: samples all ±100 give a mean of 10000 and 10·log10(10000) = 40.
		Double volume = 10 * Math.log10(mean);

		mAudioRecord.stop();
		mAudioRecord.release();
		mAudioRecord = null;
		return volume;
	}
}
