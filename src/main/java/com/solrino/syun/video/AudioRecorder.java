/*
 * Captures 8 kHz mono 16-bit microphone audio and sends it to the native client in fixed-size
 * packets, tagged with the camera id and encoder type passed to the constructor. The constructor
 * starts recording immediately, or shows a toast if AudioRecord fails to initialize. run then
 * loops on its own thread, reading packets and posting a volume estimate on EventBus every tenth
 * packet, until stopRecord clears isAudioRecord. stopRecord and the read loop share this object's
 * monitor, so the recorder is never released mid-read. After the loop ends, the native client is
 * told to stop sending.
 */
package com.solrino.syun.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;
import android.widget.Toast;

import com.solrino.syun.event.VolumeEnvent;

import de.greenrobot.event.EventBus;

import java.util.concurrent.locks.ReentrantLock;

public class AudioRecorder implements Runnable {
    private String TAG = "AudioRecorder";
    private AudioRecord audioRecordInstance = null;
    private int AudioStreamType = 0;//dwStreamType
    private Boolean isAudioRecord = true;
    private static final int frequency = 8000;
    private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    public  int minBufferSize = 0;
    private ReentrantLock lock = null;
    private Boolean isRecordingPause = false;
    private Context _context;
    private int camid = 0;
    /**
     * The constructor's type argument always overwrites this value.
     */
    private int encoderType = 34;

    public AudioTrack trackplayer;
    //每次读取的音频数据大小
    public static int packagesize = 640;

    @SuppressLint("ShowToast")
    public AudioRecorder(Context context,int camid,int type){
        _context = context;
        minBufferSize=AudioRecord.getMinBufferSize(frequency,
                AudioFormat.CHANNEL_IN_MONO, audioEncoding);
        audioRecordInstance = new AudioRecord(AudioSource.MIC, frequency,
                AudioFormat.CHANNEL_IN_MONO, audioEncoding, minBufferSize);
        // If initialization fails, the loop still runs but never reads, because the recording
        // state is never RECORDING.
        if (audioRecordInstance != null && audioRecordInstance.getState() == AudioRecord.STATE_INITIALIZED ) {
            audioRecordInstance.startRecording();
        }else {
            Toast.makeText(_context, "初始化语音采集模块失败！", Toast.LENGTH_LONG).show();
        }
        this.camid = camid;
        this.encoderType = type;
    }

    @Override
    public void run() {
        EncodeAudioFile();
    }

    /**
     * 停止录音并释放资源
     */
    public void stopRecord() {
        // This is cleared before taking the lock, so the loop exits after its current pass instead
        // of starting another read.
        isAudioRecord = false;
        synchronized (this) {
            // stop is only called on an initialized recorder, but release always runs. Nulling the
            // field makes the loop's null check skip it from then on.
            if (audioRecordInstance != null && audioRecordInstance.getState()==AudioRecord.STATE_INITIALIZED) {
                audioRecordInstance.stop();
                Log.i("test","audioRecordInstance.stop();");
            }
            if (audioRecordInstance != null) {
                audioRecordInstance.release();
                audioRecordInstance = null;
                Log.i("test","audioRecordInstance = null");
            }
        }
    }
    /*
     * 暂停录音
     */
    public void pauseRecord(){
        isRecordingPause = true;
    }
    public void onRestartRecord(){
        isRecordingPause = false;
    }




    private void EncodeAudioFile() {
        // 640 bytes of 16-bit mono at 8000 Hz is 320 samples, or 40 ms of audio. The one array is
        // reused for every read.
        byte[] tempBuffer = new byte[packagesize];
        int count = 0;
        while (isAudioRecord) {
            // While paused, no read happens, so nothing is sent until onRestartRecord.
            while (isRecordingPause && isAudioRecord) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            synchronized (this) {
                if (audioRecordInstance != null && audioRecordInstance.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    int bufferReadResult = audioRecordInstance.read(tempBuffer, 0, packagesize);
                    // Negative error codes are logged, and that pass sends nothing.
                    if (bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
                        Log.i("MVSS","ERROR_INVALID_OPERATION:");
                    }else if (bufferReadResult == AudioRecord.ERROR_BAD_VALUE) {
                        Log.i("MVSS","ERROR_BAD_VALUE:");
                    }else {
                        Log.i("MVSS","tempBuffer"+tempBuffer.length);
                        count++;
                        //每10包计算一次音量并通知界面
                        if(count == 10) {
                            long v = 0;
                            // Sums the square of every signed byte in the whole buffer; each term
                            // is at most 128*128.
                            for (int i = 0; i < tempBuffer.length; i++) {
                                v += tempBuffer[i] * tempBuffer[i];
                            }
                            // Dividing by the bytes read gives mean energy in decibels. For
                            // example, a mean of 1000 gives 10*log10(1000) = 30. An all-zero
                            // buffer gives negative infinity, which the int cast turns into
                            // Integer.MIN_VALUE.
                            double mean = (double)v / bufferReadResult;
                            double volume = 10 * Math.log10(mean);
                            count = 0;
                            EventBus.getDefault().post(new VolumeEnvent((int)volume));
                        }
                        // Only bufferReadResult bytes are sent, so a short read sends a shorter
                        // packet.
                        CGlobal.jniclient.sendStreamPakcet(camid, tempBuffer, bufferReadResult, 0, encoderType);
                    }

                }
            }
        }
        //通知jni停止发送音频数据
        CGlobal.jniclient.stopSendStreamPacket();
    }


}
