/*
 * Shows KouDaiWork items in item_work rows with intro text and an icon; the name line depends on
 * isJxInfo.
 */
package com.calrevan.app.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.KouDaiWork;
import com.calrevan.image.ImageLoader;

public class KouDaiWorkListAdapter extends BaseQuickAdapter<KouDaiWork, BaseViewHolder> {

    public KouDaiWorkListAdapter() {
        super(R.layout.item_work);
    }

    @Override
    protected void convert(BaseViewHolder helper, KouDaiWork item) {
        helper.setText(R.id.tv_intro, item.intro);

        //图标
        ImageView iv_head = helper.getView(R.id.iv_head);
        ImageLoader.with(getRecyclerView().getContext())
                .load(item.icon)
                .into(iv_head);

        // An item with isJxInfo true and jx_all_title "A" shows "A" even when name is also set;
        // otherwise name is shown.
        if (item.isJxInfo) {
            helper.setText(R.id.tv_name, item.jx_all_title);
        } else {
            helper.setText(R.id.tv_name, item.name);
        }
    }
}
