// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib), which no registry here serves (and whose copy in this
// app was changed to take com.calrevan.audio.AudioConfig). The real thread encodes with LAME through JNI; this
// one encodes with jump3r (de.sciss:jump3r, a Java port of LAME): queued 16-bit PCM chunks are encoded to MP3
// at the given output sample rate and bitrate (kbit/s) and appended to the file.
package com.zlw.main.recorderlib.recorder.mp3;

import android.util.Log;

import com.calrevan.audio.AudioConfig;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

public class Mp3EncodeThread extends Thread {
    private static final String TAG = "Mp3EncodeThread";

    private final FileOutputStream os;
    private final LameEncoder encoder;
    private final int channels;
    private final LinkedBlockingQueue<ChangeBuffer> queue = new LinkedBlockingQueue<>();
    private byte[] mp3Buffer;
    private volatile boolean stopping;
    private volatile EncordFinishListener encordFinishListener;

    /**
     * @param bufferSize    samples per queued chunk, used to size the output buffer
     * @param outSampleRate sample rate of the MP3, e.g. 22050
     * @param outBitrate    bitrate of the MP3 in kbit/s, e.g. 64
     */
    public Mp3EncodeThread(File file, int bufferSize, AudioConfig config, int outSampleRate, int outBitrate)
            throws FileNotFoundException {
        this.os = new FileOutputStream(file);
        this.channels = config.getChannelCount() == 1 ? 1 : 2;
        AudioFormat source = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, config.getSampleRateInHz(), 16,
                channels, channels * 2, config.getSampleRateInHz(), false);
        Map<String, Object> properties = new HashMap<>();
        properties.put(LameEncoder.P_BITRATE, outBitrate);
        properties.put(LameEncoder.P_CHMODE, channels == 1 ? "mono" : "jointstereo");
        properties.put(LameEncoder.P_QUALITY, LameEncoder.QUALITY_MIDDLE);
        properties.put(LameEncoder.P_VBR, false);
        AudioFormat.Encoding mpeg = outSampleRate >= 32000 ? LameEncoder.MPEG1L3
                : outSampleRate >= 16000 ? LameEncoder.MPEG2L3 : LameEncoder.MPEG2DOT5L3;
        AudioFormat target = new AudioFormat(mpeg, outSampleRate, AudioSystem.NOT_SPECIFIED, channels,
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false, properties);
        this.encoder = new LameEncoder(source, target);
        this.mp3Buffer = new byte[mp3BufferSize(bufferSize)];
    }

    // Worst case for LAME: 1.25 bytes per input sample plus 7200.
    private static int mp3BufferSize(int samples) {
        return (int) (7200 + 1.25 * samples);
    }

    public void addChangeBuffer(ChangeBuffer changeBuffer) {
        if (changeBuffer != null) {
            queue.add(changeBuffer);
        }
    }

    /**
     * Returns at once; the thread encodes what is still queued, writes the end of the stream,
     * closes the file and then calls listener.onFinish().
     */
    public void stopSafe(EncordFinishListener listener) {
        this.encordFinishListener = listener;
        stopping = true;
    }

    @Override
    public void run() {
        try {
            while (true) {
                ChangeBuffer next = queue.poll(100, TimeUnit.MILLISECONDS);
                if (next != null) {
                    encode(next);
                } else if (stopping && queue.isEmpty()) {
                    break;
                }
            }
            int flushed = encoder.encodeFinish(mp3Buffer);
            if (flushed > 0) {
                os.write(mp3Buffer, 0, flushed);
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            Log.e(TAG, "mp3 encoding stopped: " + e);
        } finally {
            encoder.close();
            try {
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "closing mp3 file: " + e);
            }
        }
        EncordFinishListener listener = encordFinishListener;
        if (listener != null) {
            listener.onFinish();
        }
    }

    private void encode(ChangeBuffer buffer) throws IOException {
        int samples = buffer.getReadSize();
        if (samples <= 0) {
            return;
        }
        byte[] pcm = new byte[samples * channels * 2];
        int p = 0;
        for (int i = 0; i < samples; i++) {
            if (channels == 1) {
                short s = buffer.getRawData()[i];
                pcm[p++] = (byte) s;
                pcm[p++] = (byte) (s >> 8);
            } else {
                short l = buffer.getLeftData()[i];
                short r = buffer.getRightData()[i];
                pcm[p++] = (byte) l;
                pcm[p++] = (byte) (l >> 8);
                pcm[p++] = (byte) r;
                pcm[p++] = (byte) (r >> 8);
            }
        }
        int step = encoder.getPCMBufferSize() / (channels * 2) * (channels * 2);
        for (int offset = 0; offset < pcm.length; offset += step) {
            int length = Math.min(step, pcm.length - offset);
            int needed = mp3BufferSize(length / (channels * 2));
            if (mp3Buffer.length < needed) {
                mp3Buffer = new byte[needed];
            }
            int encoded = encoder.encodeBuffer(pcm, offset, length, mp3Buffer);
            if (encoded > 0) {
                os.write(mp3Buffer, 0, encoded);
            }
        }
    }

    public interface EncordFinishListener {
        void onFinish();
    }
}
