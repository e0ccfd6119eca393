/*
 * Binds top categories into a list item with a name and a head image, taking the image from a
 * bundled drawable or from a URL.
 */
package com.calrevan.app.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.news.TopCateInfo;

public class TeachTopCateAdapter extends BaseQuickAdapter<TopCateInfo, BaseViewHolder> {

    public TeachTopCateAdapter() {
        super(R.layout.item_koudai_category);
    }

    @Override
    protected void convert(BaseViewHolder helper, TopCateInfo item) {

        helper.setText(R.id.tv_name, item.title);
        // A positive drawableResId wins; zero or a negative value falls back to loading the
        // decoded picture_url with Glide.
        if (item.drawableResId > 0) {
            helper.setImageResource(R.id.iv_head, item.drawableResId);
        } else {
            ImageView iv_head = helper.getView(R.id.iv_head);
            Glide.with(getRecyclerView()).load(EncodeUtils.urlDecode(item.picture_url)).into(iv_head);
        }

    }

}
