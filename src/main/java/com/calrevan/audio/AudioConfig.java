/*
 * Describes a PCM capture format (44100 Hz mono 16-bit by default) and maps it to bit depth and to
 * the Android input and output channel masks. AudioWMP3 capture, buffer sizing and duration math
 * all read their format from it.
 */
package com.calrevan.audio;

import android.media.AudioFormat;

import java.io.Serializable;

public class AudioConfig  implements Serializable {
    private int sampleRateInHz = 44100; //采样率 单位:HZ
    private int channelCount = 1;// 声道个数，单/双
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT; //位宽

    public AudioConfig() {
    }

    public AudioConfig(int sampleRateInHz,int channelCount, int audioFormat) {
        this.sampleRateInHz = sampleRateInHz;
        this.channelCount = channelCount;
        this.audioFormat = audioFormat;
    }

    /**
     * Any format other than 16-bit or float counts as 8 bits; float counts as 32.
     */
    public int getPCMBitCount(){
        if(audioFormat == AudioFormat.ENCODING_PCM_16BIT){
            return 16;
        }else if(audioFormat == AudioFormat.ENCODING_PCM_8BIT){
            return 8;
        }else if(audioFormat == AudioFormat.ENCODING_PCM_FLOAT){
            return 32;
        }else{
            return 8;
        }
    }


    public int getSampleRateInHz() {
        return sampleRateInHz;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public int getChannelCount() {
        return channelCount;
    }

    /**
     * Any channel count other than 1 maps to stereo, and getOutChannelConfig does the same for
     * playback.
     */
    public int getInChannelConfig(){
        if(getChannelCount() == 1){
            return AudioFormat.CHANNEL_IN_MONO;
        }else if(getChannelCount() == 2){
            return AudioFormat.CHANNEL_IN_STEREO;
        }else{
            return AudioFormat.CHANNEL_IN_STEREO;
        }
    }
    public int getOutChannelConfig(){
        if(getChannelCount() == 1){
            return AudioFormat.CHANNEL_OUT_MONO;
        }else if(getChannelCount() == 2){
            return AudioFormat.CHANNEL_OUT_STEREO;
        }else{
            return AudioFormat.CHANNEL_OUT_STEREO;
        }
    }
}
