package com.calrevan.app.bean;

/**
 * Plain holder. Every field stays null when absent from the response.
 */
public class KefuInfo {

    public String wechat;//客服微信
    public String openday;//服务开放日
    public String opentime;//服务开放时间
    public String default_official_qrcode;//公众号二维码
}
