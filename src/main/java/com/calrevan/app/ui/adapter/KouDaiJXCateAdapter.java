/*
 * Shows KouDaiJXInfo items as item_teach_jx rows: convert URL-decodes jx_small_picture_url with
 * EncodeUtils, has ImageLoader put it into iv_head, and sets jx_title as the name.
 */
package com.calrevan.app.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.news.koudai.KouDaiJXInfo;
import com.calrevan.image.ImageLoader;

public class KouDaiJXCateAdapter extends BaseQuickAdapter<KouDaiJXInfo, BaseViewHolder> {

    public KouDaiJXCateAdapter() {
        super(R.layout.item_teach_jx);
    }

    @Override
    protected void convert(BaseViewHolder helper, KouDaiJXInfo item) {
        //图标
        ImageView iv_head = helper.getView(R.id.iv_head);
        // urlDecode turns percent escapes back into characters, so a stored value containing %2F
        // reaches the loader with / in its place.
        ImageLoader.with(getRecyclerView().getContext())
                .load(EncodeUtils.urlDecode(item.jx_small_picture_url))
                .into(iv_head);

        helper.setText(R.id.tv_name, item.jx_title);

    }
}
