/*
 * Describes a story entry with its urls, ids from user and system sources, and a layout type that
 * a multi-type list uses.
 */
package com.zenlavex.rocket.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class StoryInfo implements MultiItemEntity {
    public static final int ViewType_Single = 1;
    public static final int ViewType_Group = 2;

    public String title;
    public String author;
    public String duration;
    public String updated_at;
    public String story_url;
    public int story_type;
    public String header_url;
    public String lrc_url;

    public String person_signature;
    public int user_cate_id;
    public int user_story_id;
    public int sys_story_id;


    public int issingle;

    public boolean deleteChecked;

    /**
     * Only issingle 1 maps to ViewType_Single, and every other value, 0 included, maps to
     * ViewType_Group.
     */
    @Override
    public int getItemType() {
        return issingle == 1 ? ViewType_Single : ViewType_Group;
    }

    /**
     * Only story_type 1 returns true, and 0 or any other type returns false.
     */
    public boolean isSystemMusic(){
        return story_type == 1;
    }
}
