/*
 * Plays 8 kHz mono 16-bit PCM from a list the caller supplies and keeps filling. run takes packets
 * from the head of that list on its own thread and writes them to a streaming AudioTrack created
 * in the constructor. Pausing only stops reading, so packets pile up in the list until play
 * resumes. stopVoicePlay stops and releases the track and clears the list under the same lock the
 * loop uses.
 */
package com.solrino.syun.video;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.List;

public class VoicePlay implements Runnable{

	//音频播放参数
	private final int frequency = 8000;  
	private final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private final int audioFormat = AudioFormat.CHANNEL_OUT_MONO;
	public AudioTrack trackplayer = null;
	public int minBufferSize = 0;
	public boolean isVoicePlaying = true;
	private List<byte[]> rawDatalist = null;
	private int encoder_packagesize = 38;
	private boolean isVoicePlayingPause = false;

	public VoicePlay(Context _context,List<byte[]> datalist)
	{
		minBufferSize = AudioTrack.getMinBufferSize(frequency, audioFormat, audioEncoding);
		trackplayer = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, audioFormat, 
				audioEncoding, minBufferSize, AudioTrack.MODE_STREAM);
		rawDatalist = datalist;
	}
	@Override
	public void run() {
		PlayAudioFile();

	}

	/**
	 * 播放队列中的单声道音频数据
	 */
	private void PlayAudioFile(){
		Log.i("PlayAudioFile", "decodeSize:");
		while (isVoicePlaying) {

			while (isVoicePlayingPause && isVoicePlaying) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			synchronized (this) {
				// The 10 ms wait holds the lock, so stopVoicePlay may wait up to that long.
				if (rawDatalist.size() == 0) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}else {
					byte[] temp = rawDatalist.remove(0);
					if (trackplayer != null && temp != null) {
						// Exactly the first 168 bytes of each packet are written, whatever the
						// array's length; that is 84 samples, or 10.5 ms at 8000 Hz.
						trackplayer.write(temp, 0, 168);
						trackplayer.setStereoVolume(1.0f, 1.0f);
						trackplayer.play();
					}
				}
			}
		}
	}
	public void stopVoicePlay(){
		synchronized (this) {
			trackplayer.stop();
			trackplayer.release();
			trackplayer = null;
			isVoicePlaying = false;
			rawDatalist.clear();
		}
	}
	public void onPauseVoicePlaying(){
		isVoicePlayingPause = true;
	}
	public void onRestartVoicePlaying(){
		isVoicePlayingPause = false;
	}
	/**
	 * Holds one frame of encoder_packagesize bytes (38) along with a size count.
	 */
	class SpeexData{
		public byte[] speexData = new byte[encoder_packagesize];
		public int size = 0;
	}

}
