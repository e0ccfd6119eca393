/*
 * Binds chat messages into left and right layouts chosen by item type, filling avatar, optional
 * time header, voice duration and translation. Two pieces of adapter-wide state drive the rows:
 * the message being played, matched by message_url or audioFile, and the row being translated,
 * matched by position. Each setter rebinds every row. Right rows also show send progress, a
 * failure button and a read mark. Taps on content, translate and resend views go to the adapter's
 * child-click callback.
 */
package com.calrevan.app.ui.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.ChatMessageInfo;
import com.calrevan.app.R;
import com.calrevan.image.ImageLoader;

import java.util.List;

/**
 * 聊天适配器
 */
public class ChatAdapter extends BaseMultiItemQuickAdapter<ChatMessageInfo, BaseViewHolder> {
    private ChatMessageInfo previewChatMessageInfo;
    /**
     * -1 means no row is translating. The value is compared with the holder's adapter position, so
     * it must be updated if rows are inserted or removed before it.
     */
    private int translatingPosition = -1;//正在翻译中的位置
    private String selfNickname;

    public ChatAdapter(List<ChatMessageInfo> data, String selfNickname) {
        super(data);
        // Each ChatMessageInfo picks its layout through its item type, either TYPE_LEFT or
        // TYPE_RIGHT.
        addItemType(ChatMessageInfo.TYPE_LEFT, R.layout.item_chat_msg_left);
        addItemType(ChatMessageInfo.TYPE_RIGHT, R.layout.item_chat_msg_right);
        this.selfNickname = selfNickname;
    }

    public void setTranslatingPosition(int translatingPosition) {
        this.translatingPosition = translatingPosition;
        notifyDataSetChanged();
    }

    /**
     * 设置播放预览状态
     * @param previewChatMessageInfo
     */
    public void setPreviewChatMessageInfo(ChatMessageInfo previewChatMessageInfo) {
        this.previewChatMessageInfo = previewChatMessageInfo;
        notifyDataSetChanged();
    }

    public ChatMessageInfo getPreviewChatMessageInfo() {
        return previewChatMessageInfo;
    }

    @Override
    protected void convert(final BaseViewHolder helper, ChatMessageInfo item) {
        final int adapterPosition = helper.getAdapterPosition();

        ImageView iv_head = helper.getView(R.id.iv_head);
        ImageLoader.with(getRecyclerView().getContext()).load(EncodeUtils.urlDecode(item.head_img)).into(iv_head);

        // The time header is shown only when timeDesc is set, and rows without one collapse it.
        if (item.timeDesc == null){
            helper.setGone(R.id.tv_time_desc,false);
        }else {
            helper.setGone(R.id.tv_time_desc,true);
            helper.setText(R.id.tv_time_desc,item.timeDesc);
        }

        helper.setText(R.id.tv_duration, formatTime(item.duration));

        //翻译按钮
        ImageView btn_translate = helper.getView(R.id.btn_translate);

        //左右消息标记
        if (helper.getItemViewType() == ChatMessageInfo.TYPE_LEFT){
            // setGone shows the unread dot only when unread is true.
            helper.setGone(R.id.view_msg_dot,item.unread);//消未读标志

        }
        if (helper.getItemViewType() == ChatMessageInfo.TYPE_RIGHT){
            helper.setText(R.id.tv_selfname,selfNickname);
            // The read label shows only when device_read_status is exactly the string "1".
            helper.setGone(R.id.tv_read,item.device_read_status.equals("1"));//已读标志

            // sendState 0 hides both the progress and the failure button, 1 shows progress and
            // hides translate, and 2 shows the failure button. Any other value leaves these views
            // untouched.
            switch (item.sendState){
                case 0://发送成功
                    helper.setGone(R.id.progress_sending,false);
                    helper.setGone(R.id.btn_send_failed,false);
                    break;
                case 1://发送消息中
                    btn_translate.setVisibility(View.GONE);
                    helper.setVisible(R.id.progress_sending,true);
                    helper.setGone(R.id.btn_send_failed,false);
                    break;
                case 2://发送失败
                    helper.setGone(R.id.progress_sending,false);
                    helper.setVisible(R.id.btn_send_failed,true);
                    break;
            }
        }

        // A row counts as playing when the preview message has a message_url and this row's url
        // equals it. Otherwise the two audioFile paths are compared, and a null preview path
        // matches nothing, so messages without a file are never shown as playing.
        boolean isPreviewing = false;

        if (previewChatMessageInfo != null ){
            if (previewChatMessageInfo.message_url != null){
                if (StringUtils.equals(item.message_url,previewChatMessageInfo.message_url)){
                    isPreviewing = true;
                }
            }else {
                if (previewChatMessageInfo.audioFile != null && StringUtils.equals(item.audioFile,previewChatMessageInfo.audioFile)) {
                    isPreviewing = true;
                }
            }


        }

        if (isPreviewing){
            helper.setVisible(R.id.iv_voice_normal,false);
            helper.setVisible(R.id.iv_voice_playing,true);
        }else {
            helper.setVisible(R.id.iv_voice_normal,true);
            helper.setVisible(R.id.iv_voice_playing,false);
        }

        // Runs after the send-state switch; a right-hand message that is still sending keeps the
        // translate button hidden.
        if (item.translateStr != null){
            helper.setText(R.id.tv_translate_result,item.translateStr);
            helper.setVisible(R.id.tv_translate_result,true);
            btn_translate.setVisibility(View.GONE);//翻译中的按钮消失
        }else {
            helper.setGone(R.id.tv_translate_result,false);
            // With no translation, the button comes back on every row except a right-hand row that
            // is still sending, matching the hiding done in the send-state switch.
            if (helper.getItemViewType() != ChatMessageInfo.TYPE_RIGHT || item.sendState != 1){
                btn_translate.setVisibility(View.VISIBLE);//翻译中的按钮出现
            }
        }

        // Only the translating row spins its button. Other rows clear the animation, because a
        // recycled holder may still carry it.
        if (adapterPosition == translatingPosition){
            Animation mAnim = AnimationUtils.loadAnimation(getRecyclerView().getContext(), R.anim.translate_rotate);
            // 设置插值器（这里使用为了不停顿的效果）
            mAnim.setInterpolator(new LinearInterpolator());
            //开始动画
            btn_translate.startAnimation(mAnim);
        }else {
            btn_translate.clearAnimation();
        }

        // Registers these three views for the adapter's child click callback.
        helper.addOnClickListener(R.id.layout_content,R.id.btn_translate,R.id.btn_send_failed);

    }

    /**
     * 例如0:07
     * @param time
     * @return
     */
    private String  formatTime(String time) {
        // Turns a "minutes:seconds" string into total seconds with a trailing mark, for example
        // "1:05" gives 65”. Null, or input that does not split into exactly two parts, gives an
        // empty string, and non-numeric parts throw NumberFormatException.
        if (time == null){
            return "";
        }

        String[] arr = time.split(":");
        if (arr == null){
            return "";
        }

        if (arr.length != 2){
            return "";
        }

        int minute = Integer.valueOf(arr[0]);
        int seconds = Integer.valueOf(arr[1]);

        // For example, "0:00" becomes 1”, so a very short clip never shows a zero length.
        if (minute == 0 && seconds == 0){
            seconds = 1;//0秒显示为1秒
        }

        // minute*60 + seconds is added as ints before the string concatenation, so "2:03" yields
        // 123” rather than joined digits.
        return minute*60 + seconds + "”";

    }
}
