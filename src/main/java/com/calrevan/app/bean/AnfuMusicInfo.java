/*
 * Server music entry with ids for the system and user copies, plus a delete-selection flag.
 */
package com.calrevan.app.bean;

public class AnfuMusicInfo {

    //music_type 1：系统推荐
    public String ff_id;
    public String title;
    public String url;
    public String duration;
    public String updated_at;
    public String picture_url;
    public int music_type;
    public int sys_music_id;
    public int user_music_id;
    //删除选中状态
    public boolean deleteChecked;

    public boolean isSystemMusic() {
        // Any other music_type, including the default 0, is treated as non-system.
        return music_type == 1;
    }


}
