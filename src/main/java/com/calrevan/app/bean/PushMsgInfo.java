package com.calrevan.app.bean;

/**
 * 消息推送
 */
public class PushMsgInfo {

    /**
     * id : c1
     * title : 音频通知
     * content : 音频通知内容
     * status : 0
     * image_url : https://
     * created_at : 1569419327
     * updated_at : 1569419327
     */

    public String id;
    public String title;
    public String content;
    public int status;
    public String image_url;
    /**
     * Kept as Strings although the sample shows numeric timestamps.
     */
    public String created_at;
    public String updated_at;
    /**
     * Not part of the sample above.
     */
    public String goods_url;

}
