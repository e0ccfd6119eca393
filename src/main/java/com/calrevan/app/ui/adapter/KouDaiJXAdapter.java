/*
 * Binds KouDaiJXInfo items into item_work rows: convert puts jx_title and jx_intro into the name
 * and intro text views, then ImageLoader loads jx_big_picture_url into iv_head.
 */
package com.calrevan.app.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.news.koudai.KouDaiJXInfo;
import com.calrevan.image.ImageLoader;

public class KouDaiJXAdapter extends BaseQuickAdapter<KouDaiJXInfo, BaseViewHolder> {

    public KouDaiJXAdapter() {
        super(R.layout.item_work);
    }

    @Override
    protected void convert(BaseViewHolder helper, KouDaiJXInfo item) {
        helper.setText(R.id.tv_name, item.jx_title);
        helper.setText(R.id.tv_intro, item.jx_intro);

        //图标
        ImageView iv_head = helper.getView(R.id.iv_head);
        // The URL is loaded as stored, with no decoding step, using the context of the
        // RecyclerView this adapter is attached to.
        ImageLoader.with(getRecyclerView().getContext())
                .load(item.jx_big_picture_url)
                .into(iv_head);
    }
}
