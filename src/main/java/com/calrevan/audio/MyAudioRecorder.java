/*
 * Records the microphone to an AMR-NB file with MediaRecorder. The recorder is built lazily in
 * startRecord and released in stop, so each session gets a fresh instance. The duration passed to
 * the listener is wall-clock time between start and stop, not read from the file.
 */
package com.calrevan.audio;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class MyAudioRecorder {

    private MediaRecorder mediaRecorder;
    private boolean isRecording;
    private String recordFilePath;
    private RecordListener recordListener;
    long startTime;

    private void init(){
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //录制的声音输出的格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        //声音的编码
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // AMR-NB only supports 8 kHz mono; 12200 bps is its highest mode.
        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setAudioSamplingRate(8000);
        mediaRecorder.setAudioEncodingBitRate(12200);

    }

    /**
     * Ignored while recording; duration is the maximum length in milliseconds that MediaRecorder
     * applies.
     */
    public void startRecord(int duration,String recordPath){
        if(isRecording){
            return;
        }
        if(mediaRecorder == null){
            init();
        }
        recordFilePath = recordPath;
        mediaRecorder.setMaxDuration(duration);
        mediaRecorder.setOutputFile(recordPath);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed prepare drops the recorder so the next call rebuilds it through init.
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }
        mediaRecorder.start();
        isRecording=true;
        startTime = System.currentTimeMillis();
    }

    public void stop(){
        if(isRecording){
            if(mediaRecorder!=null) {
                boolean stopped = true;
                try {
                    // stop() throws a RuntimeException when nothing usable was recorded; the
                    // recorder is still released, but the listener is then not called.
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    stopped = false;
                }
                mediaRecorder.release();
                mediaRecorder = null;
                if(stopped && recordListener!=null){
                    float duration = (System.currentTimeMillis()-startTime)/1000f;
                    recordListener.onRecordResult(new File(recordFilePath), duration);
                }
            }
        }
        // Cleared in every case, so startRecord works again even after a failed stop.
        isRecording=false;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public interface RecordListener{
        void onRecordResult(File file, float duration);
    }
}
