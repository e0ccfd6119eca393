/*
 * List-item model for a story entry that picks its adapter view type from issingle and reports
 * from story_type whether it is a system sound.
 */
package com.calrevan.app.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class StoryInfo implements MultiItemEntity {


    public String header_url;
    public String person_signature;
    public int story_type;//0 用户音 1系统音

    public String author;
    public String title;
    public String updated_at;
    public String url;//录音地址？
    public String duration;//单位ms

    public int sys_story_id;//对于系统音而言为cate_id 对会用户音而言为story_id
    public int user_cate_id;//用户音文件才有
    public int user_story_id;//用户音文件才有
    public int issingle;//1单条 2故事彩蛋包 3音乐合成  合成分为故事+音乐还是歌词？还是都可

    public String lrc_url;


    public boolean deleteChecked;//用户编辑时选中/未选中


    public final static int ViewType_Single = 1;
    public final static int ViewType_Group = 2;

    @Override
    public int getItemType() {
        // Only issingle 1 maps to the single view; 2, 3 and any other value, including the default
        // 0, use the group view.
        if(issingle==1){
            return ViewType_Single;
        }else{
            return ViewType_Group;
        }
    }

    public boolean isSystemMusic(){
        // Any story_type other than 1, including the default 0, counts as not system.
        return story_type==1;
    }
}
