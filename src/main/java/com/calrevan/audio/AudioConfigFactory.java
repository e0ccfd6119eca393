/*
 * Supplies an AudioConfig carrying only its defaults.
 */
package com.calrevan.audio;

public class AudioConfigFactory {
    private AudioConfigFactory() {
    }
    public static AudioConfig createDefaultConfig(){
        return new AudioConfig();
    }
}
