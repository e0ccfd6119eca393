/*
 * Holds a device token whose expires_at is kept as a string, unlike the long in KouDaiInfo.
 */
package com.zenlavex.rocket.bean;

public class KouDaiTokenInfo {
    public String device_token;
    public String expires_at;
}
