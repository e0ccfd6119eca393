/*
 * Shows background pictures in which the first cell stands for a default with no image. A state
 * badge marks the picture whose iscurrent is 1.
 */
package com.zenlavex.rocket.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.SystemBgPicInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class SystemBgPicAdapter extends BaseQuickAdapter<SystemBgPicInfo, BaseViewHolder> {

    public SystemBgPicAdapter() {
        super(R.layout.item_systempic);
    }

    @Override
    protected void convert(BaseViewHolder helper, SystemBgPicInfo item) {
        // Layout position 0 is the default slot: its label shows and its image is cleared to
        // transparent, so that item's background_url is never loaded.
        if(helper.getLayoutPosition() == 0) {
            helper.setVisible(R.id.tv_default, true);
            helper.setImageResource(R.id.iv_bg, R.color.transparent);
        }
        else {
            helper.setVisible(R.id.tv_default, false);
            ImageLoader.with(getRecyclerView().getContext())
                    .load(EncodeUtils.urlDecode(item.background_url))
                    .into((ImageView) helper.getView(R.id.iv_bg));
        }
        // Only iscurrent equal to 1 counts as current; any other value, such as 0 or 2, shows the
        // download icon and the plain cover.
        if(item.iscurrent == 1) {
            helper.setImageResource(R.id.iv_state, R.drawable.icon_pic_checked);
            helper.setBackgroundRes(R.id.iv_state, R.drawable.bg_systempic_cover_checked);
        }
        else {
            helper.setImageResource(R.id.iv_state, R.drawable.icon_download);
            helper.setBackgroundRes(R.id.iv_state, R.drawable.bg_systempic_cover);
        }
    }
}
