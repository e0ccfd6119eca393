package com.calrevan.app.bean;

import java.io.Serializable;

public class UserInfoOfDevice implements Serializable {


    /**
     * device_pid : 1
     * other_user_uid : 1
     * created_at : 2017-11-29
     * other_user_nickname : 测试
     */

    public String device_pid;//设备pid
    /**
     * Ids are kept as String though the sample shows numbers, so compare them as text.
     */
    public String other_user_uid;//查看的用户的uid
    public String created_at;//绑定时间
    public String other_user_mobile;//查看的用户的电话号码
    public String other_user_nickname;//查看的用户的昵称

    public String devuserid;
}
