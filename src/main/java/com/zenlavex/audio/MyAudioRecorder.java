/*
 * Records the microphone to an AMR narrowband file through MediaRecorder, created and configured
 * lazily in startRecord and released in stop, so each recording uses a fresh instance. stop
 * reports the file and the wall-clock seconds since start to the listener.
 */
package com.zenlavex.audio;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class MyAudioRecorder {

  private MediaRecorder mediaRecorder;

  private boolean isRecording;
  private String recordFilePath;

  long startTime;

  /**
   * Source, output format and encoder are set in that order because MediaRecorder rejects them
   * otherwise.
   */
  private void init() {
    mediaRecorder = new MediaRecorder();//创建MediaRecorder
    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    mediaRecorder.setAudioChannels(1);
    mediaRecorder.setAudioSamplingRate(8000);
    mediaRecorder.setAudioEncodingBitRate(23850);
  }

  /**
   * If prepare fails the recorder is released and nulled and isRecording stays false, so a later
   * call starts over.
   */
  public void startRecord(int maxDuration, String recordFilePath) {
    if (isRecording){
      return;
    }

    if (mediaRecorder == null){
      init();
    }
    this.recordFilePath = recordFilePath;
    mediaRecorder.setMaxDuration(maxDuration);
    mediaRecorder.setOutputFile(recordFilePath);
    try {
      mediaRecorder.prepare();
    } catch (IOException e) {
      e.printStackTrace();
      mediaRecorder.release();
      mediaRecorder = null;
      return;
    }
    mediaRecorder.start();

    isRecording = true;
    startTime = System.currentTimeMillis();
  }

  public void stop(){
    if (isRecording){
      if (mediaRecorder!=null) {
        // MediaRecorder.stop throws when no valid data was captured; then the recorder is dropped
        // and nothing is reported.
        try {
          mediaRecorder.stop();
        } catch (RuntimeException e) {
          e.printStackTrace();
          mediaRecorder.release();
          mediaRecorder = null;
          isRecording = false;
          return;
        }
        mediaRecorder.release();
        mediaRecorder = null;
        if (recordListener!=null){
          // Example: started at 1000 ms and stopped at 3500 ms gives 2.5 seconds.
          float duration = (System.currentTimeMillis() - startTime) / 1000.f;
          recordListener.onRecordResult(new File(recordFilePath),duration);
           }
      }
    }
    isRecording = false;
  }

  private RecordListener recordListener;
  public void setRecordListener(RecordListener recordListener) {
    this.recordListener = recordListener;
  }
  public interface RecordListener{
    void onRecordResult(File file,float duration);
  }
}
