/*
 * Shows push messages with title, content and creation time as text, plus an optional picture.
 */
package com.zenlavex.rocket.ui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.PushMsgInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class PushMsgAdapter extends BaseQuickAdapter<PushMsgInfo, BaseViewHolder> {

    public PushMsgAdapter() {
        super(R.layout.item_push_msg);
    }

    @Override
    protected void convert(BaseViewHolder helper, PushMsgInfo item) {
        helper.setText(R.id.tv_title,item.title);
        helper.setText(R.id.tv_content,item.content);
        helper.setText(R.id.tv_time,item.created_at);
        // Without an image_url the picture is set to GONE so the row closes up. With one, the
        // picture is shown again, which matters because a reused holder may have hidden it, and
        // the decoded URL is loaded.
        if(TextUtils.isEmpty(item.image_url)) {
            helper.setGone(R.id.iv_picture, false);
        }
        else {
            helper.setVisible(R.id.iv_picture, true);
            ImageLoader.with(getRecyclerView().getContext())
                    .load(EncodeUtils.urlDecode(item.image_url))
                    .into((ImageView) helper.getView(R.id.iv_picture));
        }
    }
}
