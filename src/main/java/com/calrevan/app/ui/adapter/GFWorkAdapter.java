/*
 * Lists works as rows showing their title and duration, and marks up to two of them: the work
 * being previewed gets a "playing" cover, and the selected work gets a "current use" button style.
 * Both marks are found by comparing audio_id, so a different object with the same audio_id still
 * matches.
 */
package com.calrevan.app.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.GFWork;

public class GFWorkAdapter extends BaseQuickAdapter<GFWork,BaseViewHolder> {

    private GFWork previewWork;
    /**
     * Rebinds every row so the cover moves to the new work; passing null clears the cover on all
     * rows.
     */
    public void setPreviewWork(GFWork work){
        this.previewWork = work;
        notifyDataSetChanged();
    }

    private GFWork selectedWork;
    /**
     * Only a non-null work causes a rebind. Passing null clears the field, but rows keep their
     * "current use" look until they are bound again.
     */
    public void setSelectedWork(GFWork work){
        this.selectedWork = work;
        if (work!=null){
            notifyDataSetChanged();
        }
    }

    public GFWorkAdapter() {
        super(R.layout.item_koudai_work_searchresult);
    }

    @Override
    protected void convert(BaseViewHolder helper, GFWork item) {
        helper.setText(R.id.tv_name,item.title);
        helper.setText(R.id.tv_info,item.duration);

        int position = helper.getAdapterPosition();
        if (previewWork!=null && previewWork.audio_id.equals(item.audio_id)){
            helper.setVisible(R.id.layout_playing_cover,true);
        }
        else{
            helper.setVisible(R.id.layout_playing_cover,false);
        }
        ImageView ivPicture = helper.getView(R.id.iv_picture);

        // A null selectedWork means no row is selected, so every row shows the "go to use" style.
        boolean selected = selectedWork!=null && selectedWork.audio_id.equals(item.audio_id);
        View layoutUse = helper.getView(R.id.layout_use);
        TextView tvStatus = helper.getView(R.id.tv_status);
        if (selected){
            layoutUse.setBackgroundResource(R.drawable.bg_stroke_80d9ec_radius_15dp);
            tvStatus.setText(R.string.current_use);
            tvStatus.setTextColor(Color.parseColor("#5CCCE4"));
        }
        else{
            layoutUse.setBackgroundResource(R.drawable.selector_button_30dp_80d9ec);
            tvStatus.setText(R.string.go_to_use);
            tvStatus.setTextColor(Color.WHITE);
        }

        // Registers these three child views with BaseQuickAdapter's item-child click handling, so
        // the screen can tell a "use" tap from a picture or cover tap.
        helper.addOnClickListener(R.id.layout_use,R.id.iv_picture,R.id.layout_playing_cover);
    }

}
