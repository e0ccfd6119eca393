/*
 * Binds each KouDaiCategory to a row with its title and a head image, which comes either from a
 * bundled drawable or from a URL.
 */
package com.zenlavex.rocket.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.koudai.KouDaiCategory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class KouDaiCategoryAdapter extends BaseQuickAdapter<KouDaiCategory, BaseViewHolder> {

    public KouDaiCategoryAdapter() {
        super(R.layout.item_koudai_category);
    }

    @Override
    protected void convert(BaseViewHolder helper, KouDaiCategory item) {
        helper.setText(R.id.tv_name, item.title);
        // A positive drawableResId wins and no image load starts; zero or less falls back to
        // URL-decoding picture_url and loading it.
        if(item.drawableResId > 0) {
            helper.setImageResource(R.id.iv_head, item.drawableResId);
        }
        else {
            ImageLoader.with(getRecyclerView().getContext())
                    .load(EncodeUtils.urlDecode(item.picture_url))
                    .into((ImageView) helper.getView(R.id.iv_head));
        }
    }
}
