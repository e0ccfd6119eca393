/*
 * Shows KouDaiMingXingDetail items in item_koudai_mingxing rows, each with its title as the name
 * and its URL-decoded picture_url loaded into iv_head through ImageLoader.
 */
package com.calrevan.app.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.KouDaiMingXingDetail;
import com.calrevan.image.ImageLoader;

public class KouDaiMingXingAdapter extends BaseQuickAdapter<KouDaiMingXingDetail, BaseViewHolder> {

    public KouDaiMingXingAdapter() {
        super(R.layout.item_koudai_mingxing);
    }

    @Override
    protected void convert(BaseViewHolder helper, KouDaiMingXingDetail item) {
        helper.setText(R.id.tv_name, item.title);

        //图标
        ImageView iv_head = helper.getView(R.id.iv_head);
        // The picture_url is decoded before loading, so an escaped value such as one holding %3A
        // is requested with ':' restored.
        ImageLoader.with(getRecyclerView().getContext())
                .load(EncodeUtils.urlDecode(item.picture_url))
                .into(iv_head);

    }
}
