/*
 * Shows a horizontal row of text tags with exactly one selected position, 0 at first. The selected
 * tag shows its background view and larger text, and the yellowStyle flag picks a yellow
 * background drawable.
 */
package com.calrevan.app.ui.adapter;

import android.util.TypedValue;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseTagInfo;

public class HorizonTagAdapter extends BaseQuickAdapter<BaseTagInfo,BaseViewHolder> {

    private int selectedPosition = 0;
    /**
     * The position is not checked against the data size; a position with no item simply leaves
     * every tag unselected. All rows are rebound so the old one is cleared.
     */
    public void setSelectedPosition(int pos){
        this.selectedPosition = pos;
        notifyDataSetChanged();
    }
    public int getSelectedPosition() {
        return selectedPosition;
    }

    private boolean yellowStyle;
    public HorizonTagAdapter(boolean yellowStyle) {
        super(R.layout.item_horizon_tag);
        this.yellowStyle = yellowStyle;
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseTagInfo item) {
        boolean checked = helper.getAdapterPosition() == selectedPosition;
        // setGone with true makes the background visible and with false hides it, so only the
        // selected tag shows it.
        helper.setGone(R.id.bg_checked,checked);
        TextView tvTag = helper.getView(R.id.tv_tag);
        tvTag.setText(item.title);
        if (checked){
            // The selected tag uses 16dp text and the others 14dp, set on both branches because
            // holders are recycled.
            tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        }
        else{
            tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        }
        // Without yellowStyle the background keeps whatever drawable the layout defines.
        if (yellowStyle){
            helper.setBackgroundRes(R.id.bg_checked,R.drawable.bg_solid_yellow_round_3dp);
        }
    }

}
