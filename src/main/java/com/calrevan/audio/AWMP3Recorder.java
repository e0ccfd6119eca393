/*
 * Captures microphone PCM with AudioRecord on a background thread and hands each block to an MP3
 * encoder thread, optionally also writing the raw samples to a WAV file beside the MP3.
 * setAudioConfig must run first, because it builds the AudioRecord that startRecord reads from.
 * Output sample rate and bitrate are only read when the encoder is created at the start of a
 * session. stop() clears the shared flag; the loop then stops capture, adds the WAV header and
 * finishes the encoder, and the result listener gets both files and the duration.
 */
package com.calrevan.audio;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.calrevan.audio.encode.AudioEncodeUtil;
import com.zlw.main.recorderlib.recorder.mp3.ChangeBuffer;
import com.zlw.main.recorderlib.recorder.mp3.Mp3EncodeThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AWMP3Recorder {
    private String TAG = "AWMP3Recorder";
    /**
     * Written by stop() on the caller's thread and read by the capture loop, hence volatile; the
     * loop also clears it itself when a read fails.
     */
    private volatile boolean mRecording;
    int mRecordBufferSize;
    AudioRecord mAudioRecord;
    private RecordEventListener recordEventListener;
    /**
     * Non-null from the start of a session until the encoder's finish callback clears it, so
     * startRecord refuses a new session until the previous MP3 is finished.
     */
    volatile Mp3EncodeThread mp3EncodeThread;
    private File mp3File,wavFile;
    /**
     * Counts 16-bit samples read (shorts, not bytes); header and duration math multiply it by 2 to
     * get bytes.
     */
    long totalLenth;
    private  RecordVolumeListener recordVolumeListener;
    /**
     * Time of the last volume callback; callbacks only fire when more than 200 ms have passed
     * since it.
     */
    long lastVolumeTime;

    private int outSampleRate = 22050; //输出mp3 采样率
    private int outBitrate = 64;//输出mp3 码率
    AudioConfig audioConfig;

    public void setOutBitrate(int outBitrate) {
        this.outBitrate = outBitrate;
    }

    public void setOutSampleRate(int outSampleRate) {
        this.outSampleRate = outSampleRate;
    }

    /**
     * Must be called before startRecord, which uses mAudioRecord and mRecordBufferSize as they
     * are.
     */
    public void setAudioConfig(AudioConfig config){
        audioConfig = config;
        initAudioRecord();
    }

    private void initAudioRecord() {
        mRecordBufferSize = AudioUtils.getMinBufferSize(audioConfig);
        // The previous recorder is released before a new one is built, so a config change does not
        // keep two native recorders alive.
        if(mAudioRecord != null){
            mAudioRecord.release();
            mAudioRecord = null;
        }
        LogUtils.e(" mRecordBufferSize:"+mRecordBufferSize);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, audioConfig.getSampleRateInHz(), audioConfig.getInChannelConfig(),
                audioConfig.getAudioFormat(), mRecordBufferSize); //声源，采样率，声道,数据格式，缓冲区大小
    }

    public boolean startRecord(String filePath){
        return startRecord(filePath,false);
    }
    /**
     * Returns false and does nothing while a session runs or its encoder is still finishing;
     * otherwise returns true at once, and later failures show up only in the log and the result
     * listener.
     */
    public boolean startRecord(String filePath,boolean needWave) {
          if(mRecording || mp3EncodeThread != null)
              return false;
        mp3File = new File(filePath);
        if(needWave){
            // The WAV file goes in the MP3's directory, named after the start time.
            wavFile =  new File(mp3File.getParent(),formatTime(System.currentTimeMillis())+".wav");
        }else{
            wavFile=null;
        }
        // Set before the thread starts, so a stop() issued right after this call is still seen by
        // the loop.
        mRecording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mp3EncodeThread == null) {
                    initMp3EncoderThread(mRecordBufferSize);
                }
                FileOutputStream fileOutputStream = null;
                short[] buffer = new short[mRecordBufferSize];
                mAudioRecord.startRecording();
                //开始检测采集数据
                try {
                    if(needWave){
                        fileOutputStream = new FileOutputStream(wavFile);
                    }
                    totalLenth = 0L;
                    while (mRecording) {
                        int readLen = mAudioRecord.read(buffer, 0, mRecordBufferSize);  //关键是录音获取流数据,读操作（采集声音）
                        // A negative count is an AudioRecord error code; it ends the loop, and the
                        // normal stop path below still runs.
                        if (readLen < 0) {
                            mRecording = false;
                            break;
                        }
                        totalLenth += readLen;
                        if(needWave && fileOutputStream!=null) {
                            byte[] data = CommonFunction.GetByteBuffer(buffer, false);
                            fileOutputStream.write(data);
                            fileOutputStream.flush();
                        }
                    if(recordVolumeListener!=null){
                        long now = System.currentTimeMillis();
                        // The dB value is shifted down by 30, clamped to 0..70 and scaled to 0..1,
                        // e.g. 80 dB becomes 50, then 50/70 ≈ 0.71.
                        if(now - lastVolumeTime > 200){
                            float db = calculateVolume(buffer);
                            lastVolumeTime = now;
                            db=db-30 >70 ? 70 : db-30;
                            db=db < 0 ?0:db;
                            recordVolumeListener.onRefreshVolume(db/70f);
                        }
                    }
                        //添加AudioFrame
                        if (mp3EncodeThread != null) {
                            ChangeBuffer frame=null;
                            // Mono blocks pass through as they are. Stereo blocks are interleaved
                            // left/right and are split into two arrays of readLen/2 samples, e.g.
                            // 1024 values give 512 per channel.
                            if(audioConfig.getChannelCount() == 1){
                                frame=new ChangeBuffer(buffer,readLen);
                            }else if(audioConfig.getChannelCount() == 2){
                                // 双声道
                                short[] left=new short[readLen / 2];
                                short[] right=new short[readLen / 2];
                                for (int i = 0; i < readLen / 2; i++) {
                                    left[i]=buffer[i*2];//左为0
                                    right[i]=buffer[i*2+1];//右为1
                                }
                                frame = new ChangeBuffer(left, right, readLen / 2);
                            }
                            mp3EncodeThread.addChangeBuffer(frame);
                        }
                    }
                    android.util.Log.e(TAG, "run: 停止录制 totalLenth:"+totalLenth);
                    // Capture stops and the WAV stream is closed before the header is inserted at
                    // offset 0 of that file.
                    mAudioRecord.stop();
                    if(fileOutputStream!=null){
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    if(needWave) {
                        addHeadData();
                    }
                    stopMp3Encoded();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Zeroing the count makes the reported duration 0 when the WAV file cannot be
                    // opened.
                    totalLenth = 0L;
                    abortRecord(fileOutputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    abortRecord(fileOutputStream);
                }
            }
        }).start();
        return true;
    }

    /**
     * Capture writes headerless PCM; afterwards a header sized by the byte count totalLenth * 2
     * goes in front. On failure the WAV file is deleted, but the listener still receives that File
     * object.
     */
    private void addHeadData() {
        try {
            byte[] header = AudioEncodeUtil.getWaveHeader(totalLenth * 2, audioConfig.getSampleRateInHz(), audioConfig.getChannelCount(), audioConfig.getPCMBitCount());
            FileContentUtils.insert(wavFile,0L,header);
        } catch (IOException e) {
            LogUtils.e(TAG,e.getMessage());
            FileUtils.delete(wavFile);
        }
    }

    /**
     * Stops capture and deletes the partial WAV file, then still finishes the encoder so the
     * listener gets a result.
     */
    private void abortRecord(FileOutputStream fileOutputStream) {
        mRecording = false;
        mAudioRecord.stop();
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException ignored) {
            }
        }
        FileUtils.delete(wavFile);
        stopMp3Encoded();
    }


    /**
     * Returns the block's RMS level in dBFS plus 100: full scale gives 100, amplitude 0.1 gives
     * 80, and silence gives 0 rather than negative infinity.
     */
    private float calculateVolume(short[] rawArray) {
        float sum = 0;
        for (int i = 0; i < rawArray.length; i++) {
            sum += rawArray[i] * rawArray[i];
        }
        // 均方根幅度，归一化到满量程
        float amplitude = (float) Math.sqrt(sum / rawArray.length) / 32768f;
        float price=0;
        if (amplitude > 0){
            price = 100 + (float) (Math.log10(amplitude) * 20.0);
        }
        return price;
    }

    /**
     * Only clears the flag; capture and encoding end later on the recording thread, and the result
     * comes through the listener.
     */
    public void stop(){
        mRecording = false;
    }

    private void stopMp3Encoded() {
        if (mp3EncodeThread != null) {
            mp3EncodeThread.stopSafe(new Mp3EncodeThread.EncordFinishListener() {
                @Override
                public void onFinish() {
                    // Clearing the field here is what lets startRecord accept the next session.
                    mp3EncodeThread = null;
                    //刷新媒体库
                    FileUtils.notifySystemToScan(mp3File);
                    if(recordEventListener!=null) {
                        int PCMBit = audioConfig.getPCMBitCount();
                        // Duration is bytes over byte rate: 44100 Hz mono 16-bit gives 88200
                        // bytes/s, so 441000 samples (882000 bytes) make 10 s.
                        long byteRateSize = audioConfig.getSampleRateInHz()*audioConfig.getChannelCount()*PCMBit/8;
                        float mp3durationS =(totalLenth * 2*1.0f)/byteRateSize ;
                        LogUtils.e(TAG,"mp3文件 :",mp3File.getAbsolutePath()+" 时长（秒）："+mp3durationS);
                        recordEventListener.onRecordResult(mp3File,wavFile,mp3durationS);
                    }
                }
            });
        }else{
            LogUtils.e(TAG,"mp3EncodeThread is null, 代码业务流程有误，请检查！！ ");
            if(recordEventListener!=null) {
                long byteRateSize = audioConfig.getSampleRateInHz()*audioConfig.getChannelCount()*audioConfig.getPCMBitCount()/8;
                recordEventListener.onRecordResult(mp3File,wavFile,(totalLenth * 2*1.0f)/byteRateSize);
            }
        }
    }

    /**
     * If construction fails, mp3EncodeThread stays null. Recording still runs, but no frames are
     * queued and stopMp3Encoded reports the result without an encoded MP3.
     */
    private void initMp3EncoderThread(int bufferSize) {
        try {
            mp3EncodeThread = new Mp3EncodeThread(mp3File, bufferSize, audioConfig,outSampleRate,outBitrate);
            mp3EncodeThread.start();
        } catch (Exception e) {
            LogUtils.e(TAG,e.getMessage());
        }
    }
    /**
     * Formats in the default time zone, with underscores instead of colons between the time
     * fields.
     */
    public String formatTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
        return sdf.format(date);
    }

    public void setRecordResultListener(RecordEventListener listener) {
        this.recordEventListener = listener;
    }

    public void setRecordVolumeListener(RecordVolumeListener recordVolumeListener) {
        this.recordVolumeListener = recordVolumeListener;
    }

    public interface RecordEventListener {
        /**
         * wavFile is null when no WAV was requested; durationS is in seconds.
         */
        void onRecordResult(File mp3File,File wavFile,float durationS);
        List<AudioFrameInfo> shouldMix();
    }
    public interface RecordVolumeListener {
        /**
         * Receives a level between 0 and 1.
         */
        void onRefreshVolume(float db);
    }


}
