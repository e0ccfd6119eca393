/*
 * Binds each KouDaiCategory to a row showing its title and head image, using the
 * item_koudai_category_left layout.
 */
package com.zenlavex.rocket.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.koudai.KouDaiCategory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class KouDaiCategoryLeftAdapter extends BaseQuickAdapter<KouDaiCategory, BaseViewHolder> {

    public KouDaiCategoryLeftAdapter() {
        super(R.layout.item_koudai_category_left);
    }

    @Override
    protected void convert(BaseViewHolder helper, KouDaiCategory item) {
        helper.setText(R.id.tv_name, item.title);
        // The image URL is URL-decoded first, and loading uses the RecyclerView's context, so the
        // adapter must be attached to a list when rows bind.
        ImageLoader.with(getRecyclerView().getContext())
                .load(EncodeUtils.urlDecode(item.picture_url))
                .into((ImageView) helper.getView(R.id.iv_head));
    }
}
