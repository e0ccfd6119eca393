package com.calrevan.app.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.news.gf.GFMingXing;
import com.calrevan.image.ImageLoader;

/**
 * 明星列表，只显示图片，隐藏标题和介绍
 */
public class MingXingCateAdapter extends BaseQuickAdapter<GFMingXing, BaseViewHolder> {

    public MingXingCateAdapter() {
        super(R.layout.item_teach_jx_gf);
    }

    @Override
    protected void convert(BaseViewHolder helper, GFMingXing item) {

        //图标
        ImageView iv_head = helper.getView(R.id.iv_head);
        // picture_url is URL-decoded before loading.
        ImageLoader.with(getRecyclerView().getContext())
                .load(EncodeUtils.urlDecode(item.picture_url))
                .into(iv_head);

        // Both texts are set GONE, not INVISIBLE, so they take no space and the picture fills the
        // cell.
        helper.setGone(R.id.tv_name, false);
        helper.setGone(R.id.tv_intro, false);
    }
}
