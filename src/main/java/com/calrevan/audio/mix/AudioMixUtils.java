/*
 * Handles 16-bit little-endian PCM: it sums equal-length frames with clipping, scales samples by a
 * volume factor, and mixes two WAV files into a new WAV. mixAudio opens both inputs past their
 * 44-byte headers. mixData then writes the mixed bytes to a temporary PCM file whose length
 * follows the second input, while the first input loops. mixAudio converts that file to WAV in the
 * first input's format and deletes it. changeDataWithVolume works in place and Mp3Encode also uses
 * it. The private copy and position helpers work on the same headerless byte layout.
 */
package com.calrevan.audio.mix;

import android.util.Log;

import com.calrevan.audio.AudioInfo;
import com.calrevan.audio.ByteUtil;
import com.calrevan.audio.encode.AudioEncodeUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioMixUtils {

    private static String TAG = "AudioMixUtils";

    private static final int WAVE_HEAD_SIZE = 44;
    /**
     * 合并帧数据
     */
    public static byte[] mixFrameData(byte[][] rawData) {
        // Null or empty input gives null, and a single array is returned unchanged; otherwise the
        // result is written into rawData[0], so that array is overwritten.
        if (rawData == null || rawData.length == 0) {
            return null;
        }
        byte[] newData = rawData[0];

        if (rawData.length == 1) {
            return newData;
        }
        // Every array must match the first in length; any mismatch returns null before anything is
        // changed.
        for (int i = 0; i < rawData.length; i++) {
            if (rawData[i].length != newData.length) {
                Log.e("app", "column of the road of audio + " + i + " is diffrent.");
                return null;
            }
        }
        // 用于存放pcm数据
        short[][] temp = new short[rawData.length][rawData[0].length / 2];
        // 将每个声道的byte[]转成short[]存放到temp[i]中
        for (int i = 0; i < temp.length; i++) {
            for (int j = 0; j < temp[0].length; j++) {
                // Takes the low byte first and shifts the high byte up; the short cast restores
                // the sign.
                temp[i][j] = (short) ((rawData[i][j * 2] & 0xff) | (rawData[i][j * 2 + 1] & 0xff) << 8);
            }
        }
        // 用于存放合并后的pcm数据
        short[] newPCM = new short[temp[0].length];
        // 将所有声道同索引的pcm数据相加，得到newPCM
        for (int i = 0; i < newPCM.length; i++) {
            int sum = 0;
            for (int j = 0; j < temp.length; j++) {
                sum += temp[j][i];
            }
            // Clipping keeps overflow from wrapping: 30000 plus 10000 gives 40000, which is stored
            // as 32767.
            newPCM[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
        }
        // 将newPCM拆成一一对应的两个byte数据
        for (int i = 0; i < newPCM.length; i++) {
            newData[i * 2] = (byte) (newPCM[i] & 0xff);
            newData[i * 2 + 1] = (byte) ((newPCM[i] & 0xff00) >> 8);
        }
        return newData;
    }

    /**
     * 按指定音量合并两个wav音频
     *
     * @param info1       第一个音频
     * @param info2       第二个音频，决定合并结果的长度
     * @param target      合并后的pcm音频文件需要转为wav格式。
     * @param ratio       第一个音频的音量百分比
     * @param ratioAudio2 第二个音频的音量百分比
     */
    public static boolean mixAudio(AudioInfo info1, AudioInfo info2, File target, float ratio, float ratioAudio2) {
        String path1 = info1.getPath();
        String path2 = info2.getPath();
        int sampleRate = info1.getSampleRate();
        int channel = info1.getChannel();
        int bitNum = info1.getBitNum();
        // Intermediate headerless PCM sits next to the target and is deleted after conversion.
        String targetPcmPath = target.getPath() + ".tempPcm";

        RandomAccessFile randomAccessFile1 = null;
        RandomAccessFile randomAccessFile2 = null;
        RandomAccessFile targetRa = null;
        try {
            randomAccessFile1 = new RandomAccessFile(path1, "rw");

            randomAccessFile2 = new RandomAccessFile(path2, "rw");
            targetRa = new RandomAccessFile(targetPcmPath, "rw");

            // The mix length is the second file's data size; the first file's length does not
            // limit it.
            int len2 = (int) (randomAccessFile2.length());
            int maxLength = len2 - WAVE_HEAD_SIZE;

            /**
             * 跳过文件头
             */
            randomAccessFile1.seek(WAVE_HEAD_SIZE + 0);
            randomAccessFile2.seek(WAVE_HEAD_SIZE);

             mixData(randomAccessFile1, randomAccessFile2, targetRa, maxLength, ratio, ratioAudio2);
        } catch (Exception e) {
            // Any failure while opening or mixing, including the RuntimeException thrown by
            // mixData, returns false.
            Log.e(TAG, "444" + e.toString());
            return false;
        } finally {
            //关闭文件流
            try {
                // A return inside finally replaces any earlier result, so a failed close gives
                // false even after a successful mix.
                if (randomAccessFile1 != null) {
                    randomAccessFile1.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "333" + e.toString());
                return false;
            }
            try {
                if (randomAccessFile2 != null) {
                    randomAccessFile2.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "222" + e.toString());
                return false;
            }
            try {
                if (targetRa != null) {
                    targetRa.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "1111" + e.toString());

                return false;
            }
        }

        // Reached only when mixing and every close succeeded; the output uses the first file's
        // rate, channels and bit depth.
        AudioEncodeUtil.convertPcm2Wav( targetPcmPath,target.getAbsolutePath(), sampleRate, channel, bitNum);
        File file = new File(targetPcmPath);
        file.delete();
        return true;

    }

    /**
     * 采用指定音量的合并方法
     *
     * @param randomAccessFile1 第一个音频，读完后从wav头之后循环读取
     * @param randomAccessFile2 第二个音频
     * @param target            合并结果
     * @param maxPcmLength      需要合并的总字节长度
     */
    private static void mixData(RandomAccessFile randomAccessFile1, RandomAccessFile randomAccessFile2,
                                RandomAccessFile target, int maxPcmLength, float ratio, float ratioAudio2) {

        MultiAudioMixer audioMixer = MultiAudioMixer.createDefaultAudioMixer();
        byte[] audio1Read = new byte[2048];
        byte[] audio2Read = new byte[audio1Read.length];
        byte[] audioRead;
        int len2;
        int len1;
        int totalReadCounter = 0;

        try {
            while ((len2 = randomAccessFile2.read(audio2Read)) != -1) {
                // Each chunk of the second file is paired with the next chunk of the first file,
                // using the same buffer size.
                len1 = randomAccessFile1.read(audio1Read);

                //第一个音频读完后，需要重新从wav头之后开始读取
                if (len1 <= 0) {
                    // Loops the first audio: it restarts just after its header, so it repeats
                    // under the whole second track.
                    randomAccessFile1.seek(WAVE_HEAD_SIZE);
                    len1 = randomAccessFile1.read(audio1Read);
                }

                if (len1 <= 0) {
                    // If the first file has no data even after rewinding, only the scaled second
                    // chunk is written.
                    audioRead = changeDataWithVolume(audio2Read, ratioAudio2);
                } else {

                    //修改音量
                    audio1Read = changeDataWithVolume(audio1Read, ratio);
                    audio2Read = changeDataWithVolume(audio2Read, ratioAudio2);

                    audioRead = audioMixer.mixRawAudioBytes(new byte[][]{audio1Read, audio2Read});

                }
                totalReadCounter += len2;

                target.write(audioRead);

                // Stops once maxPcmLength bytes are counted; with 5000 bytes the running total
                // goes 2048, 4096, then 6144, which ends the loop on the third chunk.
                int restNum2 = maxPcmLength - totalReadCounter;
                if (restNum2 <= 0) {
                    break;
                } else if (restNum2 < audio2Read.length) {
                    // When less than a buffer remains, fresh zero-filled arrays replace the used
                    // ones, so bytes that a shorter final read leaves untouched are silence rather
                    // than the previous chunk.
                    audio1Read = new byte[2048];
                    audio2Read = new byte[2048];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping the exception lets the catch in mixAudio report the failure by returning
            // false.
            throw new RuntimeException(e);
        }
    }

    /**
     * 将音轨的声音乘以一个固定的音量增益
     *
     * @param audio1IO          16位pcm数据
     * @param sourceAudioVolume pcm增益
     */

    public static byte[] changeDataWithVolume(byte[] audio1IO, float sourceAudioVolume) {
        // Each step handles one 16-bit sample, so the array length must be even.
        for (int i = 0; i < audio1IO.length; i += 2) {
            short byLow = ByteUtil.byte2Short(audio1IO[i + 1], audio1IO[i]);
            // The cast truncates toward zero, so at volume 0.5 a sample of 1001 becomes 500.
            int tmp = ((int) ((byLow) * sourceAudioVolume));

            // Clamping keeps loud results from wrapping: 20000 at volume 2.0 gives 40000, which is
            // stored as 32767.
            if (tmp > Short.MAX_VALUE) {
                tmp = Short.MAX_VALUE;
            }
            if (tmp < Short.MIN_VALUE) {
                tmp = Short.MIN_VALUE;
            }

            byte[] reByte = ByteUtil.short2Byte((short) tmp);
            // The bytes go back in positions that mirror the order in which they were passed to
            // byte2Short, so each sample keeps its layout.
            audio1IO[i + 1] = reByte[0];
            audio1IO[i] = reByte[1];
        }
        return audio1IO;
    }



    /**
     * 获取开始裁剪的指针位置，需要保证裁剪指针刚好在某一个采样头部！！
     * @param position   秒数
     * @param sampleRate
     * @param channel
     * @param bitNum
     * @return
     */
    private static int getPositionFromWave(float position, int sampleRate, int channel,int bitNum){
        // Rounds down to a whole frame: 0.5 s at 11025 Hz, stereo, 16 bits gives 22050 bytes, and
        // with 4-byte frames that becomes 22048.
        int adjustBytes= (int)(position*sampleRate*channel*(bitNum/8));
        int adjustFrameNum=channel*(bitNum/8);
        int adjustBytes_=((int)(adjustBytes/adjustFrameNum))*adjustFrameNum;
        return adjustBytes_;
    }

    /**
     * 从in复制数据到out
     *
     * @param in
     * @param out
     * @param totalLengthNum 需要截取的总字节长度，之所以设置这个数值，是为了防止直接读取到文件的最后部分，导致大缓冲区找不到数据。
     */
    private static void copyData(RandomAccessFile in, RandomAccessFile out, int totalLengthNum) {
        // Copies until totalLengthNum bytes have been written or the file ends; exceptions are
        // only printed, so callers get no error.
        byte[] data = new byte[2048];
        int read;
        int readNum = 0;
        int restNum = 0;
        try {
            while ((read = in.read(data)) != -1) {
                out.write(data, 0, read);
                readNum += read;
                //如果已经存在文件尾部，就跳出循环
                restNum = totalLengthNum - readNum;
                // With a total of 5000 bytes, two reads of 2048 leave 904, so the buffer shrinks
                // to 904 and the last read ends exactly at the limit.
                if (restNum <= 0) {
                    break;
                } else if (restNum < data.length) {
                    //修改读取的字节数，让byte数组和指针一致
                    data = new byte[restNum];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 指定音量的方法
     *
     * @param in
     * @param out
     * @param totalLengthNum 需要截取的总字节长度，之所以设置这个数值，是为了防止直接读取到文件的最后部分，导致大缓冲区找不到数据。
     */
    private static void copyData(RandomAccessFile in, RandomAccessFile out, int totalLengthNum, float volume) {
        byte[] data = new byte[2048];
        int read;
        int readNum = 0;
        int restNum = 0;
        try {
            while ((read = in.read(data)) != -1) {

                // The whole buffer is scaled, then only the bytes actually read are written.
                data = changeDataWithVolume(data, volume);

                out.write(data, 0, read);
                readNum += read;
                //如果已经存在文件尾部，就跳出循环
                restNum = totalLengthNum - readNum;
                if (restNum <= 0) {
                    break;
                } else if (restNum < data.length) {
                    //修改读取的字节数，让byte数组和指针一致
                    data = new byte[restNum];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
