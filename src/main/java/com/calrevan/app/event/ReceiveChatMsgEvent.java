/*
 * Event pairing a device_pid with a ChatMessageInfo. Both are stored as given, and the getter
 * returns the same ChatMessageInfo reference, not a copy.
 */
package com.calrevan.app.event;

import com.calrevan.app.ChatMessageInfo;

public class ReceiveChatMsgEvent {

    private String device_pid;
    private ChatMessageInfo chatMessageInfo;

    public ReceiveChatMsgEvent(String device_pid, ChatMessageInfo chatMessageInfo) {
        this.device_pid = device_pid;
        this.chatMessageInfo = chatMessageInfo;
    }

    public ChatMessageInfo getChatMessageInfo() {
        return chatMessageInfo;
    }

    public String getDevice_pid() {
        return device_pid;
    }
}
