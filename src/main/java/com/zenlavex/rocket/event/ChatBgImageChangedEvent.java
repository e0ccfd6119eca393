package com.zenlavex.rocket.event;

/**
 * 用来监听聊天背景图片的变化
 */

public class ChatBgImageChangedEvent {
}
