/*
 * Captures microphone audio as 16-bit samples and hands it to a listener as little-endian bytes.
 * start opens an AudioRecord on the microphone with a 2048-byte buffer and a single-thread
 * scheduler that runs a read every 10 ms. Each read pulls up to 1024 shorts and passes the
 * converted bytes to the listener on the scheduler thread. stop shuts the scheduler down, then
 * stops and releases the recorder, clearing both fields.
 */
package com.garbelix.wrapper.sdk.speech.common;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.syvitia.util.LogUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AudioEmitter {

    private static final int BUFFER_SIZE_IN_BYTES = 2048;
    private AudioRecord    audioRecorder;
    private ScheduledExecutorService audioExecutor;

    private final String TAG = AudioEmitter.class.getSimpleName();


    public void start(int audioFormat, int channelConfig, int sampleRate, EmitterResultListener emitterResultListener) {
        audioExecutor = Executors.newSingleThreadScheduledExecutor();
        audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, BUFFER_SIZE_IN_BYTES);
        audioRecorder.startRecording();

        audioExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "scheduleAtFixedRate run");
                // A fresh 1024-sample array is allocated on each tick. If read returns fewer
                // samples, the tail stays zero but all 1024 samples are still converted, so the
                // listener always receives 2048 bytes.
                short[] data = new short[1024];
                int read = audioRecorder.read(data, 0, 1024);
                LogUtils.i(TAG,"scheduleAtFixedRate");
                // A zero or negative result (nothing read, or an error code) skips this tick
                // without calling the listener.
                if (read > 0) {
                    LogUtils.i(TAG,"read > 0");
                    emitterResultListener.onResult(short2byte(data));
                }
            }
        }, 0, 10, TimeUnit.MILLISECONDS);
    }

    /**
     * Writes each sample low byte first, then high byte: 0x1234 becomes 0x34, 0x12. The arithmetic
     * shift keeps the sign, so -1 becomes 0xFF, 0xFF. It also zeroes the input array as it goes.
     */
    private byte[] short2byte(short[] sData) {
        int shortArrsize = sData.length;
        byte[] bytes = new byte[shortArrsize * 2];
        for (int i = 0; i < shortArrsize; i++) {
            bytes[i * 2] = (byte) (sData[i] & 0x00FF);
            bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
            sData[i] = 0;
        }
        return bytes;
    }


    public void stop() {
        LogUtils.i(TAG, "stop");
        if (audioExecutor != null) {
            // Stops further scheduled ticks before the recorder below is stopped and released.
            audioExecutor.shutdown();
            audioExecutor = null;
        }

        if (audioRecorder != null) {
            audioRecorder.stop();
            audioRecorder.release();
            audioRecorder = null;
        }
    }
    
    public interface EmitterResultListener {

        void onResult(byte[] result);

    }
}
