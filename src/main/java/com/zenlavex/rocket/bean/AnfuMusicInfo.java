/*
 * Describes one playable music entry with ids for both user and system sources plus a
 * delete-selection flag.
 */
package com.zenlavex.rocket.bean;

public class AnfuMusicInfo {
    public String url;
    public String title;
    public String duration;
    public String updated_at;
    public String picture_url;
    public int music_type;

    public int user_music_id;
    public int sys_music_id;

    public boolean deleteChecked;

    /**
     * Only music_type 1 counts as system music, and 0 or any other value returns false.
     */
    public boolean isSystemMusic(){
        return music_type == 1;
    }
}
