/*
 * Shows PushMsgInfo messages in item_push_msg rows with title, content and created_at text, an
 * optional picture and a dot driven by status. The picture is hidden when image_url is empty;
 * otherwise it is decoded and loaded. The dot shows only for status 1.
 */
package com.calrevan.app.ui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.PushMsgInfo;
import com.calrevan.image.ImageLoader;

public class PushMsgAdapter extends BaseQuickAdapter<PushMsgInfo, BaseViewHolder> {

    public PushMsgAdapter() {
        super(R.layout.item_push_msg);
    }

    @Override
    protected void convert(BaseViewHolder helper, PushMsgInfo item) {
        helper.setText(R.id.tv_title, item.title);
        helper.setText(R.id.tv_content, item.content);
        helper.setText(R.id.tv_time, item.created_at);

        //图片
        if (TextUtils.isEmpty(item.image_url)) {
            // Both branches set visibility because holders are recycled, so a row without a
            // picture that follows one with a picture must hide it again.
            helper.setGone(R.id.iv_picture, false);
        } else {
            //图片
            helper.setVisible(R.id.iv_picture, true);
            ImageView iv_picture = helper.getView(R.id.iv_picture);
            ImageLoader.with(getRecyclerView().getContext())
                    .load(EncodeUtils.urlDecode(item.image_url))
                    .into(iv_picture);
        }

        //已读未读
        if (item.status == 1) {
            helper.setVisible(R.id.view_msg_dot, true);
        } else {
            helper.setVisible(R.id.view_msg_dot, false);
        }
    }
}
