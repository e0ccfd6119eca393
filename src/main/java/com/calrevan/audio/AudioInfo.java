package com.calrevan.audio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Format of a WAV file (path, sample rate, channel count, bits per sample), read from its header.
 */
public class AudioInfo {
    private String path;
    private int sampleRate = Constant.ExportSampleRate;
    private int channel = Constant.ExportChannelNumber;
    private int bitNum = Constant.ExportByteNumber * 8;

    /**
     * Reads the "fmt " chunk of a RIFF/WAVE file. A file without a readable WAV header (for
     * example raw PCM) keeps the export format from Constant: 44100 Hz, mono, 16-bit.
     */
    public static AudioInfo createAudioFromFile(File file) {
        AudioInfo info = new AudioInfo();
        info.path = file.getAbsolutePath();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            byte[] head = new byte[12];
            if (raf.read(head) == 12 && tag(head, 0).equals("RIFF") && tag(head, 8).equals("WAVE")) {
                byte[] chunk = new byte[8];
                // Walks the chunks (id + little-endian size) until "fmt ".
                while (raf.read(chunk) == 8) {
                    long size = readInt(chunk, 4) & 0xffffffffL;
                    if (tag(chunk, 0).equals("fmt ")) {
                        byte[] fmt = new byte[16];
                        if (raf.read(fmt) == 16) {
                            info.channel = (fmt[2] & 0xff) | (fmt[3] & 0xff) << 8;
                            info.sampleRate = readInt(fmt, 4);
                            info.bitNum = (fmt[14] & 0xff) | (fmt[15] & 0xff) << 8;
                        }
                        break;
                    }
                    // Chunks are padded to an even size.
                    raf.seek(raf.getFilePointer() + size + (size & 1));
                }
            }
        } catch (IOException e) {
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
        }
        return info;
    }

    private static String tag(byte[] data, int offset) {
        return new String(data, offset, 4);
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }

    public String getPath() {
        return path;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannel() {
        return channel;
    }

    public int getBitNum() {
        return bitNum;
    }
}
