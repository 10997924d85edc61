/*
 * Records microphone audio as AMR narrowband into a file. initRecoder must run before each
 * startRecord, because stopRecord releases the recorder and a released MediaRecorder cannot be
 * reused.
 */
package com.lanrovio.common;

import android.media.MediaRecorder;

import java.io.IOException;

public class YCAudioRecoder {
    private MediaRecorder mRecorder;

    public void initRecoder() {
        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the encoder, in this order.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    }

    public void startRecord(String fileName) {
        mRecorder.setOutputFile(fileName);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecord() {
        mRecorder.stop();
        mRecorder.release();
    }
}
