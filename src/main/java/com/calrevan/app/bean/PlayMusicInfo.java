package com.calrevan.app.bean;

import com.calrevan.app.bean.teach.koudai.KouDaiWorkAudio;

public class PlayMusicInfo {

    /**
     * music_type : music
     * listdetail_id : list11
     * title : 种青椒
     * duration : 240
     * filesize : 366367
     * created_at : 1571140666
     * koudai_audio_id :
     * koudai_audio_url :
     * header_url : 封面
     */

    public String music_type;
    public String listdetail_id;
    public String title;
    public String url;
    public String duration;
    /**
     * filesize and created_at are numbers while duration stays a String. The sample created_at
     * 1571140666 has ten digits, a seconds timestamp.
     */
    public int filesize;
    public long created_at;//文件创建时间的时间戳
    public String koudai_audio_id;
    public String koudai_audio_url;
    public String cate_name;
    public String author;
    public String header_url;// 封面
    public String music_id;
    public String lrc_content;// LRC content
    /**
     * Not part of the sample payload above.
     */
    public KouDaiWorkAudio kouDaiWorkAudio;


}
