/*
 * Binds voice effects into a list with a name and a header image. One selected row is marked with
 * a playing cover, and the cover's inner icon follows a playing flag. Callers set the selection
 * and the flag together, which rebinds every row.
 */
package com.calrevan.app.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.VoiceEffectInfo;
import com.calrevan.image.ImageLoader;

public class VoiceEffectAdapter extends BaseQuickAdapter<VoiceEffectInfo, BaseViewHolder> {

    boolean playing;

    /**
     * -1 means no row is selected, since no adapter position equals it.
     */
    private int selectedPosition = -1;

    public void setSelectedPosition(int selectedPosition, boolean playing) {
        this.selectedPosition = selectedPosition;
        this.playing = playing;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public VoiceEffectAdapter() {
        super(R.layout.item_voice_effect);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoiceEffectInfo item) {

        // Rows are matched by adapter position, not by item, so inserting or removing effects
        // before the selection shifts which effect is marked until the position is set again.
        if (helper.getAdapterPosition() == selectedPosition) {
            helper.setGone(R.id.layout_playing_cover, true);
            if (playing) {
                helper.setGone(R.id.iv_playing, true);
            } else {
                helper.setGone(R.id.iv_playing, false);
            }
        } else {
            helper.setGone(R.id.layout_playing_cover, false);
        }

        helper.setText(R.id.tv_name, item.title);
        ImageView iv_head = helper.getView(R.id.iv_head);

        String url = EncodeUtils.urlDecode(item.header_url);
        ImageLoader.with(getRecyclerView().getContext()).load(url).into(iv_head);

    }

}
