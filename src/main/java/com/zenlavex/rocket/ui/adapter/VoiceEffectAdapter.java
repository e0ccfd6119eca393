/*
 * Binds each voice-effect item to the item_voice_effect row layout and shows only its header
 * image. The stored header URL is URL-decoded before it goes to the image loader, which loads it
 * into the row's head view.
 */
package com.zenlavex.rocket.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.VoiceEffectInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class VoiceEffectAdapter extends BaseQuickAdapter<VoiceEffectInfo, BaseViewHolder> {
    public VoiceEffectAdapter() {
        super(R.layout.item_voice_effect);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoiceEffectInfo item) {
        ImageLoader.with(getRecyclerView().getContext()).load(EncodeUtils.urlDecode(item.header_url)).into((ImageView) helper.getView(R.id.iv_head));
    }
}
