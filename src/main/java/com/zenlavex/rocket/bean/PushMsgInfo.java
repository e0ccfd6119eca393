/*
 * Describes one push message by id, title, content, image url, goods link code, status, and its
 * update and creation times.
 */
package com.zenlavex.rocket.bean;

//id,title-标题,content-内容,image_url-图片地址,goods_url-跳转商品连接编码,status-推送状态
public class PushMsgInfo {
    public String id;
    public String title;
    public String content;
    public String image_url;
    public String goods_url;
    public String status;
    public String updated_at;
    public String created_at;
}
