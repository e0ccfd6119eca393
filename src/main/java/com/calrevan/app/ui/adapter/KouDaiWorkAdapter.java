/*
 * Lists KouDaiWork items in item_koudai_work_searchresult rows and marks two independent states on
 * them. The previewed work shows layout_playing_cover, and the work in use gets a stroked button
 * reading current use, while other rows show the go-to-use button. Both states are held as work
 * objects and matched to rows by id, so a different instance with the same id still matches.
 * Clicks on the use button, picture and cover are reported through the adapter's child-click
 * listener.
 */
package com.calrevan.app.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.KouDaiWork;
import com.calrevan.image.ImageLoader;

public class KouDaiWorkAdapter extends BaseQuickAdapter<KouDaiWork, BaseViewHolder> {

    private KouDaiWork previewWork;

    /**
     * Passing null clears the preview, and the full refresh then hides the cover on every row.
     */
    public void setPreviewWork(KouDaiWork previewWork) {
        this.previewWork = previewWork;
        notifyDataSetChanged();
    }

    /**
     * The full refresh lets the old selection lose its highlight as the new one gains it.
     */
    public void setSelectedWork(KouDaiWork selectedWork) {
        this.selectedWork = selectedWork;
        if (selectedWork != null) {
            notifyDataSetChanged();
        }
    }

    private KouDaiWork selectedWork;

    public KouDaiWorkAdapter() {
        super(R.layout.item_koudai_work_searchresult);
    }

    @Override
    protected void convert(BaseViewHolder helper, KouDaiWork item) {
        helper.setText(R.id.tv_name, item.name);
        helper.setText(R.id.tv_info, item.intro);

        //播放中顯示
        int position = helper.getAdapterPosition();
        // The cover is set in both branches because recycled holders keep the last row's
        // visibility; previewWork.id must be non-null when previewWork is set.
        if (previewWork != null && previewWork.id.equals(item.id)) {
            helper.setVisible(R.id.layout_playing_cover, true);
        } else {
            helper.setVisible(R.id.layout_playing_cover, false);
        }

        //图标
        ImageView iv_picture = helper.getView(R.id.iv_picture);
        ImageLoader.with(getRecyclerView().getContext())
                .load(item.icon)
                .circle()
                .into(iv_picture);

        //使用
        boolean isSelected = (selectedWork != null && selectedWork.id.equals(item.id));
        View layout_use = helper.getView(R.id.layout_use);
        TextView tv_status = helper.getView(R.id.tv_status);
        if (isSelected) {
            layout_use.setBackgroundResource(R.drawable.bg_stroke_80d9ec_radius_15dp);
            tv_status.setText(R.string.current_use);
            tv_status.setTextColor(Color.parseColor("#5CCCE4"));
        } else {
            layout_use.setBackgroundResource(R.drawable.selector_button_30dp_80d9ec);
            tv_status.setText(R.string.go_to_use);
            tv_status.setTextColor(Color.WHITE);
        }
        helper.addOnClickListener(R.id.layout_use);
        helper.addOnClickListener(R.id.iv_picture);
        helper.addOnClickListener(R.id.layout_playing_cover);

    }
}
