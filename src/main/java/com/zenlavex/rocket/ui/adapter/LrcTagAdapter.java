/*
 * Shows a row of LrcTagInfo tags in which the tag at selectedPosition gets a visible checked
 * background and larger text.
 */
package com.zenlavex.rocket.ui.adapter;

import android.util.TypedValue;
import android.widget.TextView;

import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.LrcTagInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class LrcTagAdapter extends BaseQuickAdapter<LrcTagInfo, BaseViewHolder> {

    public LrcTagAdapter() {
        super(R.layout.item_lrc_tag);
    }

    /**
     * Starts at 0, so the first tag appears selected before any call.
     */
    private int selectedPosition = 0;
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, LrcTagInfo item) {
        int position = helper.getAdapterPosition();
        boolean bChecked = position == selectedPosition;
        // setGone shows bg_checked for the selected tag and takes it out of the layout for the
        // others; the text is 16dp when selected and 14dp otherwise.
        helper.setGone(R.id.bg_checked, bChecked);
        TextView textView =(TextView)  helper.getView(R.id.tv_tag);
        textView.setText(item.title);

        if(bChecked) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        }
        else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        }
    }
}
