/*
 * Binds chat voice messages using two layouts: type 1 on the left and type 2 on the right. Each
 * row shows an avatar, a duration and status widgets. Two pieces of adapter state shape every row:
 * the position being translated, which makes the translate button spin, and the message being
 * played, which swaps the voice icon to its playing form. Both setters redraw all rows. Clicks on
 * the content area, the translate button and the resend button are registered on each bind and
 * reported through the library's child click listener.
 */
package com.zenlavex.rocket.ui.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.ChatMessageInfo;
import com.zenlavex.rocket.R;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ChatAdapter extends BaseMultiItemQuickAdapter<ChatMessageInfo, BaseViewHolder> {

    /**
     * -1 matches no adapter position, so no row spins until a translation is marked.
     */
    private int translatingPosition = -1;
    private ChatMessageInfo previewChatMessageInfo;

    public ChatAdapter(List<ChatMessageInfo> data) {
        super(data);

        // These numbers must equal the item type that each ChatMessageInfo reports.
        addItemType(1, R.layout.item_chat_msg_left);
        addItemType(2, R.layout.item_chat_msg_right);
    }

    public void setTranslatingPosition(int translatingPosition) {
        this.translatingPosition = translatingPosition;
        notifyDataSetChanged();
    }

    public void setPreviewChatMessageInfo(ChatMessageInfo chatMessageInfo) {
        previewChatMessageInfo = chatMessageInfo;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatMessageInfo item) {

        int position = helper.getAdapterPosition();

        // 显示头像
        ImageLoader.with(getRecyclerView().getContext()).load(EncodeUtils.urlDecode(item.head_img)).into(((ImageView) helper.getView(R.id.iv_head)));

        helper.setText(R.id.tv_duration, item.duration);

        // Only right-side rows carry a read marker, and tv_read is shown only when
        // device_read_status is "1".
        if (helper.getItemViewType() == 2) {
            boolean hasRead = item.device_read_status.equals("1") ? true:false;
            helper.setGone(R.id.tv_read,hasRead);
        }


        boolean isCurrentPlaying = false;

        // Matching uses the message URL first, and falls back to the local audio file path only
        // when the preview has no URL. For example, a preview with a null message_url and a set
        // audioFile matches the rows whose audioFile holds the same string.
        if (previewChatMessageInfo != null) {

            if (previewChatMessageInfo.message_url != null) {
                if (StringUtils.equals(item.message_url, previewChatMessageInfo.message_url)) {
                    isCurrentPlaying = true;
                }
            } else {
                if (previewChatMessageInfo.audioFile != null) {
                    if (StringUtils.equals(item.audioFile, previewChatMessageInfo.audioFile)) {
                        isCurrentPlaying = true;
                    }
                }

            }
        }


        if (isCurrentPlaying) {
            helper.setVisible(R.id.iv_voice_normal,false);
            helper.setVisible(R.id.iv_voice_playing,true);
        }else {
            helper.setVisible(R.id.iv_voice_normal,true);
            helper.setVisible(R.id.iv_voice_playing,false);
        }


        ImageView btn_translate = helper.getView(R.id.btn_translate);
        // 显示翻译结果
        if (item.translateStr != null) {
            helper.setText(R.id.tv_translate_result, item.translateStr);
            helper.setVisible(R.id.tv_translate_result, true);
            btn_translate.setVisibility(View.GONE);
        } else {
            helper.setGone(R.id.tv_translate_result, false);
            btn_translate.setVisibility(View.VISIBLE);
        }

        // 翻译中的转盘
        if (position == translatingPosition) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(getRecyclerView().getContext(), R.anim.translate_rotate);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            btn_translate.startAnimation(rotateAnimation);
        } else {
            btn_translate.clearAnimation();
        }


        // 发送中显示 转盘、发送失败显示按钮
        switch (item.sendState) {
            case 0:
                helper.setGone(R.id.progress_sending, false);
                helper.setGone(R.id.btn_send_failed, false);

                break;
            case 1:
                // 发送中的时候不显示翻译按钮
                btn_translate.setVisibility(View.GONE);

                helper.setVisible(R.id.progress_sending, true);
                helper.setGone(R.id.btn_send_failed, false);
                break;
            case 2:
                helper.setGone(R.id.progress_sending, false);
                helper.setVisible(R.id.btn_send_failed, true);
                break;
        }

        // 添加点击事件
        helper.addOnClickListener(R.id.layout_content, R.id.btn_translate, R.id.btn_send_failed);


    }
}
