/*
 * Static audio helpers: buffer sizing for AudioRecord and AudioTrack, in-place volume scaling of
 * 16-bit PCM bytes, and duration or sample-rate lookups from a raw PCM size or from a media file's
 * first track via MediaExtractor.
 */
package com.calrevan.audio;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class AudioUtils {
    private static String TAG="AudioUtils";

    /**
     * 得到录音与播放所需缓冲区大小中的较大值
     */
    public static int getMinBufferSize(AudioConfig audioConfig) {
        // Taking the larger size lets one buffer serve both recording and playback of the same
        // format.
        return Math.max(getRecordMinBufferSize(audioConfig.getSampleRateInHz(), audioConfig.getInChannelConfig(), audioConfig.getAudioFormat()),
                getPlayMinBufferSize(audioConfig.getSampleRateInHz(), audioConfig.getOutChannelConfig(), audioConfig.getAudioFormat()));
    }

    /**
     * 得到audioRecord最小缓冲区大小,-1为error,-2为参数错误
     */
    public static int getRecordMinBufferSize(int frequency, int channelCount, int audioFormat) {
        return AudioRecord.getMinBufferSize(frequency, channelCount, audioFormat);
    }


    /**
     * 得到AudioTrack最小播放缓冲区大小,-1为error
     */
    public static int getPlayMinBufferSize(AudioConfig audioConfig) {
        return getPlayMinBufferSize(audioConfig.getSampleRateInHz(), audioConfig.getOutChannelConfig(), audioConfig.getAudioFormat());
    }

    /**
     * 得到AudioTrack最小播放缓冲区大小,-1为error,-2为参数错误
     */
    public static int getPlayMinBufferSize(int frequency, int channelCount, int audioFormat) {
        return AudioTrack.getMinBufferSize(frequency, channelCount, audioFormat);
    }


    /**
     * Scales 16-bit little-endian samples in place and returns the same array. Each result is
     * clamped to the short range, e.g. 20000 × 2 = 40000 becomes 32767. The length must be even,
     * since data[i + 1] is read for each pair.
     */
    public static byte[] changeFrameDataWithVolume(byte[] data, float volume ) {
        // Volume 1 returns the input untouched, skipping the loop.
        if (volume == 1f) {
            return data;
        }
        for (int i = 0; i < data.length; i = i + 2) {
            //先合成：高位在前，低位在后
            int t = ByteUtil.byte2Short(data[i + 1],data[i]);
            t = (int) (t * volume); // 调节音量
            if (t > 32767)//判断是否超出short最大值(溢出，回绕)
                t = 32767; //取最大值
            else if (t < -32768) {//判断是否超出short最小值（溢出回绕）
                t = -32768;//直接设置成最小；
            }
            byte[] result = ByteUtil.short2Byte((short)t);
            //设置回数组当中，再拆分；
            data[i + 1] = result[0];//高位
            data[i] = result[1];//低位
        }
        return data;
    }

    /**
     * Assumes headerless PCM: bytes over byte rate, e.g. 882000 bytes at 44100 Hz mono 16-bit is
     * 10 s.
     */
    public static float getPcmDuration(File pcmFile, AudioConfig audioConfig){
        int PCMBit = audioConfig.getPCMBitCount();
        long byteRateSize = audioConfig.getSampleRateInHz() * audioConfig.getChannelCount() * PCMBit / 8;
        return (pcmFile.length() * 1.0f)/ byteRateSize;
    }

    public static long getDuration(String filePath) {
        if(!FileUtils.isFileExists(filePath)){
            return 0;
        }
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(filePath);
            // Track 0's duration is in microseconds, so dividing by 1000 gives milliseconds; a
            // missing file or an IOException gives 0.
            long duration = extractor.getTrackFormat(0).getLong(MediaFormat.KEY_DURATION);
            return duration / 1000;
        } catch (IOException e) {
            Log.e(TAG,e.getMessage());
            return 0;
        } finally {
            if (extractor != null)
                extractor.release();
        }
    }

    public static int getSampleRate(String filePath) {
        if(!FileUtils.isFileExists(filePath))
            return 0;
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(filePath);

            // Only track 0 is read; a missing sample-rate key gives 44100, while a missing file or
            // an IOException gives 0.
            MediaFormat mediaFormat = extractor.getTrackFormat(0);

            // 获取采样率
            if (mediaFormat.containsKey("sample-rate")) {
                return  mediaFormat.getInteger("sample-rate");
            }
            // 返回默认采样率（如果未获取到）
            return 44100;
        } catch (IOException e) {            Log.e(TAG,e.getMessage());
            return 0;
        } finally {
            if (extractor != null)
                extractor.release();
        }
    }




}
