/*
 * Encodes a raw 16-bit PCM or WAV file to MP3 through one shared instance and a background
 * Mp3EncodeThread. start reads the source in chunks of the minimum recorder buffer size and can
 * rescale the volume of each chunk. It turns the bytes into little-endian shorts, splits stereo
 * into left and right arrays, and queues each chunk on the thread. After the last chunk it asks
 * the thread to stop, and the thread's finish callback clears the thread field, asks the system to
 * scan the new file and notifies the listener. The listener also receives read errors and thread
 * construction errors, so it should be set before start.
 */
package com.calrevan.audio.encode;

import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.calrevan.audio.AudioConfig;
import com.calrevan.audio.AudioUtils;
import com.calrevan.audio.mix.AudioMixUtils;
import com.zlw.main.recorderlib.recorder.mp3.ChangeBuffer;
import com.zlw.main.recorderlib.recorder.mp3.Mp3EncodeThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Mp3Encode {
    private static String TAG = "Mp3Encode";
    /**
     * Created lazily by getInstance; every caller shares its fields, including the current thread
     * and the listener.
     */
    private static Mp3Encode instance = null;

    /**
     * Output sample rate in Hz and bitrate, passed to the encoder thread when it is built; no
     * shown method changes them.
     */
    private int outSampleRate = 22050;
    private int outBitrate = 64;

    /**
     * Chunk size in bytes for each read from the source file, taken from AudioUtils for the
     * current config.
     */
    int mBufferSize;

    private Mp3EncodeListener mp3EncodeListener;
    Mp3EncodeThread mp3EncodeThread;

    private File mp3File;
    private AudioConfig audioConfig;

    private Mp3Encode() {

    }

    public static Mp3Encode getInstance() {
        if (instance == null) {
            synchronized (Mp3Encode.class) {
                if (instance == null) {
                    instance = new Mp3Encode();
                }
            }
        }
        return instance;
    }

    public void start(AudioConfig audioConfig,String pcmPath,String targetMp3Path,boolean needTransVolume,float sourceVolume) {
        // The target file and config must be stored before the thread is created, because
        // initMp3EncoderThread passes both to its constructor.
        mp3File = new File(targetMp3Path);
        this.audioConfig =audioConfig;
        mBufferSize = AudioUtils.getMinBufferSize(audioConfig);


        // An existing thread is reused; only the finish callback in stopMp3Encoded clears it.
        if (mp3EncodeThread == null) {
            initMp3EncoderThread(mBufferSize);
        }

        // 从pcm中读取到byte[]
        try (RandomAccessFile pcmFile = new RandomAccessFile(pcmPath, "rw")) {

            byte[] origin = new byte[mBufferSize];

            // 处理文件中的wav头
            if (pcmFile.length() > 44) {
                // Skips a 44-byte WAV header; a file of 44 bytes or fewer is read from the start.
                pcmFile.seek(44);
            }

            int read;
            Log.e(TAG,  " mp3 start encode needChangeVolume:" + needTransVolume + " volume:" + sourceVolume);
            while ((read = pcmFile.read(origin)) > 0) {
                // The last read may fill only part of origin, so the copy keeps just the valid
                // bytes for the volume change and the short conversion.
                byte[] bufferRead = new byte[read];
                System.arraycopy(origin, 0, bufferRead, 0, read);
                if (needTransVolume) {
                    bufferRead = AudioMixUtils.changeDataWithVolume(bufferRead, sourceVolume);
                }

                // byte[]转short[]
                short[] realData = bytesToShort(bufferRead);
                // Number of 16-bit samples, which is half the byte count; bytesToShort drops an
                // odd trailing byte.
                int readSize = realData.length;

                if (mp3EncodeThread != null) {
                    ChangeBuffer changeBuffer = null;
                    if (audioConfig.getChannelCount() == 1) {
                        changeBuffer = new ChangeBuffer(realData, readSize);
                    } else if (audioConfig.getChannelCount() == 2) {

                        // Example: with 8 samples, left gets r0,r2,r4,r6 and right gets
                        // r1,r3,r5,r7.
                        short[] leftBuffer = new short[readSize / 2];
                        short[] rightBuffer = new short[readSize / 2];

                        // 采样交替存放，偶数位放入左声道，奇数位放入右声道
                        for (int i = 0; i < readSize / 2; i++) {
                            leftBuffer[i] = realData[i * 2];
                            rightBuffer[i] = realData[i * 2 + 1];
                        }
                        changeBuffer = new ChangeBuffer(leftBuffer, rightBuffer, readSize / 2);
                    }

                    mp3EncodeThread.addChangeBuffer(changeBuffer);
                }

            }
            // Runs only after the whole file has been queued; if reading fails, the catch blocks
            // report the error and no stop request is made.
            stopMp3Encoded();
        } catch (FileNotFoundException e1) {
            if (mp3EncodeListener != null) {
                mp3EncodeListener.onFailed(e1);
            }
        } catch (IOException e) {
            if (mp3EncodeListener != null) {
                mp3EncodeListener.onFailed(e);
            }
        }
    }


    /**
     * 停止编码
     */
    private void stopMp3Encoded() {
        if (mp3EncodeThread != null) {
            mp3EncodeThread.stopSafe(new Mp3EncodeThread.EncordFinishListener() {
                @Override
                public void onFinish() {
                    // Clearing the field lets the next start build a fresh thread for its own
                    // target file.
                    mp3EncodeThread = null;
                    LogUtils.e(TAG, "mp3文件 :", mp3File.getAbsolutePath());
                    FileUtils.notifySystemToScan(mp3File);

                    if(mp3EncodeListener!=null){
                        mp3EncodeListener.onFinish(mp3File);
                    }
                }
            });
        }
        else {
            LogUtils.e(TAG, "mp3EncodeThread is null, 代码业务流程有误，请检查！！ ");
        }
    }

    /**
     * byte 转 short 并不是简单的强制转换，这主要是因为采样大小和端对齐的的问题
     */
    private short[] bytesToShort(byte[] data) {
        if (data == null) {
            return null;
        } else {
            short[] out = new short[data.length / 2];
            // Pairs bytes low byte first, so {0x34, 0x12} becomes the short 0x1234.
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
            return out;
        }
    }

    /**
     * A construction failure is logged and reported to the listener. start then reads the whole
     * file without queuing anything.
     */
    private void initMp3EncoderThread(int bufferSize) {
        try {
            // Uses the mp3File and audioConfig stored by start, together with the fixed output
            // rate and bitrate.
            mp3EncodeThread = new Mp3EncodeThread(mp3File, bufferSize, audioConfig,outSampleRate, outBitrate);
            mp3EncodeThread.start();
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            if (mp3EncodeListener != null) {
                mp3EncodeListener.onFailed(e);
            }
        }
    }



    /**
     * Stored on the shared instance, so it replaces any earlier listener for later encodes.
     */
    public void setMp3EncodeListener(Mp3EncodeListener mp3EncodeListener) {
        this.mp3EncodeListener = mp3EncodeListener;
    }

    /**
     * onFailed can come from thread creation or file errors; onFinish receives the target file
     * once the thread reports completion.
     */
    public interface Mp3EncodeListener {
        void onFailed(Exception e);

        void onFinish(File mp3File);
    }

}
