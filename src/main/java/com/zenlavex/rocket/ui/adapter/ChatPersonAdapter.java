/*
 * Binds group members into rows that show each person's nickname and an avatar loaded from the
 * URL-decoded avatar address.
 */
package com.zenlavex.rocket.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.GroupPerson;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class ChatPersonAdapter extends BaseQuickAdapter<GroupPerson,BaseViewHolder> {

    public ChatPersonAdapter() {
        super(R.layout.item_chat_persion);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupPerson item) {
        helper.setText(R.id.tv_name,item.nickname);

        // The avatar address is decoded before loading, so an address stored in encoded form still
        // resolves.
        ImageLoader.with(getRecyclerView().getContext()).load(EncodeUtils.urlDecode(item.avatar)).into((ImageView) helper.getView(R.id.iv_head));
    }
}
