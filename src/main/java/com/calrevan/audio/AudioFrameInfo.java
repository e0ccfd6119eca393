/*
 * Pairs a block of audio bytes with a volume factor, where 1.0 leaves it unchanged.
 */
package com.calrevan.audio;

public class AudioFrameInfo {
    private byte[] data;
    private float volume=1.0f;

    public AudioFrameInfo(byte[] data, float volume) {
        this.data = data;
        this.volume = volume;
    }

    public byte[] getData() {
        return data;
    }

    public float getVolume() {
        return volume;
    }
}
