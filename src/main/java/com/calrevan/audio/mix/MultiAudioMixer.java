package com.calrevan.audio.mix;

/**
 * Mixes several tracks of 16-bit little-endian PCM into one. The default mixer adds the samples
 * of all tracks and clips the sum to the 16-bit range. Volumes are applied by the caller
 * beforehand (see AudioMixUtils.changeDataWithVolume).
 */
public class MultiAudioMixer {

    private MultiAudioMixer() {
    }

    public static MultiAudioMixer createDefaultAudioMixer() {
        return new MultiAudioMixer();
    }

    /**
     * Returns a new buffer as long as the longest track; a shorter track counts as silence past
     * its end. For example, samples 20000 and 20000 give 32767, and 1000 and -3000 give -2000.
     * A single track is returned as it is.
     */
    public byte[] mixRawAudioBytes(byte[][] rawData) {
        if (rawData == null || rawData.length == 0) {
            return null;
        }
        if (rawData.length == 1) {
            return rawData[0];
        }
        int maxLength = 0;
        for (byte[] track : rawData) {
            if (track != null && track.length > maxLength) {
                maxLength = track.length;
            }
        }
        byte[] mixed = new byte[maxLength];
        for (int i = 0; i + 1 < maxLength; i += 2) {
            int sum = 0;
            for (byte[] track : rawData) {
                if (track != null && i + 1 < track.length) {
                    sum += (short) ((track[i] & 0xff) | (track[i + 1] & 0xff) << 8);
                }
            }
            if (sum > Short.MAX_VALUE) {
                sum = Short.MAX_VALUE;
            } else if (sum < Short.MIN_VALUE) {
                sum = Short.MIN_VALUE;
            }
            mixed[i] = (byte) (sum & 0xff);
            mixed[i + 1] = (byte) ((sum >> 8) & 0xff);
        }
        return mixed;
    }
}
