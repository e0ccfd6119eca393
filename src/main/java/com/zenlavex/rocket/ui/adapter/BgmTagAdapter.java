/*
 * Binds tag labels for background music and highlights the single tag at selectedPosition with
 * white 14dp text and a checked background. Every other tag uses grey 12dp text.
 */
package com.zenlavex.rocket.ui.adapter;

import android.util.TypedValue;
import android.widget.TextView;

import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BgmTagInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class BgmTagAdapter extends BaseQuickAdapter<BgmTagInfo, BaseViewHolder> {

    /**
     * Starts at 0, so the first tag is highlighted before any choice is made. setSelectedPosition
     * redraws all rows so both the old tag and the new tag update.
     */
    private int selectedPosition = 0;

    public BgmTagAdapter() {
        super(R.layout.item_bgm_tag);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, BgmTagInfo item) {
        int position = helper.getAdapterPosition();


        boolean checked = position == selectedPosition ? true : false;

        // In this adapter library, setGone shows the view when given true, so the background
        // appears only on the checked row.
        helper.setGone(R.id.bg_checked, checked);

        TextView textView = helper.getView(R.id.tv_tag);
        textView.setText(item.title);

        if (checked) {
            textView.setTextColor(getRecyclerView().getResources().getColor(R.color.white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        } else {
            textView.setTextColor(getRecyclerView().getResources().getColor(R.color.color_868A9D));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
    }
}
