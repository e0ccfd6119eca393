package com.calrevan.app.bean;

import java.util.List;

public class PlayListDetailInfo {

    /**
     * list_id : list1
     * comment : 复仇者联盟1 奇异博士3
     * description :
     * cate_url :
     * is_koudai : 0
     * koudai_work_id :
     */

    public String list_id;
    public String comment;
    public String description;
    public String cate_url,koudai_work_id;
    /**
     * Numeric, while koudai_work_id is a String; the sample shows 0.
     */
    public int is_koudai;
    /**
     * Tracks of this playlist, one level below PlayListInfo.listdetail.
     */
    public List<PlayMusicInfo> listdetail;


}
