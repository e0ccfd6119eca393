/*
 * Serializable firmware update record with version, channel, a long filesize, download link,
 * change logs and integer flags.
 */
package com.calrevan.app.bean;

import java.io.Serializable;

public class DeviceFirmwareInfo implements Serializable {

    public String channel;
    public String version;
    public long filesize;
    public String download_url;
    public String update_log;
    public String[] update_logs;
    public int is_force;
    public int download_type;
}
