/*
 * Holds the voice effect settings rate, tempo and pitch as strings, plus a header url.
 */
package com.zenlavex.rocket.bean;

public class VoiceEffectInfo {

    public String rate;
    public String header_url;
    public String tempo;
    public String pitch;
}
