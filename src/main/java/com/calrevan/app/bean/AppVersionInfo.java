/*
 * Serializable app update record: version, channel, download link, change log as text and as
 * lines, and integer force and download-type flags.
 */
package com.calrevan.app.bean;

import java.io.Serializable;

public class AppVersionInfo implements Serializable {

    public String channel;
    public String version;
    public String download_url;
    public String update_log;
    public String[] update_logs;
    public int is_force;
    public int download_type;
    public String device_type;

}
