/*
 * List-item model for a recorded draft that chooses its adapter view type from issingle and sorts
 * newest first by create_time_million.
 */
package com.calrevan.app.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class StoryDraftInfo implements MultiItemEntity,Comparable<StoryDraftInfo> {
    public String duration;//时长（单位ms） 同StoryInfo
    public String title;//用户录音标题（用户重命名或自己生成 列：AI语音_20180824_1）
    public int issingle;//是否单条 1单挑 0合成
    public String filePath;//文件路径
    public String create_time;//录制时间 （列：2018年08月24日 14:46）
    public long create_time_million;
    public boolean deleteChecked;



    public final static int ViewType_Single = 1;
    public final static int ViewType_Group = 2;

    @Override
    public int getItemType() {
        // Only 1 gives the single view; 0 or any other value falls through to the group view.
        if(issingle==1){
            return ViewType_Single;
        }else{
            return ViewType_Group;
        }
    }

    // newest first
    @Override
    public int compareTo(StoryDraftInfo o) {
        // The arguments are swapped, so with a=100 and b=200, a.compareTo(b) gives
        // compare(200,100)=1 and b sorts first.
        return Long.compare(o.create_time_million, create_time_million);
    }
}
