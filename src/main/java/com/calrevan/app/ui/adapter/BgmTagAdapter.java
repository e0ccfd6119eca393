/*
 * Fills rows of a tag list where only the row at selectedPosition is drawn as selected, with a
 * visible check background and white 14dp text. Every other row gets grey 12dp text.
 */
package com.calrevan.app.ui.adapter;

import android.util.TypedValue;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.BgmTagInfo;

/**
 * 安趣输出音效库选中标签
 */
public class BgmTagAdapter extends BaseQuickAdapter<BgmTagInfo, BaseViewHolder> {
    /**
     * Starts at 0, so the first tag shows as selected before any call to setSelectedPosition. The
     * full rebind in that setter restyles both the old and the new row.
     */
    private int selectedPosition = 0;

    public BgmTagAdapter() {
        super(R.layout.item_bgm_tag);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(final BaseViewHolder helper, BgmTagInfo item) {
        boolean selected = false;
        if (helper.getAdapterPosition() == selectedPosition){
            selected = true;
        }

        // setGone makes bg_checked visible when selected and gone otherwise.
        helper.setGone(R.id.bg_checked,selected);

        TextView tv_tag = helper.getView(R.id.tv_tag);
        tv_tag.setText(item.title);

        if (selected){
            tv_tag.setTextColor(getRecyclerView().getResources().getColor(R.color.white));
            tv_tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }else {
            tv_tag.setTextColor(getRecyclerView().getResources().getColor(R.color.color_868A9D));
            tv_tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        }

    }
}
