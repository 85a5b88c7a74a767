/*
 * Records microphone audio as AMR narrowband into the file at FileInfo.path, for at most one
 * minute. The constructor creates the file and prepares the MediaRecorder, start begins capture,
 * and stop ends it and releases the recorder, so stop must be the last call.
 */
package com.talsalio.h5lib.file;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class Recorder {

    private MediaRecorder recorder = new MediaRecorder();

    public Recorder(FileInfo fileInfo) {

        try {
            File file = new File(fileInfo.path);
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (parent.exists() || parent.mkdirs()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // An IOException from prepare is only printed, so the constructor returns either way.
            recorder.reset();
            recorder.setOutputFile(fileInfo.path);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 60 * 1000 milliseconds gives the one-minute limit.
            recorder.setMaxDuration(60 * 1000);
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void start() {
        recorder.start();
    }


    public void stop() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Thrown when recording never started or captured nothing; the recorder is released all the same.
            e.printStackTrace();
        }
        recorder.release();
        // The reference is dropped after release, so this instance cannot record again.
        recorder = null;
    }
}
