/*
 * One stored record pairing a device pid with a message msgid, keyed by an ObjectBox id.
 */
package com.calrevan.app.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * Describe:未读聊天消息记录
 */
@Entity
public class UnreadChatMsgInfo {
    @Id
    public long id;
    public String device_pid; //设备pid
    public String msgid; //消息msgid
}
