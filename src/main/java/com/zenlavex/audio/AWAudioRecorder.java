/*
 * Records microphone audio as raw PCM on a background thread, optionally mixing in frames a
 * listener supplies, then prepends a WAV header sized from the bytes captured. setAudioConfig must
 * run before startRecord, since it sets the buffer size and creates the AudioRecord the thread
 * reads. pause, resume and stop only flip volatile flags the loop polls, and the listener is asked
 * for mix frames on each read and handed the file when the thread ends.
 */
package com.zenlavex.audio;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.zenlavex.audio.encode.AudioEncodeUtil;
import com.zenlavex.audio.mix.AudioMixUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AWAudioRecorder {

  private String TAG = "AWAudioRecorder";
  private File wavFile;
  private volatile boolean mRecording;
  private Thread mRecordThread;
  AudioRecord mAudioRecord;
  int mRecordBufferSize;
  /**
   * Counts only microphone bytes read, and feeds the WAV header size and the logged duration.
   */
  long totalLenth;
  volatile boolean paused = false;
  AudioConfig audioConfig;

  public void setAudioConfig(AudioConfig audioConfig) {
    this.audioConfig = audioConfig;

    initAudioRecord();
  }

  public AudioConfig getAudioConfig() {
    return audioConfig;
  }

  /**
   * Runs on every setAudioConfig and releases any earlier AudioRecord first, so only one instance
   * holds the microphone.
   */
  private void initAudioRecord(){
    mRecordBufferSize = AudioUtils.getMinBufferSize( audioConfig);

    if (mAudioRecord != null){
      mAudioRecord.release();
      mAudioRecord = null;
    }
    LogUtils.e(" mRecordBufferSize:"+mRecordBufferSize);

    mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
            audioConfig.getSampleRateInHz(), audioConfig.getInChannelConfig(),
            audioConfig.getAudioFormat(),
            mRecordBufferSize);
  }

  /**
   * A call while recording is ignored. Otherwise the caller blocks until any previous recording
   * thread ends; if interrupted while waiting, it restores the interrupt flag and starts nothing.
   */
  public void startRecord(final String targetFilePath) {

    if (mRecording)return;
    if (mRecordThread != null) {
      try {
        mRecordThread.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }

    wavFile = new File(targetFilePath);
    mRecording = true;

    mRecordThread = new Thread(new Runnable() {
      @Override public void run() {
        byte[] buffer = new byte[mRecordBufferSize];
        mAudioRecord.startRecording();
        FileOutputStream fos = null;
        try {
          fos = new FileOutputStream(wavFile);
          totalLenth = 0;
          while (mRecording) {
            // While paused nothing is read or written, but the loop keeps polling until stop
            // clears mRecording.
            if (!paused){
              int len = mAudioRecord.read(buffer, 0, buffer.length);
              // Zero or negative results, which AudioRecord uses for error codes, are skipped
              // uncounted.
              if (len <= 0) continue;
              totalLenth += len;
              byte[] finalBuffer = buffer;
              if (recordEventListener != null){
                List<AudioFrameInfo> mixDatas = recordEventListener.shouldMix();
                // Slot 0 holds the microphone buffer and the rest hold listener frames; a frame
                // whose volume is not 1 is scaled in place in the listener's own array.
                if (mixDatas!=null&&mixDatas.size()>0) {
                  byte[][] allDatas = new byte[mixDatas.size() + 1][];
                  allDatas[0] = buffer;
                  for (int i = 0; i < allDatas.length - 1; i++) {
                    byte[] mixData = mixDatas.get(i).getData();
                    mixData = AudioUtils.changeFrameDataWithVolume(mixData,
                            mixDatas.get(i).getVolume());

                    allDatas[i + 1] = mixData;
                  }
                  byte[] mixByte = AudioMixUtils.mixFrameData(allDatas);
                  finalBuffer = (mixByte);
                }
              }

              fos.write(finalBuffer, 0, len);
              fos.flush();
            }
          }
          Log.e(TAG, "run: 停止录制 totalLenth:"+totalLenth );

          mAudioRecord.stop();
          fos.flush();
          fos.close();

          // The header goes in only after all data is on disk, because its size comes from
          // totalLenth.
          addHeadData();
        } catch (FileNotFoundException e) {
          mAudioRecord.stop();
          Log.e(TAG, "111 "+e.toString());
        } catch (IOException e) {
          mAudioRecord.stop();
          if (fos != null) {
            try {
              fos.close();
            } catch (IOException ignored) {
            }
          }
          Log.e(TAG, "222 "+e.toString());
        } finally {
          // Runs on success and failure alike, so the listener gets the file even when writing
          // failed. Example: 44100 Hz mono 16-bit is 88200 bytes per second, so 441000 bytes log
          // as 5.0 seconds.
          FileUtils.notifySystemToScan(wavFile);

          int bitNum = audioConfig.getPCMBitCount();
          long byteRate =   audioConfig.getSampleRateInHz() *   audioConfig.getChannelCount()*bitNum/8;
          float duration = totalLenth*1.0f/byteRate;
          Log.e(TAG, "录音文件："+ wavFile.getAbsolutePath()+"  size:"+ FileUtils.getFileLength(wavFile) + " 时长(秒):"+ duration);
          if (recordEventListener != null){
            recordEventListener.onRecordResult(wavFile);
          }
        }
      }
    });
    mRecordThread.start();
  }

  /**
   * Builds the header from totalLenth and the config and inserts it at offset 0; an IOException is
   * swallowed.
   */
  private void addHeadData(){

    try {
      byte[] header = AudioEncodeUtil.getWaveHeader(totalLenth,
              audioConfig.getSampleRateInHz(), audioConfig.getChannelCount(),
              audioConfig.getPCMBitCount());
      FileContentUtils.insert(wavFile, 0L,	header);
    }catch (IOException e){}

  }

  public void pause(){
    paused = true;
  }

  public void resume(){
    if (paused){
      paused = false;
    }
  }

  /**
   * Returns at once; the thread then finishes the header and the callback on its own.
   */
  public void stop(){

    mRecording = false;
  }
  private AWAudioRecorder.RecordEventListener recordEventListener;
  public void setRecordResultListener(RecordEventListener recordEventListener) {
    this.recordEventListener = recordEventListener;
  }
  public interface RecordEventListener{
    void onRecordResult(File file);
    List<AudioFrameInfo> shouldMix();
  }

}
