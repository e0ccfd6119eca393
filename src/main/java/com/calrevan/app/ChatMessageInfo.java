package com.calrevan.app;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One voice message of the family group chat, as user-msg/get-message returns it (JSON keys are
 * the field names) or as built locally from a websocket leave_msg or a fresh recording.
 */
public class ChatMessageInfo implements MultiItemEntity {

    /** Item type of messages from the device or other members, shown on the left. */
    public static final int TYPE_LEFT = 1;
    /** Item type of messages this user sent, shown on the right. */
    public static final int TYPE_RIGHT = 2;

    /**
     * created_at : 1569419327   (unix seconds as text)
     * message_url : voice file URL (URL-encoded)
     * left_right : "left" | "right"
     * duration : "m:ss"
     * head_img : avatar URL (URL-encoded)
     * leave_msg_id : message id
     * device_read_status : "1" once the device played it, else "0"
     */
    public String created_at;
    public String message_url;
    public String left_right;
    public String duration;
    public String head_img;
    public String leave_msg_id;
    public String device_read_status;

    // Local state, not sent by the server
    /** Left message not played yet. */
    public boolean unread;
    /** 0 sent, 1 sending, 2 failed. */
    public int sendState;
    /** Local audio file (a just recorded message, or a downloaded one). */
    public String audioFile;
    /** Recognised text of the voice message. */
    public String translateStr;
    /** Time label shown above the message, null for none. */
    public String timeDesc;

    @Override
    public int getItemType() {
        return "right".equals(left_right) ? TYPE_RIGHT : TYPE_LEFT;
    }
}
