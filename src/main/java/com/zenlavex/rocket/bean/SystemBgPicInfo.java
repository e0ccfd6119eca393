/*
 * Describes a background picture by its url, an older file path and an iscurrent int flag.
 */
package com.zenlavex.rocket.bean;

public class SystemBgPicInfo {
    public String background_url;
    public String oldfilepath;
    public int iscurrent;
}
