// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib), which no registry here serves (and whose copy in this
// app was changed to take com.calrevan.audio.AudioConfig): one chunk of 16-bit PCM queued for MP3 encoding.
package com.zlw.main.recorderlib.recorder.mp3;

public class ChangeBuffer {
    private final short[] rawData;
    private final short[] leftData;
    private final short[] rightData;
    private final int readSize;

    /**
     * Mono: the first readSize samples of data.
     */
    public ChangeBuffer(short[] rawData, int readSize) {
        this.rawData = rawData;
        this.leftData = null;
        this.rightData = null;
        this.readSize = readSize;
    }

    /**
     * Stereo: readSize samples per channel.
     */
    public ChangeBuffer(short[] leftData, short[] rightData, int readSize) {
        this.rawData = null;
        this.leftData = leftData;
        this.rightData = rightData;
        this.readSize = readSize;
    }

    short[] getRawData() {
        return rawData;
    }

    short[] getLeftData() {
        return leftData;
    }

    short[] getRightData() {
        return rightData;
    }

    int getReadSize() {
        return readSize;
    }
}
