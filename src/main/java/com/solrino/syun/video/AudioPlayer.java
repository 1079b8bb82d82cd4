/*
 * Plays 8 kHz mono 16-bit PCM that other threads queue through addAudioPacket. run drains the
 * synchronized list oldest-first on its own thread and writes each packet to a streaming
 * AudioTrack. init must run first: until then trackplayer is null, and removed packets are
 * dropped. While paused, the loop clears the queue every 10 ms, so audio that arrives during a
 * pause is discarded. stopAudioPlay ends the loop and releases both the track and the list.
 */
package com.solrino.syun.video;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AudioPlayer implements Runnable{
	//音频播放参数
	private final int frequency = 8000;  
	private final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private final int audioFormat = AudioFormat.CHANNEL_OUT_MONO;
	public AudioTrack trackplayer = null;
	public int minBufferSize = 0;
	public boolean isVoicePlaying = true;
	private List<byte[]> rawDatalist = null;
	private boolean isVoicePlayingPause = false;

	public AudioPlayer() {
		rawDatalist = Collections.synchronizedList(new LinkedList<byte[]>());
	}

	public void init(){
		minBufferSize = AudioTrack.getMinBufferSize(frequency, audioFormat, audioEncoding);
		trackplayer = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, audioFormat, 
				audioEncoding, minBufferSize, AudioTrack.MODE_STREAM);
	}

	@Override
	public void run() {
		PlayAudioTrack();
	}

	/**
	 * 播放队列中的单声道音频数据，暂停时丢弃队列中的数据
	 */
	private void PlayAudioTrack(){
		while (isVoicePlaying) {
			// Discarding queued packets means playback resumes with fresh audio, not a backlog.
			while (isVoicePlayingPause && isVoicePlaying) {
				synchronized (this) {
					if(rawDatalist != null)
						rawDatalist.clear();
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			synchronized (this) {
				// rawDatalist becomes null after stopAudioPlay, so this check covers a stop that
				// happens between loop passes.
				if (rawDatalist != null && rawDatalist.size() != 0) {
					// remove(0) on the LinkedList takes the oldest packet.
					byte[] temp = rawDatalist.remove(0);
					if (trackplayer != null) {
						trackplayer.write(temp, 0, temp.length);
						trackplayer.setStereoVolume(1.0f, 1.0f);
						trackplayer.play();
					}
				}else {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	public void addAudioPacket(byte[] packet) {
		// The field is read once into a local, so a concurrent stopAudioPlay nulling it between
		// the check and add cannot cause a NullPointerException.
		List<byte[]> list = rawDatalist;
		if (list != null) {
			list.add(packet);
		}
	}
	//停止播放并释放资源
	public void stopAudioPlay(){
		isVoicePlaying = false;
		// Taking the lock waits for a write in progress to finish before the track is stopped and
		// released.
		synchronized (this) {
			isVoicePlaying = false;
			rawDatalist.clear();
			rawDatalist = null;
			if (trackplayer!= null) {
				trackplayer.stop();
				trackplayer.release();
				trackplayer = null;
			}
		}
	}


	public void onPauseAudioPlaying(){
		isVoicePlayingPause = true;
	}

	public void onRestartAudioPlaying(){
		isVoicePlayingPause = false;
	}

}
