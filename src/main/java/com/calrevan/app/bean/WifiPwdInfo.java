/*
 * ObjectBox entity storing one ssid and its pwd under a numeric id.
 */
package com.calrevan.app.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class WifiPwdInfo {
    @Id
    public long id;
    public String ssid;
    public String pwd;
}
