package com.calrevan.app.bean;

public class UserInfo {

    /**
     * Fields are public and set directly; an absent int key leaves 0.
     */
    public int uid;//uid
    public String logined_at;//: "2017-10-19",          //最后登录时间
    public String created_at;//: "2017-10-19",          //添加时间
    public String mobile;//手机号
    public String nickname;//昵称
    public String realname;//": "绰号",        //真实姓名
    public String avatar;//头像地址
    public String person_signature;//": "我爱我家"   //个性签名
    /**
     * Default 0 reads as not logged in.
     */
    public int is_login;//: 0       //0未登录 1已登录
    /**
     * Seconds, kept as a String.
     */
    public String anfutotaltime;//累计安抚时长（秒）
    public String hsqcount;//海岛奇兵分数
    public String gsqcount;//：鼓手奇迹分数，
    /**
     * Default 0 reads as no push.
     */
    public int message_push;//: 1, // 新消息推送0 不推送 1推送
    public String wechat_openid;//微信openId，可能为null
    public String wechat_unionid;
    public String wx_number;

    public int  noreadmsgnum;//未读信息数量
    public int lv; //用户lv
}
