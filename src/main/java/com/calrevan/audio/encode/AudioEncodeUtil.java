package com.calrevan.audio.encode;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * PCM to WAV: a 44-byte canonical RIFF header followed by the PCM data, all fields little-endian.
 */
public class AudioEncodeUtil {
    private static String TAG = "AudioEncodeUtil";

    /**
     * Writes pcmPath as a WAV file at wavPath with the given format. Errors are only logged; an
     * unreadable source leaves no complete target.
     */
    public static void convertPcm2Wav(String pcmPath, String wavPath, int sampleRate, int channels, int bitNum) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(pcmPath);
            out = new FileOutputStream(wavPath);
            long pcmLength = in.getChannel().size();
            out.write(getWaveHeader(pcmLength, sampleRate, channels, bitNum));
            byte[] buf = new byte[8192];
            int read;
            while ((read = in.read(buf)) > 0) {
                out.write(buf, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "convertPcm2Wav " + e.toString());
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Header for totalAudioLen bytes of PCM. For example, 1 s of 44100 Hz mono 16-bit is 88200
     * bytes: RIFF size 88236, byte rate 88200, block align 2.
     */
    public static byte[] getWaveHeader(long totalAudioLen, int sampleRate, int channels, int bitNum) {
        long totalDataLen = totalAudioLen + 36;
        long byteRate = (long) sampleRate * channels * bitNum / 8;
        int blockAlign = channels * bitNum / 8;
        byte[] header = new byte[44];
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        writeInt(header, 4, totalDataLen);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        writeInt(header, 16, 16);          // size of the fmt chunk
        writeShort(header, 20, 1);         // format 1 = PCM
        writeShort(header, 22, channels);
        writeInt(header, 24, sampleRate);
        writeInt(header, 28, byteRate);
        writeShort(header, 32, blockAlign);
        writeShort(header, 34, bitNum);
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        writeInt(header, 40, totalAudioLen);
        return header;
    }

    private static void writeInt(byte[] data, int offset, long value) {
        data[offset] = (byte) (value & 0xff);
        data[offset + 1] = (byte) ((value >> 8) & 0xff);
        data[offset + 2] = (byte) ((value >> 16) & 0xff);
        data[offset + 3] = (byte) ((value >> 24) & 0xff);
    }

    private static void writeShort(byte[] data, int offset, int value) {
        data[offset] = (byte) (value & 0xff);
        data[offset + 1] = (byte) ((value >> 8) & 0xff);
    }
}
