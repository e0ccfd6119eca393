/*
 * Lists LrcInfo entries as cards with a round picture, a credits line and a use button. Two pieces
 * of state drive the look: previewIndex picks the card that shows the playing cover, and
 * selectedLrcInfo marks the entry in use by matching ids. Each setter triggers a full redraw, and
 * taps on the button, picture and cover are reported through the base adapter's child-click
 * listener.
 */
package com.zenlavex.rocket.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.LrcInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class LrcInfoAdapter extends BaseQuickAdapter<LrcInfo, BaseViewHolder> {

    /**
     * -1 matches no position, so no card shows the playing cover until setPreviewIndex is called.
     */
    private int previewIndex = -1;
    public LrcInfoAdapter() {
        super(R.layout.item_lrc_info);
    }

    public void setPreviewIndex(int index)
    {
        previewIndex = index;
        notifyDataSetChanged();
    }

    private LrcInfo selectedLrcInfo;

    public void setSelectedLrcInfo(LrcInfo info)
    {
        selectedLrcInfo = info;
        // Passing null clears the field without a redraw, so rows show the change only when they
        // are next bound.
        if(selectedLrcInfo != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, LrcInfo item) {
        int position = helper.getAdapterPosition();
        if(position == previewIndex) {
            helper.setVisible(R.id.layout_playing_cover, true);
        }
        else {
            helper.setVisible(R.id.layout_playing_cover, false);
        }

        helper.setText(R.id.tv_info, "作词:" +item.lyricist
                          +" 作曲:" + item.composer
                          +" 演唱:" + item.author);

        ImageView imageView = (ImageView) helper.getView(R.id.iv_picture);
        ImageLoader.with(getRecyclerView().getContext()).load(item.picture_url).circle().into(imageView);
        // Entries match by id rather than by object, so a fresh copy of the selected entry still
        // shows as in use.
        boolean bUsed = selectedLrcInfo != null && selectedLrcInfo.id.equals(item.id);
        View layout_use = helper.getView(R.id.layout_use);
        TextView tv_status = (TextView) helper.getView(R.id.tv_status);
        if(bUsed) {
            layout_use.setBackgroundResource(R.drawable.bg_stroke_80d9ec_radius_15dp);
            tv_status.setText(R.string.current_use);
            tv_status.setTextColor(Color.parseColor("#5CCCE4"));
        }
        else {
            layout_use.setBackgroundResource(R.drawable.selector_button_30dp_80d9ec);
            tv_status.setText(R.string.go_to_use);
            tv_status.setTextColor(Color.WHITE);
        }
        helper.addOnClickListener(R.id.layout_use,
                R.id.iv_picture, R.id.layout_playing_cover);
    }
}
