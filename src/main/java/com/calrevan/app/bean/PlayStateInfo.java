package com.calrevan.app.bean;

public class PlayStateInfo {

    /**
     * playrepeattype : 1
     * playtype : 1
     * usetime : 10
     * lefttime : 1871
     * playstatus : 1
     * list_id : 11
     * listname : XX音乐列表
     * listdetail_id : 11
     * title : 背诵古诗《清明》杜牧
     * duration : 22
     * lrc_content :
     * header_url : 封面
     * cate_name : 日常学习
     * created_at : 1565148911
     * isonline:1,   // 是否在线播放  0网络差时缓冲状态  1在线 2离线缓存
     * lefttype: 1   // 是否监测自由留言，0不监听，1 监听
     * is_koudai : 12      is_koudai 是否是口袋故事功能
     */

    public int playrepeattype;
    public int playtype;
    public int usetime;
    public int lefttime;
    public int playstatus;
    /**
     * Not in the sample above; it stays 0 unless something assigns it.
     */
    public int other_volume;
    public int list_id;
    public String listname;
    public int listdetail_id;
    public String title;
    public String url;
    /**
     * duration is text while usetime and lefttime are ints.
     */
    public String duration;
    public String lrc_content;
    public String header_url;// 封面
    public String cate_name;
    /**
     * The sample value 1565148911 has ten digits, so it is in seconds rather than milliseconds.
     */
    public long created_at;
    public int isonline;
    public int lefttype;
    public int is_koudai;


}
