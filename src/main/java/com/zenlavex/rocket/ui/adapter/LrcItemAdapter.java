/*
 * Shows lyrics as a list that mixes title rows with lyric lines, and colours the one line at
 * selectedPosition differently from the rest.
 */
package com.zenlavex.rocket.ui.adapter;

import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.LrcItem;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class LrcItemAdapter extends BaseMultiItemQuickAdapter<LrcItem, BaseViewHolder> {

    public LrcItemAdapter(List<LrcItem> data) {
        super( data);
        // 1: title row, 2: lyric line
        addItemType(1, R.layout.item_lrc_title);
        addItemType(2, R.layout.item_lrc_content);
    }

    /**
     * -1 highlights no line; set it to the adapter position of a lyric line, because title rows
     * ignore it.
     */
    private int selectedPosition = -1;
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, LrcItem item) {
        int position = helper.getAdapterPosition();
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.tv_title, item.getContent());
                break;

            case 2:
                // Both colours are set on every bind because holders are reused: with
                // selectedPosition 4, only the line at position 4 gets color_FE9999, and every
                // other line goes back to color_5e6275.
                if(position == selectedPosition) {
                    helper.setTextColor(R.id.tv_content,
                            getRecyclerView().getResources().getColor(R.color.color_FE9999));
                }
                else {
                    helper.setTextColor(R.id.tv_content,
                            getRecyclerView().getResources().getColor(R.color.color_5e6275));
                }
                helper.setText(R.id.tv_content, item.getContent());
                break;
        }
    }
}
