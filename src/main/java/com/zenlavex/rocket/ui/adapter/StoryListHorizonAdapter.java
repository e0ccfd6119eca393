/*
 * Lists StoryInfo entries, single stories and story groups, as horizontal cells with a title and a
 * round header image. An editing mode adds a check icon that shows deleteChecked, but the icon
 * stays hidden for entries where isSystemMusic is true.
 */
package com.zenlavex.rocket.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.StoryInfo;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class StoryListHorizonAdapter extends BaseMultiItemQuickAdapter<StoryInfo, BaseViewHolder> {

    boolean editing;
    /**
     * Redraws every cell so the check icons follow the new mode.
     */
    public void setEditing(boolean b)
    {
        editing = b;
        notifyDataSetChanged();
    }

    public boolean isEditing(){
        return editing;
    }

    public StoryListHorizonAdapter(List<StoryInfo> data) {
        super(data);
        // 1: single story, 2: story group
        addItemType(1, R.layout.item_storyinfo_horizon);
        addItemType(2, R.layout.item_storyinfo_group_horizon);
    }


    @Override
    protected void convert(BaseViewHolder helper, StoryInfo item) {
        helper.setText(R.id.tv_title,item.title);
        ImageView imageView = (ImageView) helper.getView(R.id.iv_picture);
        // header_url is URL-decoded before loading; one convert serves both item types, so both
        // layouts must contain tv_title, iv_picture and iv_check.
        ImageLoader.with(getRecyclerView().getContext())
                .load(EncodeUtils.urlDecode(item.header_url))
                .circle()
                .into(imageView);
        ImageView iv_check = (ImageView) helper.getView(R.id.iv_check);
        if(editing) {
            // System entries keep the icon GONE in editing mode even though its image is still set
            // below; for example, a system story with deleteChecked true shows no icon.
            if(!item.isSystemMusic()) {
                iv_check.setVisibility(View.VISIBLE);
            }
            else {
                iv_check.setVisibility(View.GONE);
            }
            if(item.deleteChecked) {
                iv_check.setImageResource(R.drawable.icon_manage_checked);
            }
            else {
                iv_check.setImageResource(R.drawable.icon_manage_normal);
            }
        }
        else {
            iv_check.setVisibility(View.GONE);
        }
    }
}
