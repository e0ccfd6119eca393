/*
 * Records microphone PCM into a WAV file on a background thread, optionally mixing other audio
 * frames into each buffer or continuing an earlier recording. setAudioConfig must run first, since
 * it builds the AudioRecord and the buffer size both worker threads use. startRecord writes raw
 * samples to a path ending in TEMP_END until stop() clears mRecording, then prepends a WAV header
 * sized from totalLenth, renames the file to drop the suffix and hands it to the event listener.
 * loadRecord copies an earlier WAV's samples into that same temporary file and then continues
 * recording into it, starting paused.
 */
package com.calrevan.audio;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.calrevan.audio.encode.AudioEncodeUtil;
import com.calrevan.audio.mix.AudioMixUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class AWAudioRecorder {
    private String TAG = "AWAudioRecorder";
    AudioConfig audioConfig;
    int mRecordBufferSize;
    AudioRecord mAudioRecord;
    /**
     * Volatile because stop() clears it from the caller's thread while the recording thread polls
     * it.
     */
    private volatile boolean mRecording;
    private RecordLoadListener recordLoadListener;

    public void setAudioConfig(AudioConfig ac) {
        this.audioConfig = ac;
        initAudioRecord();
    }

    public AudioConfig getAudioConfig() {
        return this.audioConfig;
    }

    private void initAudioRecord() {
        // This size also sets the read buffers in loadRecord and startRecord, so it must exist
        // before either runs.
        mRecordBufferSize = AudioUtils.getMinBufferSize(audioConfig);
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        LogUtils.e(" mRecordBufferSize:" + mRecordBufferSize);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                audioConfig.getSampleRateInHz(), audioConfig.getInChannelConfig(), audioConfig.getAudioFormat(),
                mRecordBufferSize);
    }

    /**
     * Bytes of sample data so far, header excluded; it drives getCurrentDuration and the size
     * written into the WAV header.
     */
    long totalLenth;
    /**
     * Source of the last loadRecord call; it is deleted when recording finishes unless it is the
     * resulting file itself.
     */
    String loadOriginalFile;

    public void loadRecord(String wavFile, String destFile) {
        loadOriginalFile = wavFile;
        // This is the same temporary path that startRecord(destFile, true) opens, so the later
        // recording appends after the copied samples.
        String newName = destFile + TEMP_END;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RandomAccessFile tempWavFileAccess = new RandomAccessFile(wavFile, "rw");
                    FileOutputStream fileOutputStream = new FileOutputStream(newName);
                    // Copying only the sample data lets addHeadData write one header for the
                    // combined file later.
                    tempWavFileAccess.seek(44);// wav 的头部描述信息长度
                    byte[] buf = new byte[mRecordBufferSize];
                    int size;
                    totalLenth = 0;
                    while ((size = tempWavFileAccess.read(buf)) > 0) {
                        totalLenth += size;
                        fileOutputStream.write(buf, 0, size);
                        if (recordVolumeListener != null) {
                            long time = System.currentTimeMillis();
                            float volume = (float) calculateVolume(buf);
                            Log.e(TAG, "分贝值:" + volume);
                            lastVolumeTime = time;
                            // The level is clamped to 0..90 and scaled to 0..1, e.g. 45 gives 0.5
                            // and 120 gives 1.
                            if (volume > 90) {
                                volume = 90;
                            }
                            if (volume < 0) {
                                volume = 0;
                            }
                            float percent = volume * 1.0f / 90;
                            if (percent > 1) percent = 1;
                            recordVolumeListener.onRefreshVolume(percent, getCurrentDuration());
                        }
                    }
                    if (recordLoadListener != null) {
                        recordLoadListener.onLoadComplete();
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    tempWavFileAccess.close();
                    // With paused set first, the recording that follows reads nothing from the
                    // microphone until resume() is called.
                    paused = true;
                    startRecord(destFile, true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    private File wavFile;

    public String getRecordingFile() {
        return wavFile == null ? null : wavFile.getAbsolutePath();
    }

    public void startRecord(String fullPath) {
        startRecord(fullPath, false);
    }

    public void startRecord(String fullPath, boolean appendFile) {
        // A call while a recording runs is ignored, including the one from loadRecord.
        if (mRecording) {
            return;
        }
        // Samples go to a temporary path; the finally block renames it to fullPath when recording
        // ends.
        fullPath = fullPath + TEMP_END;
        wavFile = new File(fullPath);
        mRecording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[mRecordBufferSize];
                mAudioRecord.startRecording();
                try {
                    RandomAccessFile wavFileAccess = new RandomAccessFile(wavFile, "rw");
                    // 按字节向文件中写入数据
                    if (appendFile) {
                        if (wavFile != null && wavFile.exists()) {
                            // Writing continues at the end of the file, and totalLenth takes its
                            // length so duration and header include the earlier samples.
                            wavFileAccess.seek(totalLenth = wavFileAccess.length());
                        }
                    } else {
                        totalLenth = 0;
                    }
                    while (mRecording) {
                        // While paused the loop keeps checking mRecording without reading, so the
                        // paused span adds nothing to the file.
                        if (!paused) {
                            int size = mAudioRecord.read(buf, 0, buf.length);
                            totalLenth += size;
                            if (recordVolumeListener != null) {
                                long time = System.currentTimeMillis();
                                float volume = (float) calculateVolume(buf);
                                Log.e(TAG, "分贝值:" + volume);
                                lastVolumeTime = time;
                                if (volume > 90) {
                                    volume = 90;
                                }
                                if (volume < 0) {
                                    volume = 0;
                                }
                                float percent = volume * 1.0f / 90;
                                if (percent > 1) percent = 1;
                                recordVolumeListener.onRefreshVolume(percent, getCurrentDuration());
                            }
                            //混音处理
                            List<AudioFrameInfo> list;
                            // Mixing happens only when the listener returns a non-empty list;
                            // otherwise the microphone buffer is written as is.
                            if (recordEventListener != null && (list = recordEventListener.shouldMix()) != null && list.size() > 0) {
                                // Row 0 is the microphone buffer and each later row a frame scaled
                                // by its volume, e.g. two frames give three rows.
                                byte[][] dataArr = new byte[list.size() + 1][];
                                dataArr[0] = buf;
                                for (int i = 0; i < dataArr.length - 1; i++) {
                                    dataArr[i + 1] = AudioUtils.changeFrameDataWithVolume(list.get(i).getData(),
                                            list.get(i).getVolume());
                                }
                                byte[] mixData = AudioMixUtils.mixFrameData(dataArr);
                                wavFileAccess.write(mixData);
                            } else {
                                wavFileAccess.write(buf);
                            }
                        }
                    }
                    Log.e(TAG, "run: 停止录制 totalLenth:" + totalLenth);
                    mAudioRecord.stop();
                    wavFileAccess.close();
                    // The header needs the final totalLenth, so it is inserted only after the loop
                    // ends and the file is closed.
                    addHeadData();
                } catch (FileNotFoundException e) {
                    mAudioRecord.stop();
                    Log.e(TAG, "111 " + e.toString());
                } catch (IOException e) {
                    mAudioRecord.stop();
                    Log.e(TAG, "222 " + e.toString());

                } finally {
                    // This runs after success and after an I/O error alike, so the file is renamed
                    // and the listener called on either path.
                    String oldFileName = wavFile.getName().replace(TEMP_END, "");
                    String oldFileFullPath = wavFile.getParent() + File.separator + oldFileName;
                    // An existing file at the final path is deleted first so the rename can take
                    // its name.
                    FileUtils.delete(oldFileFullPath);
                    FileUtils.rename(wavFile, oldFileName);
                    // From here getRecordingFile returns the final path instead of the temporary
                    // one.
                    wavFile = new File(oldFileFullPath);
                    if (loadOriginalFile != null) {
                        if (!new File(loadOriginalFile).getAbsolutePath().equals(wavFile.getAbsolutePath())) {
                            FileUtils.delete(loadOriginalFile);
                        }
                        loadOriginalFile = null;
                    }
                    FileUtils.notifySystemToScan(wavFile);
                    float duration = getCurrentDuration();
                    Log.e(TAG, "录音文件：" + wavFile.getAbsolutePath() + "  size:" + FileUtils.getLength(wavFile) + " 时长(秒):" + duration);
                    // Called on the recording thread, not the caller's.
                    if (recordEventListener != null)
                        recordEventListener.onRecordResult(wavFile);
                }

            }
        }).start();
    }

    public float getCurrentDuration() {
        int bitDeep = audioConfig.getPCMBitCount();
        // Bytes per second of PCM, e.g. 44100 Hz, 2 channels and 16 bits give 176400, so 352800
        // bytes last 2.0 s.
        int byteRate = audioConfig.getSampleRateInHz() * audioConfig.getChannelCount() * bitDeep / 8;
        return totalLenth * 1.0f / byteRate;
    }

    private void addHeadData() {
        try {
            byte[] header = AudioEncodeUtil.getWaveHeader(totalLenth,
                    audioConfig.getSampleRateInHz(), audioConfig.getChannelCount(), audioConfig.getPCMBitCount());
            // Inserting at offset 0 puts the header ahead of the samples; an IOException here is
            // dropped and the file keeps no header.
            FileContentUtils.insert(wavFile, 0, header);
        } catch (IOException e) {
        }
    }

    /**
     * 获得当前音量的方法
     */
    private double calculateVolume(byte[] buffer) {
        double sum = 0;
        // Samples are read as 16-bit little-endian byte pairs, so the buffer length must be even
        // or buffer[i + 1] runs past the end.
        for (int i = 0; i < buffer.length; i += 2) {
            int L = buffer[i] & 0xFF;
            int H = buffer[i + 1] & 0xFF;
            int lSample = (L + (H << 8));
            if (lSample >= 32768) {
                // Values from 32768 up become negative, e.g. bytes 0x00 0x80 give 32768 and then
                // -32767, while 0xFFFF gives 0.
                lSample = (0XFFFF - lSample) * (-1);
            }
            sum += Math.abs(lSample);
        }
        // Dividing by the byte count, twice the sample count, makes mean half the average absolute
        // sample.
        double mean = sum / buffer.length;
        // Adding 1 keeps silence at 0 rather than negative; a mean of 18 gives 10 * log10(10) =
        // 10.
        double volume = 10 * Math.log10(1 + mean / 2.0);
        return volume;
    }

    public static final String TEMP_END = ".temp";
    long lastVolumeTime;
    private RecordVolumeListener recordVolumeListener;
    private RecordEventListener recordEventListener;
    /**
     * Volatile because pause() and resume() change it from the caller's thread while the recording
     * loop reads it.
     */
    volatile boolean paused = false;

    public void pause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public void resume() {
        if (paused) {
            paused = false;
        }
    }

    public void stop() {
        // Only signals the recording thread; stopping, header writing and renaming then happen
        // there after the current pass, and the file arrives through onRecordResult.
        this.mRecording = false;
    }

    public void setRecordVolumeListener(RecordVolumeListener recordVolumeListener) {
        this.recordVolumeListener = recordVolumeListener;
    }

    public boolean isRecording() {
        return mRecording && !paused;
    }

    public void setRecordResultListener(RecordEventListener recordResultListener) {
        this.recordEventListener = recordResultListener;
    }

    public void setRecordLoadListener(RecordLoadListener loadListener) {
        this.recordLoadListener = loadListener;
    }

    public interface RecordVolumeListener {
        /**
         * 回调音量
         *
         * @param volume          音量比例，0~1
         * @param currentDuration 当前时长(秒)
         */
        void onRefreshVolume(float volume, float currentDuration);
    }

    public interface RecordEventListener {
        void onRecordResult(File file);

        /**
         * Called on the recording thread once per buffer read; the returned frames are mixed into
         * that buffer.
         */
        List<AudioFrameInfo> shouldMix();
    }

    public interface RecordLoadListener {
        void onLoadComplete();
    }
}
