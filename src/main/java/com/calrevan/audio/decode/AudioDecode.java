package com.calrevan.audio.decode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.calrevan.audio.Constant;
import com.calrevan.audio.encode.AudioEncodeUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes a compressed audio file (MP3, AAC/M4A, ...) with MediaExtractor and MediaCodec into
 * 16-bit little-endian mono PCM. Decoding runs synchronously on the calling thread (callers use
 * a worker thread) and reports through DecodeOperateInterface on that same thread.
 */
public class AudioDecode {
    private static final String TAG = "AudioDecode";
    private static final long TIMEOUT_US = 10000;
    private static final int WAVE_HEAD_SIZE = 44;

    private static volatile AudioDecode instance;

    private AudioDecode() {
    }

    public static AudioDecode getInstance() {
        if (instance == null) {
            synchronized (AudioDecode.class) {
                if (instance == null) {
                    instance = new AudioDecode();
                }
            }
        }
        return instance;
    }

    /**
     * Whole file to raw PCM: mono, 16-bit, at the file's own sample rate (the speech-to-text call
     * is given that rate, see AudioUtils.getSampleRate).
     */
    public void convertMusicFileToPcmFile(String musicFilePath, String pcmFilePath, DecodeOperateInterface decodeOperateInterface) {
        OutputStream out = null;
        boolean success = false;
        try {
            out = openOutput(pcmFilePath);
            decode(musicFilePath, out, 0, 0, 0, decodeOperateInterface);
            out.close();
            out = null;
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "convertMusicFileToPcmFile " + e.toString());
        } finally {
            closeQuietly(out);
        }
        finish(success, decodeOperateInterface);
    }

    /**
     * Part of a file, from startSecond to endSecond, to a WAV file in the export format of
     * Constant (44100 Hz, mono, 16-bit), the same format as the recordings it is mixed with. An
     * endSecond not after startSecond decodes to the end of the file.
     */
    public void convertMusicFileToWaveFile(String musicFilePath, String waveFilePath, double startSecond, double endSecond,
                                           DecodeOperateInterface decodeOperateInterface) {
        OutputStream out = null;
        boolean success = false;
        try {
            out = openOutput(waveFilePath);
            // Header placeholder, rewritten below once the data length is known.
            out.write(new byte[WAVE_HEAD_SIZE]);
            long startUs = (long) (Math.max(startSecond, 0) * 1000000);
            long endUs = endSecond > startSecond ? (long) (endSecond * 1000000) : 0;
            long pcmLength = decode(musicFilePath, out, startUs, endUs, Constant.ExportSampleRate, decodeOperateInterface);
            out.close();
            out = null;
            RandomAccessFile raf = new RandomAccessFile(waveFilePath, "rw");
            try {
                raf.seek(0);
                raf.write(AudioEncodeUtil.getWaveHeader(pcmLength, Constant.ExportSampleRate, Constant.ExportChannelNumber,
                        Constant.ExportByteNumber * 8));
            } finally {
                raf.close();
            }
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "convertMusicFileToWaveFile " + e.toString());
        } finally {
            closeQuietly(out);
        }
        finish(success, decodeOperateInterface);
    }

    private void finish(boolean success, DecodeOperateInterface decodeOperateInterface) {
        if (decodeOperateInterface == null) {
            return;
        }
        if (success) {
            decodeOperateInterface.decodeSuccess();
        } else {
            decodeOperateInterface.decodeFail();
        }
    }

    private OutputStream openOutput(String path) throws IOException {
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new BufferedOutputStream(new FileOutputStream(file));
    }

    private void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Decodes the first audio track between startUs and endUs (0 = to the end) and writes mono
     * 16-bit PCM to out, resampled to outSampleRate (0 = keep the track's rate).
     *
     * @return number of PCM bytes written
     */
    private long decode(String srcPath, OutputStream out, long startUs, long endUs, int outSampleRate,
                        DecodeOperateInterface listener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(srcPath);
            int trackIndex = -1;
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    trackIndex = i;
                    format = f;
                    break;
                }
            }
            if (trackIndex < 0) {
                throw new IOException("no audio track in " + srcPath);
            }
            extractor.selectTrack(trackIndex);
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            long stopUs = endUs > 0 ? endUs : durationUs;
            if (startUs > 0) {
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }

            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            Resampler resampler = null;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            long written = 0;
            int lastProgress = -1;
            // Time of the decoded frames: the first output buffer's timestamp plus the frames
            // decoded since, so the cut points do not depend on every buffer's timestamp.
            long baseUs = -1;
            long framesSinceBase = 0;
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer inBuffer = codec.getInputBuffer(inIndex);
                        inBuffer.clear();
                        int size = extractor.readSampleData(inBuffer, 0);
                        long sampleTime = extractor.getSampleTime();
                        if (size < 0 || (endUs > 0 && sampleTime > endUs)) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, sampleTime, 0);
                            extractor.advance();
                        }
                    }
                }

                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    resampler = null;
                    baseUs = -1;
                } else if (outIndex >= 0) {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                    if (info.size > 0) {
                        ByteBuffer outBuffer = codec.getOutputBuffer(outIndex);
                        outBuffer.position(info.offset);
                        outBuffer.limit(info.offset + info.size);
                        short[] samples = new short[info.size / 2];
                        outBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);

                        short[] mono = toMono(samples, channels);
                        if (baseUs < 0) {
                            baseUs = info.presentationTimeUs;
                            framesSinceBase = 0;
                        }
                        long bufferUs = baseUs + framesSinceBase * 1000000 / sampleRate;
                        framesSinceBase += mono.length;
                        // Cuts the frames before startUs and after endUs out of this buffer.
                        int from = 0;
                        int to = mono.length;
                        if (bufferUs < startUs) {
                            from = (int) Math.min(mono.length, (startUs - bufferUs) * sampleRate / 1000000);
                        }
                        if (endUs > 0) {
                            long allowed = (endUs - bufferUs) * sampleRate / 1000000;
                            if (allowed < to) {
                                to = (int) Math.max(allowed, 0);
                                outputDone = true;
                            }
                        }
                        if (to > from) {
                            short[] part = new short[to - from];
                            System.arraycopy(mono, from, part, 0, part.length);
                            if (outSampleRate > 0 && outSampleRate != sampleRate) {
                                if (resampler == null) {
                                    resampler = new Resampler(sampleRate, outSampleRate);
                                }
                                part = resampler.process(part);
                            }
                            byte[] bytes = new byte[part.length * 2];
                            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(part);
                            out.write(bytes);
                            written += bytes.length;
                        }

                        if (listener != null && stopUs > startUs) {
                            long doneUs = baseUs + framesSinceBase * 1000000 / sampleRate;
                            int progress = (int) ((doneUs - startUs) * 100 / (stopUs - startUs));
                            progress = Math.max(0, Math.min(100, progress));
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                listener.updateDecodeProgress(progress);
                            }
                        }
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                }
            }
            if (listener != null && lastProgress != 100) {
                listener.updateDecodeProgress(100);
            }
            out.flush();
            return written;
        } finally {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception e) {
                }
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * Averages the channels of interleaved frames into one; for example left 1000, right 3000
     * gives 2000.
     */
    private static short[] toMono(short[] samples, int channels) {
        if (channels <= 1) {
            return samples;
        }
        short[] mono = new short[samples.length / channels];
        for (int i = 0; i < mono.length; i++) {
            int sum = 0;
            for (int c = 0; c < channels; c++) {
                sum += samples[i * channels + c];
            }
            mono[i] = (short) (sum / channels);
        }
        return mono;
    }

    /**
     * Linear-interpolation sample-rate converter for a mono stream fed in chunks; it keeps the
     * last input sample so the interpolation runs across chunk borders.
     */
    private static class Resampler {
        private final double step;     // input samples per output sample
        private double nextPosition;   // next output position, in input sample indexes
        private long consumed;         // input samples received before the current chunk
        private short previous;        // input sample at index consumed - 1

        Resampler(int inRate, int outRate) {
            step = inRate * 1.0 / outRate;
        }

        short[] process(short[] in) {
            if (in.length == 0) {
                return in;
            }
            long lastIndex = consumed + in.length - 1;
            int count = 0;
            if (nextPosition <= lastIndex) {
                count = (int) Math.floor((lastIndex - nextPosition) / step) + 1;
            }
            short[] out = new short[count];
            for (int i = 0; i < count; i++) {
                long index = (long) Math.floor(nextPosition);
                double fraction = nextPosition - index;
                int a = sampleAt(in, index);
                int b = index + 1 <= lastIndex ? sampleAt(in, index + 1) : a;
                out[i] = (short) Math.round(a + (b - a) * fraction);
                nextPosition += step;
            }
            previous = in[in.length - 1];
            consumed += in.length;
            return out;
        }

        private int sampleAt(short[] in, long index) {
            return index < consumed ? previous : in[(int) (index - consumed)];
        }
    }
}
