/*
 * Fills rows of a chat group's member list with each member's nickname and avatar, loading the
 * avatar from its URL-decoded address.
 */
package com.calrevan.app.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vise.log.ViseLog;
import com.calrevan.app.R;
import com.calrevan.app.bean.GroupPerson;
import com.calrevan.image.ImageLoader;

/**
 * 聊天群人物列表子项
 */
public class ChatPersonAdapter extends BaseQuickAdapter<GroupPerson, BaseViewHolder> {
    public ChatPersonAdapter() {
        super(R.layout.item_chat_persion);
    }


    @Override
    protected void convert(final BaseViewHolder helper, GroupPerson item) {
        helper.setText(R.id.tv_name, item.nickname);
        ImageView iv_head = helper.getView(R.id.iv_head);
        ImageLoader.with(getRecyclerView().getContext()).load(EncodeUtils.urlDecode(item.avatar)).into(iv_head);
        // Logs the decoded avatar address at error level on every bind, decoding it a second time
        // to build the message.
        ViseLog.e(" --- EncodeUtils.urlDecode(item.avatar)："+EncodeUtils.urlDecode(item.avatar));
    }
}
