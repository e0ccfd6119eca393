/*
 * Event raised when a chat message arrives, wrapping the received ChatMessageInfo for subscribers
 * to read through getChatMessageInfo.
 */
package com.zenlavex.rocket.event;

import com.zenlavex.rocket.ChatMessageInfo;

/**
 *  当收到聊天消息的时候，会抛出这个通知内容
 */

public class ReceiveChatMsgEvent {

    private ChatMessageInfo chatMessageInfo;

    public  ReceiveChatMsgEvent(ChatMessageInfo chatMessageInfo) {
        this.chatMessageInfo = chatMessageInfo;
    }
    public ChatMessageInfo getChatMessageInfo(){
        return chatMessageInfo;
    }


}
