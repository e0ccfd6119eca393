/*
 * Describes another user linked to a device by their uid, mobile and nickname, plus the device ids
 * and a creation time.
 */
package com.zenlavex.rocket.bean;

import java.io.Serializable;

public class UserInfoOfDevice implements Serializable {
    public String device_pid;
    public String devuserid;
    public String other_user_uid;
    public String other_user_mobile;
    public String other_user_nickname;
    public String created_at;

}
