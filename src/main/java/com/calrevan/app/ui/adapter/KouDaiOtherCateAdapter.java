/*
 * Shows KouDaiOtherCateDetail items in item_koudai_other_cate rows: convert sets the title as the
 * name and loads the URL-decoded picture_url into iv_head.
 */
package com.calrevan.app.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.KouDaiOtherCateDetail;
import com.calrevan.image.ImageLoader;

public class KouDaiOtherCateAdapter extends BaseQuickAdapter<KouDaiOtherCateDetail, BaseViewHolder> {

    public KouDaiOtherCateAdapter() {
        super(R.layout.item_koudai_other_cate);
    }

    @Override
    protected void convert(BaseViewHolder helper, KouDaiOtherCateDetail item) {
        helper.setText(R.id.tv_name, item.title);

        //图标
        ImageView iv_head = helper.getView(R.id.iv_head);
        // The loader takes the attached RecyclerView's context, and decoding first means
        // percent-escaped stored URLs such as %2F are requested as plain /.
        ImageLoader.with(getRecyclerView().getContext())
                .load(EncodeUtils.urlDecode(item.picture_url))
                .into(iv_head);
    }
}
