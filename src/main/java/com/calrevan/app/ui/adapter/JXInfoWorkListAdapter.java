/*
 * Shows works as rows with a name and an icon loaded through ImageLoader.
 */
package com.calrevan.app.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.KouDaiWork;
import com.calrevan.image.ImageLoader;

public class JXInfoWorkListAdapter extends BaseQuickAdapter<KouDaiWork,BaseViewHolder> {

    public JXInfoWorkListAdapter() {
        super(R.layout.item_jx_work);
    }

    @Override
    protected void convert(BaseViewHolder helper, KouDaiWork item) {
        helper.setText(R.id.tv_title,item.name);

        // The context comes from the RecyclerView the adapter is attached to, so binding must
        // happen while it is attached.
        ImageLoader.with(getRecyclerView().getContext()).load(item.icon).into((ImageView) helper.getView(R.id.iv_head));
    }
}
