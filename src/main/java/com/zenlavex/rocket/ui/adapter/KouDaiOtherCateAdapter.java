/*
 * Binds each KouDaiOtherCateDetail to an item_koudai_other_cate row with its title and head image.
 */
package com.zenlavex.rocket.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.koudai.KouDaiOtherCateDetail;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class KouDaiOtherCateAdapter extends BaseQuickAdapter<KouDaiOtherCateDetail, BaseViewHolder> {

    public KouDaiOtherCateAdapter() {
        super(R.layout.item_koudai_other_cate);
    }

    @Override
    protected void convert(BaseViewHolder helper, KouDaiOtherCateDetail item) {
        helper.setText(R.id.tv_name, item.title);
        // The URL is decoded from its encoded form before loading, and the context is taken from
        // the RecyclerView the adapter is attached to.
        ImageLoader.with(getRecyclerView().getContext())
                .load(EncodeUtils.urlDecode(item.picture_url))
                .into((ImageView) helper.getView(R.id.iv_head));
    }
}
