/*
 * Describes a saved story draft with its file path, creation time and a delete-selection flag, and
 * shows it as a single or a group row.
 */
package com.zenlavex.rocket.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class StoryDraftInfo implements MultiItemEntity {
    public static final int ViewType_Single = 1;
    public static final int ViewType_Group = 2;

    public String title;
    public String duration;
    public String filePath;
    public String create_time;
    public long create_time_million;
    public int issingle;

    public boolean deleteChecked;

    /**
     * issingle 1 gives the single view type, and 0 or any other value falls to the group type.
     */
    @Override
    public int getItemType() {
        return issingle == 1 ? ViewType_Single : ViewType_Group;
    }
}
