// Stand-in for SoundTouch's Android wrapper (net.surina.soundtouch), which no registry here serves; the real class
// loads a native library, this one is plain Java. processFile reads a 16-bit PCM WAV, changes tempo (duration
// without pitch) by a WSOLA time-stretch (overlapping Hann-windowed frames, each placed where it best matches
// the previous one), and pitch and speed by linear-interpolation resampling, and writes a 16-bit PCM WAV with
// the input's sample rate and channel count.
package net.surina.soundtouch;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class SoundTouch {
    // Frame length and how far a frame may move to match its predecessor, in seconds.
    private static final double FRAME_SECONDS = 0.04;
    private static final double SEEK_SECONDS = 0.01;

    private float tempo = 1.0f;
    private float pitchSemiTones = 0.0f;
    private float speed = 1.0f;

    public SoundTouch() {
    }

    /**
     * Playback tempo without pitch change: 1.0 unchanged, 1.5 plays in 2/3 of the time.
     */
    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    /**
     * Pitch change in semitones (+12 is an octave up) without duration change.
     */
    public void setPitchSemiTones(float pitchSemiTones) {
        this.pitchSemiTones = pitchSemiTones;
    }

    /**
     * Playback rate changing tempo and pitch together, like playing a tape faster: 2.0 is half the
     * duration and an octave up.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * @return 0 when outputWav was written, -1 when the input cannot be read as 16-bit PCM WAV,
     * the settings are not positive, or the output cannot be written
     */
    public int processFile(String inputWav, String outputWav) {
        if (!(tempo > 0) || !(speed > 0) || Float.isInfinite(tempo) || Float.isInfinite(speed)
                || Float.isNaN(pitchSemiTones) || Float.isInfinite(pitchSemiTones)) {
            return -1;
        }
        Wav wav;
        try {
            wav = readWav(inputWav);
        } catch (IOException e) {
            return -1;
        }
        if (wav == null) {
            return -1;
        }
        double pitch = Math.pow(2.0, pitchSemiTones / 12.0);
        // Pitch p = stretch to p times the length, then resample by p; tempo and speed divide the
        // length. Duration ends up divided by tempo * speed, pitch multiplied by speed * p.
        double stretch = tempo / pitch;
        double rate = speed * pitch;
        float[][] channels = wav.channels;
        if (Math.abs(stretch - 1.0) > 1e-6) {
            channels = timeStretch(channels, stretch, wav.sampleRate);
        }
        if (Math.abs(rate - 1.0) > 1e-6) {
            channels = resample(channels, rate);
        }
        try {
            writeWav(outputWav, channels, wav.sampleRate);
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    /**
     * WSOLA: output length is input length / factor.
     */
    private static float[][] timeStretch(float[][] in, double factor, int sampleRate) {
        int channelCount = in.length;
        int length = in[0].length;
        int frame = Math.max(4, (int) Math.round(sampleRate * FRAME_SECONDS) / 2 * 2);
        int hop = frame / 2;
        int seek = (int) Math.round(sampleRate * SEEK_SECONDS);
        int outLength = (int) Math.ceil(length / factor);
        float[] mix = new float[length];
        for (float[] channel : in) {
            for (int i = 0; i < length; i++) {
                mix[i] += channel[i];
            }
        }
        float[] window = new float[frame];
        for (int j = 0; j < frame; j++) {
            window[j] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * j / frame));
        }
        float[][] out = new float[channelCount][outLength + frame];
        float[] weight = new float[outLength + frame];
        int previousStart = -1;
        for (int k = 0; k * hop < outLength; k++) {
            int nominal = (int) Math.round(k * hop * factor);
            int start = nominal;
            if (previousStart >= 0) {
                // The frame that would continue the previous one seamlessly starts hop samples
                // after it; pick the start near the nominal one that resembles it most.
                int natural = previousStart + hop;
                double best = Double.NEGATIVE_INFINITY;
                for (int candidate = Math.max(0, nominal - seek); candidate <= nominal + seek; candidate++) {
                    double correlation = 0;
                    for (int j = 0; j < hop; j += 2) {
                        correlation += sample(mix, candidate + j) * sample(mix, natural + j);
                    }
                    if (correlation > best) {
                        best = correlation;
                        start = candidate;
                    }
                }
            }
            previousStart = start;
            int outStart = k * hop;
            for (int j = 0; j < frame; j++) {
                for (int c = 0; c < channelCount; c++) {
                    out[c][outStart + j] += sample(in[c], start + j) * window[j];
                }
                weight[outStart + j] += window[j];
            }
        }
        float[][] result = new float[channelCount][outLength];
        for (int i = 0; i < outLength; i++) {
            float w = weight[i] > 1e-3f ? weight[i] : 1f;
            for (int c = 0; c < channelCount; c++) {
                result[c][i] = out[c][i] / w;
            }
        }
        return result;
    }

    /**
     * Linear interpolation; output length is input length / rate, pitch is multiplied by rate.
     */
    private static float[][] resample(float[][] in, double rate) {
        int length = in[0].length;
        int outLength = (int) Math.floor(length / rate);
        float[][] out = new float[in.length][outLength];
        for (int i = 0; i < outLength; i++) {
            double position = i * rate;
            int index = (int) position;
            float fraction = (float) (position - index);
            for (int c = 0; c < in.length; c++) {
                float a = sample(in[c], index);
                float b = sample(in[c], index + 1);
                out[c][i] = a + (b - a) * fraction;
            }
        }
        return out;
    }

    private static float sample(float[] data, int index) {
        return index >= 0 && index < data.length ? data[index] : 0f;
    }

    private static final class Wav {
        int sampleRate;
        float[][] channels;
    }

    /**
     * Reads a RIFF/WAVE file with 16-bit PCM data; null when it is not one.
     */
    private static Wav readWav(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] bytes;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            bytes = new byte[(int) raf.length()];
            raf.readFully(bytes);
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || !"RIFF".equals(tag(bytes, 0)) || !"WAVE".equals(tag(bytes, 8))) {
            return null;
        }
        int channelCount = 0;
        int sampleRate = 0;
        int bitsPerSample = 0;
        int format = 0;
        int dataOffset = -1;
        int dataLength = 0;
        int position = 12;
        while (position + 8 <= bytes.length) {
            String id = tag(bytes, position);
            int size = buffer.getInt(position + 4);
            int body = position + 8;
            if ("fmt ".equals(id) && body + 16 <= bytes.length) {
                format = buffer.getShort(body) & 0xffff;
                channelCount = buffer.getShort(body + 2) & 0xffff;
                sampleRate = buffer.getInt(body + 4);
                bitsPerSample = buffer.getShort(body + 14) & 0xffff;
            } else if ("data".equals(id)) {
                dataOffset = body;
                // A header written before the length was known may give 0 or too much.
                dataLength = size <= 0 || size > bytes.length - body ? bytes.length - body : size;
                break;
            }
            if (size < 0) {
                return null;
            }
            position = body + size + (size & 1);
        }
        // 0xFFFE is WAVE_FORMAT_EXTENSIBLE, taken as PCM here.
        if (dataOffset < 0 || (format != 1 && format != 0xfffe) || bitsPerSample != 16
                || channelCount < 1 || sampleRate <= 0) {
            return null;
        }
        int frames = dataLength / (2 * channelCount);
        Wav wav = new Wav();
        wav.sampleRate = sampleRate;
        wav.channels = new float[channelCount][frames];
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < channelCount; c++) {
                wav.channels[c][i] = buffer.getShort(dataOffset + (i * channelCount + c) * 2);
            }
        }
        return wav;
    }

    private static String tag(byte[] bytes, int offset) {
        return new String(bytes, offset, 4, StandardCharsets.US_ASCII);
    }

    private static void writeWav(String path, float[][] channels, int sampleRate) throws IOException {
        int channelCount = channels.length;
        int frames = channels[0].length;
        int dataLength = frames * channelCount * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) channelCount).putInt(sampleRate)
                .putInt(sampleRate * channelCount * 2).putShort((short) (channelCount * 2)).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength);
        ByteBuffer data = ByteBuffer.allocate(dataLength).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < channelCount; c++) {
                float v = Math.round(channels[c][i]);
                data.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v)));
            }
        }
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(path))) {
            os.write(header.array());
            os.write(data.array());
        }
    }
}
