/*
 * Runs the group voice chat screen for the current device: it pages message history in from the
 * server, records voice clips with a hold-to-talk button, can apply a saved voice effect, uploads
 * clips and turns messages into text on request. History flows through getHistoryMessage,
 * onRefresh and calculateTimeDesc, and loadFinished stops further requests once a short or empty
 * page arrives. A recording starts on touch-down in startRecord and stops on release in
 * stopRecord, after which recordEventListener discards it, opens the effect preview, or hands the
 * file to addMessage and postMsg. The touch listener, the timer and the recorder callback share
 * inDeleteState and inEffectTesting, and these two flags decide which path a finished recording
 * takes. EventBus events for new messages, background, microphone state and history clearing
 * update the list and header while the view exists.
 */
package com.calrevan.app.ui.activity.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.a1anwang.okble.common.LogUtils;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.vise.log.ViseLog;
import com.calrevan.app.ChatMessageInfo;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseListJson;
import com.calrevan.app.bean.BaseObjJson;
import com.calrevan.app.bean.BaseResponse;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.app.bean.GroupInfo;
import com.calrevan.app.bean.TranslateResultInfo;
import com.calrevan.app.bean.UnreadChatMsgInfo;
import com.calrevan.app.bean.VoiceEffectInfo;
import com.calrevan.app.common.MyFragment;
import com.calrevan.app.common.SpaceItemDecoration;
import com.calrevan.app.database.TranslateResultInfoDB;
import com.calrevan.app.database.UnreadChatMsgDB;
import com.calrevan.app.event.ChatBgImageChangedEvent;
import com.calrevan.app.event.ClearHistoryMsgEvent;
import com.calrevan.app.event.DeviceMicChangedEvent;
import com.calrevan.app.event.ReceiveChatMsgEvent;
import com.calrevan.app.play_music.MyExoPlayer;
import com.calrevan.app.play_music.PlayerListener;
import com.calrevan.app.soundtouch.SoundTouchHelper;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.adapter.ChatAdapter;
import com.calrevan.app.ui.dialog.SelectVoiceEffectDialog;
import com.calrevan.app.utils.MyCacheDiskUtils;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.STTManager;
import com.calrevan.app.utils.SoundPoolUtils;
import com.calrevan.app.utils.TimeDescUtils;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.app.widget.LineProgressView;
import com.calrevan.audio.AWMP3Recorder;
import com.calrevan.audio.AudioConfig;
import com.calrevan.audio.AudioFrameInfo;
import com.calrevan.audio.AudioUtils;
import com.calrevan.audio.decode.AudioDecode;
import com.calrevan.audio.decode.DecodeOperateInterface;
import com.calrevan.audio.mediaplayer.MediaPlayerCacheUtils;
import com.calrevan.image.ImageLoader;
import com.calrevan.widget.view.SwitchButton;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.internal.CancelAdapt;
import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：语音聊天主页
 */
public class ChatFragment extends MyFragment<DeviceMainActivity>
        implements BaseQuickAdapter.OnItemChildClickListener, OnRefreshListener, PlayerListener
        , CancelAdapt, AWMP3Recorder.RecordVolumeListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    /**
     * The two volume bars show the same live level; onRefreshVolume feeds both, and effect-test
     * mode hides them.
     */
    @BindView(R.id.volume_progress_1)
    LineProgressView volume_progress_1;
    @BindView(R.id.volume_progress_2)
    LineProgressView volume_progress_2;
    /**
     * Checked means intercom mode and unchecked means message mode; postMsg reads this state when
     * it uploads, not when recording starts.
     */
    @BindView(R.id.switch_speak)
    SwitchButton switch_speak;
    @BindView(R.id.btn_record)
    ImageView btn_record;
    @BindView(R.id.btn_delete)
    ImageView btn_delete;
    @BindView(R.id.tv_mode)
    TextView tv_mode;
    @BindView(R.id.layout_speak)
    View layout_speak;
    @BindView(R.id.tv_duration)
    TextView tv_duration;
    @BindView(R.id.layout_effect)
    View layout_effect;
    @BindView(R.id.tv_effect_name)
    TextView tv_effect_name;
    @BindView(R.id.layout_duration)
    View layout_duration;
    @BindView(R.id.iv_voice_effect)
    ImageView iv_voice_effect;
    @BindView(R.id.iv_bg)
    ImageView iv_bg;
    @BindView(R.id.btn_cancel_effect)
    View btn_cancel_effect;
    @BindView(R.id.btn_default_effect)
    View btn_default_effect;
    @BindView(R.id.tv_mic_off_tip)
    TextView tv_mic_off_tip;
    /**
     * Shown over the screen only while a recording runs, between startRecord and stopRecord.
     */
    @BindView(R.id.layout_cover)
    View layout_cover;

    /**
     * Holds the message list in display order, oldest first; the newest message is the last item,
     * which addMessage and the event handler read for time gaps.
     */
    ChatAdapter chatAdapter;
    /**
     * Taken from the app's current device in initView and used as the filter and request key for
     * every server call and event in this screen.
     */
    DeviceInfo deviceInfo;
    /**
     * Created in initData and used only to play the sent tone after a successful upload.
     */
    SoundPoolUtils soundPoolUtils;

    /**
     * Set only when the recorder reports a successful start; timeRunnable measures elapsed time
     * from it.
     */
    long startTime;
    /**
     * Null until the first press, when initRecorder builds it once and reuses it; stopRecord
     * checks for null because a release can come without any start.
     */
    AWMP3Recorder mp3Recorder;
    /**
     * Plays one message at a time; it is created in initData, released in onDestroy, and its
     * finish callback clears the adapter's preview marker.
     */
    MyExoPlayer myExoPlayer;
    /**
     * True once the server returns a page with fewer than 10 items or none, so that onRefresh
     * stops asking for older history; getHistoryMessage(0) resets it.
     */
    boolean loadFinished = false;
    //按下时的X坐标
    float downX;
    //是否在删除状态
    boolean inDeleteState;
    //是否正在测试变声效果
    boolean inEffectTesting;
    //当前选中的效果
    VoiceEffectInfo voiceEffectInfo;

    /**
     * Unregisters from EventBus to match the registration in initView; the isRegistered guard
     * keeps the pair balanced when the view is torn down and built again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The title bar's right icon opens the group info screen.
     */
    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        startActivity(new Intent(getAttachActivity(), ChatGroupInfoActivity.class));
    }

    /**
     * The back icon asks the host activity to show its bottom navigation again; this fragment is
     * not popped here.
     */
    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        getAttachActivity().showBottomNavi();
    }

    /**
     * Builds the UI state once the views are bound: EventBus registration, title, restored voice
     * effect, list wiring, mode switch and the hold-to-talk touch handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        // Registers so the @Subscribe methods below receive message, background, microphone and
        // clear-history events; the guard avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tv_mic_off_tip.setVisibility(View.INVISIBLE);
        setLeftIcon(R.drawable.icon_back_new_dark);
        setTitleBarLeftVisible(true);
        ((DeviceMainActivity) getAttachActivity()).inChatFragment = true;
        // Marks the host as showing chat and reads the current device; deviceInfo must not be null
        // here, since its nickname builds the title on the next lines.
        deviceInfo = MyApp.getInstance().currentDevice;
        setStatusBarTransparent(true);
        setRightIcon(R.drawable.icon_more);
        setTitle(deviceInfo.device_nickname + "家庭群");

        layout_duration.setVisibility(View.GONE);

        // Starts both bars at a fixed level of 0.3 until real volume values arrive from the
        // recorder.
        volume_progress_1.setProgress(0.3f);
        volume_progress_2.setProgress(0.3f);

        // Restores the effect saved under the "VoiceEffectInfo" disk cache key; null means none is
        // selected and the record button keeps its default look.
        voiceEffectInfo = (VoiceEffectInfo) MyCacheDiskUtils.getInstance().get("VoiceEffectInfo");

        updateEffectInfoUI();

        // The adapter starts with no data and gets the account nickname; initData fills it with
        // the first page of history.
        chatAdapter = new ChatAdapter(null, MyApp.getInstance().accountInfo.nickname);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(AutoSizeUtils.dp2px(getContext(), 8)));
        chatAdapter.bindToRecyclerView(recyclerView);
        chatAdapter.setOnItemChildClickListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        // Changing the mode only updates the label and the hint toast; the chosen mode takes
        // effect when postMsg builds its msg_type.
        switch_speak.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean checked) {
                // Intercom mode hides any toast still shown; message mode shows a hint on how the
                // device plays back messages.
                if (checked) {
                    //对讲
                    tv_mode.setText("对讲模式");
                    MyToastUtils.hide();
                } else {
                    tv_mode.setText("留言模式");
                    MyToastUtils.showPlayToast("按一下小歌豚肚子收听留言");
                }
            }
        });
        // The horizontal drag distance, 80dp converted to pixels, past which a release cancels the
        // recording instead of sending it.
        float targetDistance = AutoSizeUtils.dp2px(getContext(), 80);
        // Press starts recording, a drag to the right arms cancellation, and release or cancel
        // stops recording; the recorder callback then decides what to do with the file.
        btn_record.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ViseLog.e("---- 按下");
                        // Without both microphone and storage permission nothing is recorded; the
                        // press only triggers the permission request, and the later release still
                        // calls stopRecord, which does nothing while no recorder exists.
                        if (permissionGranted()) {
                            downX = event.getX();
                            startRecord();
                            inDeleteState = false;

                            // The pressed look depends on mode: effect-test mode swaps the image,
                            // a selected effect keeps its round avatar image and only dims it, and
                            // the default mode swaps to the pressed record image.
                            if (inEffectTesting) {
                                btn_record.setImageResource(R.drawable.icon_effect_pressed);
                            } else {
                                if (voiceEffectInfo != null) {
                                    btn_record.setAlpha(0.5f);
                                } else {
                                    btn_record.setImageResource(R.drawable.icon_chat_record_pressed);
                                }
                            }
                        } else {
                            requestPermission();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ViseLog.e("---- move x:" + event.getX());
                        // Distance is measured from the press point, so only a rightward drag
                        // counts; for example, with a press at x=100px and a threshold of 240px,
                        // moving to x=350px gives 250px and arms deletion.
                        float eventX = event.getX() - downX;
                        ViseLog.e("----移动距离:" + eventX + "  阈值：" + targetDistance);
                        // The state follows the current finger position, so dragging back under
                        // the threshold disarms it; only the position at release matters to the
                        // recorder callback.
                        if (eventX > targetDistance) {
                            inDeleteState = true;
                            btn_delete.setImageResource(R.drawable.icon_delete_voice_white);
                            btn_delete.setBackgroundResource(R.drawable.bg_circle_solid_ff586b);
                            btn_delete.setScaleX(1.3f);
                            btn_delete.setScaleY(1.3f);
                        } else {
                            inDeleteState = false;
                            btn_delete.setImageResource(R.drawable.icon_delete_voice);
                            btn_delete.setBackgroundResource(R.drawable.bg_circle_solid_f5f5f5);
                            btn_delete.setScaleX(1f);
                            btn_delete.setScaleY(1f);
                        }
                        break;
                    // Up and cancel are handled alike so that an interrupted gesture still stops
                    // the recorder; inDeleteState is left as set, because onRecordResult reads it
                    // afterwards.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ViseLog.e("---- 释放");
                        btn_record.setAlpha(1f);

                        if (inEffectTesting) {
                            btn_record.setImageResource(R.drawable.icon_effect_normal);
                        } else {
                            if (voiceEffectInfo != null) {
                                btn_record.setAlpha(1f);
                            } else {
                                btn_record.setImageResource(R.drawable.icon_chat_record_normal);
                            }
                        }
                        stopRecord();
                        break;
                }
                // Returning false leaves the event to the view's own touch handling, so pressed
                // state and the click binding still run.
                return false;
            }
        });

        // Queued until the list has been laid out, so the stored chat background size is the real
        // width and height rather than 0.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int height = recyclerView.getHeight();
                int width = recyclerView.getWidth();
                MConfig.ChatBgWidth = width;
                MConfig.ChatBgHeight = height;
            }
        });
    }

    /**
     * Loads the selected effect's header image into the record button with a circular crop; it
     * does nothing when no effect is set, so callers use showDefaultVoiceUI for that case.
     */
    private void updateEffectInfoUI() {
        if (voiceEffectInfo != null) {
            Glide.with(this).load(EncodeUtils.urlDecode(voiceEffectInfo.header_url))
                    .circleCrop().into(btn_record);
        }
    }

    /**
     * Runs each time the chat page comes into view: it marks chat as visible, refreshes the host's
     * unread dot, refreshes the title and shows or fetches group info.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        ViseLog.e(MyApp.getInstance().currentGroupInfo);
        ViseLog.e("------ 聊天页面可见");
        // The app-wide flag is set here and cleared in onInvisible.
        MyApp.getInstance().chatFragmentVisible = true;
        getAttachActivity().refreshChatMsgDot();
        if (deviceInfo != null) {
            setTitle(deviceInfo.device_nickname + "家庭群");
        }

        // Group info cached on the app is used directly; otherwise it is fetched and
        // updateGroupInfoUI runs from the response.
        if (MyApp.getInstance().currentGroupInfo != null) {
            updateGroupInfoUI();
        } else {
            getGroupInfo(deviceInfo.device_qunliao_id);
        }

    }

    /**
     * Clears the app-wide visibility flag that onVisible sets.
     */
    @Override
    public void onInvisible() {
        super.onInvisible();
        ViseLog.e("------ 聊天页面 bu 可见");
        MyApp.getInstance().chatFragmentVisible = false;
    }

    /**
     * Needs MyApp's currentGroupInfo to be non-null, since it reads it straight away; callers
     * check or set it first.
     */
    private void updateGroupInfoUI() {
        String url = MyApp.getInstance().currentGroupInfo.backgroundurl;
        // An empty URL or the literal "default" both hide the custom background image, and any
        // other value is URL-decoded and loaded.
        if (!StringUtils.isEmpty(url) && !url.equals("default")) {
            iv_bg.setVisibility(View.VISIBLE);
            ImageLoader.with(this).load(EncodeUtils.urlDecode(url))
                    .placeholder(null)
                    .error(null).into(iv_bg);
        } else {
            iv_bg.setVisibility(View.GONE);
        }

        // Only a micflag of 0 shows the microphone-off tip; any other value hides it.
        if (MyApp.getInstance().currentGroupInfo.micflag == 0) {
            tv_mic_off_tip.setVisibility(View.VISIBLE);
        } else {
            tv_mic_off_tip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Releases the player created in initData; the null check covers a fragment destroyed before
     * initData ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myExoPlayer != null) {
            myExoPlayer.destory();
        }
    }

    /**
     * Creates the sound and playback helpers, then asks for the newest history page; passing 0
     * means a first load that replaces the list.
     */
    @Override
    protected void initData() {
        soundPoolUtils = new SoundPoolUtils(getContext());
        myExoPlayer = new MyExoPlayer(getContext());
        myExoPlayer.setPlayerListener(this);
        getHistoryMessage(0);
    }

    /**
     * Builds the recorder lazily, once per fragment, with a fixed configuration and the shared
     * result listener, so later presses reuse the same instance.
     */
    private void initRecorder() {
        if (mp3Recorder == null) {
            mp3Recorder = new AWMP3Recorder();
            mp3Recorder.setOutSampleRate(16000);
            AudioConfig audioConfig = new AudioConfig(16000, 1, 2);
            mp3Recorder.setAudioConfig(audioConfig);
            mp3Recorder.setRecordResultListener(recordEventListener);
        }
    }

    /**
     * Puts the recording area back to its plain state: no timer row or effect buttons, both volume
     * bars shown and the default record button selector.
     */
    private void showDefaultVoiceUI() {
        layout_duration.setVisibility(View.GONE);
        volume_progress_1.setVisibility(View.VISIBLE);
        volume_progress_2.setVisibility(View.VISIBLE);
        btn_cancel_effect.setVisibility(View.GONE);
        btn_default_effect.setVisibility(View.GONE);
        btn_record.setImageResource(R.drawable.selector_btn_chat_record);
    }

    /**
     * Handles the voice-effect controls; enter test mode, leave it keeping the current effect, or
     * clear the effect back to default.
     */
    @Override
    @OnClick({R.id.iv_voice_effect, R.id.btn_cancel_effect, R.id.btn_default_effect, R.id.btn_delete, R.id.btn_record})
    public void onClick(View view) {
        switch (view.getId()) {
            // Enters effect-test mode: the next recording is sent to the effect dialog instead of
            // being posted, and the normal speak and effect rows are hidden meanwhile.
            case R.id.iv_voice_effect:
                inEffectTesting = true;
                layout_duration.setVisibility(View.VISIBLE);
                btn_cancel_effect.setVisibility(View.VISIBLE);
                btn_default_effect.setVisibility(View.VISIBLE);
                btn_record.setImageResource(R.drawable.selector_btn_chat_effect2);
                tv_duration.setText("试着说一句话");
                layout_speak.setVisibility(View.GONE);
                layout_effect.setVisibility(View.GONE);
                volume_progress_1.setVisibility(View.GONE);
                volume_progress_2.setVisibility(View.GONE);
                btn_delete.setVisibility(View.INVISIBLE);
                break;
            // Leaves test mode and keeps whatever effect was selected before, or the default look
            // if there was none.
            case R.id.btn_cancel_effect:
                inEffectTesting = false;
                layout_duration.setVisibility(View.GONE);
                layout_speak.setVisibility(View.VISIBLE);
                layout_effect.setVisibility(View.VISIBLE);
                if (voiceEffectInfo != null) {
                    updateEffectInfoUI();
                } else {
                    showDefaultVoiceUI();
                }
                break;
            // Leaves test mode and drops the effect both in memory and in the disk cache, so a
            // restart also comes back without one.
            case R.id.btn_default_effect:
                inEffectTesting = false;
                layout_duration.setVisibility(View.GONE);
                layout_speak.setVisibility(View.VISIBLE);
                layout_effect.setVisibility(View.VISIBLE);
                voiceEffectInfo = null;
                MyCacheDiskUtils.getInstance().remove("VoiceEffectInfo");
                showDefaultVoiceUI();
                break;
        }
    }

    /**
     * Handles taps on child views in message rows: play or stop audio, retry a failed upload, or
     * translate a voice message to text.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.layout_content:
                ChatMessageInfo chatMessageInfo = (ChatMessageInfo) chatAdapter.getItem(position);
                // Compared by identity with the row being played, so tapping the playing row again
                // stops it and clears the marker.
                if (chatMessageInfo == chatAdapter.getPreviewChatMessageInfo()) {
                    myExoPlayer.stop();
                    chatAdapter.setPreviewChatMessageInfo(null);
                } else {
                    // The server URL is preferred over the local file; a message with neither is
                    // not played, although it is still marked read below.
                    if (chatMessageInfo.message_url != null) {
                        String url = EncodeUtils.urlDecode(chatMessageInfo.message_url);
                        myExoPlayer.startPlay(url);
                        chatAdapter.setPreviewChatMessageInfo(chatMessageInfo);
                    } else if (chatMessageInfo.audioFile != null) {
                        myExoPlayer.startPlayFilePath(chatMessageInfo.audioFile);
                        chatAdapter.setPreviewChatMessageInfo(chatMessageInfo);
                    }

                    // Left-side rows are incoming messages; playing one clears its unread flag in
                    // memory, redraws the row, and deletes its id from the local unread table.
                    if (chatMessageInfo.getItemType() == ChatMessageInfo.TYPE_LEFT) {
                        if (chatMessageInfo.unread) {
                            chatMessageInfo.unread = false;
                            chatAdapter.notifyItemChanged(position);
                        }

                        //从未读消息表中删除
                        new UnreadChatMsgDB().deleteByMsgid(chatMessageInfo.leave_msg_id);
                    }
                }
                break;
            // Sets the row back to sending (1) and posts the same local file again; postMsg later
            // sets it to 0 on success or 2 on failure.
            case R.id.btn_send_failed:
                ChatMessageInfo failedChatMessageInfo = chatAdapter.getItem(position);
                failedChatMessageInfo.sendState = 1;
                chatAdapter.notifyItemChanged(position);
                postMsg(failedChatMessageInfo);
                break;
            case R.id.btn_translate:
                // Only one translation runs at a time; taps while translating is true are ignored.
                if (translating) {
                    return;
                }
                translating = true;
                // Marks the row as translating in the adapter; stopTranslateAnim clears the mark
                // with -1.
                chatAdapter.setTranslatingPosition(position);

                ChatMessageInfo translateChatMessageInfo = chatAdapter.getItem(position);
                translate(translateChatMessageInfo, position);
                if (translateChatMessageInfo.getItemType() == ChatMessageInfo.TYPE_LEFT) {
                    if (translateChatMessageInfo.unread) {
                        translateChatMessageInfo.unread = false;
                        chatAdapter.notifyItemChanged(position);
                    }

                    //从未读消息表中删除
                    new UnreadChatMsgDB().deleteByMsgid(translateChatMessageInfo.leave_msg_id);
                }
                break;
        }
    }

    //获取历史记录信息
    private void getHistoryMessage(long longtimeBefore) {
        // Asks the server for one page of history; longtimeBefore above 0 requests messages
        // created before that time for paging, and 0 starts a fresh load.
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("device_pid", deviceInfo.device_pid);
        bodyParams.put("device_qunliao_id", deviceInfo.device_qunliao_id);
        // A fresh load leaves out created_at and resets loadFinished, so paging can start over
        // after a full reload.
        if (longtimeBefore > 0) {
            bodyParams.put("created_at", "" + longtimeBefore);
        } else {
            loadFinished = false;
        }
        // The end time stored on disk for this device is always sent as end_at, limiting which
        // messages the server returns.
        long time = MyCacheDiskUtils.getInstance().getHistoryMsgEndTime(deviceInfo.device_pid);
        bodyParams.put("end_at", "" + time);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-msg/get-message", bodyParams, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(String text) {
                // The reply is parsed as a list wrapper; its data list may be null or empty, which
                // is handled below as no more data.
                BaseListJson<ChatMessageInfo> listJson = GsonUtils.fromJson(text, new TypeToken<BaseListJson<ChatMessageInfo>>() {
                }.getType());
                List<ChatMessageInfo> finalList = listJson.data;
                // Messages whose leave_msg_id matches a msgid in the local unread table for this
                // device are flagged unread before display.
                if (finalList != null && !finalList.isEmpty()) {
                    //检查是否有未读消息
                    List<UnreadChatMsgInfo> unreadList = new UnreadChatMsgDB().findByDevicePid(deviceInfo.device_pid);
                    if (unreadList != null && !unreadList.isEmpty()) {
                        for (ChatMessageInfo chatMessageInfo : finalList) {
                            for (UnreadChatMsgInfo unreadChatMsgInfo : unreadList) {
                                if (chatMessageInfo.leave_msg_id.equals(unreadChatMsgInfo.msgid)) {
                                    chatMessageInfo.unread = true;
                                    break;
                                }
                            }
                        }
                    }
                    // A page shorter than 10 messages is treated as the last one, so later pulls
                    // do not call the server.
                    if (finalList.size() < 10) {
                        //结束
                        loadFinished = true;
                    }
                    // The batch is reversed in place before anything else uses it, so time gaps
                    // and display run in the flipped order.
                    Collections.reverse(finalList);
                    // Time labels are worked out within this batch only, and its first message is
                    // compared with 0, so it always gets a label.
                    calculateTimeDesc(finalList);
                    // Skips the UI update when the fragment was destroyed while the request was in
                    // flight.
                    if (isDestroyed) return;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            smartRefreshLayout.finishRefresh(true);
                            // A fresh load replaces the list and scrolls to the newest row, and a
                            // paged load inserts the older batch above the current first item.
                            if (longtimeBefore <= 0) {
                                //首次，刷新
                                ViseLog.e("----首次");
                                chatAdapter.setNewData(finalList);
                                moveRecycleViewToPosition(chatAdapter.getData().size() - 1);
                            } else {
                                ViseLog.e("----追加");
                                chatAdapter.addData(0, finalList);
                            }
                        }
                    });
                } else {
                    //没有更多数据
                    loadFinished = true;
                    // Even with no data the refresh spinner must be closed on the UI thread, or
                    // the pull stays open.
                    if (isDestroyed) return;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            smartRefreshLayout.finishRefresh(true);
                        }
                    });
                }
            }

            // Network absence and request errors both end the pull with a failed state.
            @Override
            public void noNetwork() {
                finishRefreshFailed();
            }

            @Override
            public void onFailure(Exception e) {
                finishRefreshFailed();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Closes the pull-to-refresh as failed on the UI thread, unless the fragment is already
     * destroyed.
     */
    private void finishRefreshFailed() {
        if (isDestroyed) return;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                smartRefreshLayout.finishRefresh(false);
            }
        });
    }

    /**
     * Prepares the screen for recording and starts the recorder; the timer only starts if the
     * recorder reports success.
     */
    private void startRecord() {
        // Any message being played is stopped first, so playback does not run alongside recording.
        myExoPlayer.stop();
        chatAdapter.setPreviewChatMessageInfo(null);
        tv_duration.setText("");
        // The cover and delete button appear and the speak and effect rows hide, which is what the
        // drag-to-delete gesture works against.
        layout_cover.setVisibility(View.VISIBLE);
        layout_duration.setVisibility(View.VISIBLE);
        layout_effect.setVisibility(View.GONE);
        layout_speak.setVisibility(View.GONE);
        btn_delete.setVisibility(View.VISIBLE);
        btn_cancel_effect.setVisibility(View.GONE);
        btn_default_effect.setVisibility(View.GONE);
        // The recorder must exist before startRecord is called on it, so it is created here on the
        // first press.
        initRecorder();
        // Each recording gets a new file path based on the current time, so earlier clips are not
        // overwritten.
        String file = MConfig.getChatRecordMp3FilePathByNowTime(getContext());
        boolean result = mp3Recorder.startRecord(file, true);
        // On failure startTime and the timer stay untouched, and the label stays empty.
        if (result) {
            startTime = System.currentTimeMillis();
            tv_duration.post(timeRunnable);
            tv_duration.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the idle layout and stops the timer before stopping the recorder; the recorder then
     * reports its files through recordEventListener.
     */
    private void stopRecord() {
        layout_cover.setVisibility(View.GONE);
        layout_duration.setVisibility(View.GONE);
        // Removing the callbacks ends the 100 ms timer loop; without it the label would keep
        // updating after release.
        tv_duration.removeCallbacks(timeRunnable);
        tv_duration.setVisibility(View.INVISIBLE);
        layout_effect.setVisibility(View.VISIBLE);
        layout_speak.setVisibility(View.VISIBLE);
        btn_delete.setVisibility(View.INVISIBLE);
        // Null when no recording was ever started, for example a release after a press that only
        // asked for permissions.
        if (mp3Recorder != null) {
            mp3Recorder.stop();
        }
    }

    /**
     * Updates the duration label every 100 ms while recording and stops the recording once it runs
     * longer than MConfig.MAX_CHAT_RECORD_DURATION.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time in milliseconds since the recorder started, narrowed to int.
            int duration = (int) (System.currentTimeMillis() - startTime);
            // On reaching the limit it shows a toast and stops the recording, and returns without
            // scheduling itself again.
            if (duration > MConfig.MAX_CHAT_RECORD_DURATION) {
                MyToastUtils.show("最长只能录制60秒哦");
                stopRecord();
                return;
            }

            // While deletion is armed the label shows the release-to-cancel hint instead of the
            // time.
            if (inDeleteState) {
                tv_duration.setText("松手取消发送");
            } else {
                // For example, 75300 ms gives 75 seconds, so minute 1 and second 15, shown as
                // "01:15".
                int second = duration / 1000;
                int minute = second / 60;
                second = second % 60;
                tv_duration.setText(String.format("%02d:%02d", minute, second));
            }
            // Reschedules itself on the label's handler; stopRecord removes it.
            tv_duration.postDelayed(this, 100);
        }
    };

    /**
     * Uploads the message's local audio file and sets sendState to 0 on a non-null response or 2
     * on any failure, redrawing the list each time.
     */
    private void postMsg(ChatMessageInfo chatMessageInfo) {
        // Needs audioFile to be set, since only messages recorded here are posted.
        File file = new File(chatMessageInfo.audioFile);
        Map<String, String> bodyParams = new HashMap<>();
        // The mode switch is read at upload time: "1" for intercom and "2" for message mode, so a
        // retry uses the current mode rather than the one at recording time.
        if (switch_speak.isChecked()) {
            //对讲
            bodyParams.put("msg_type", "1");
        } else {
            bodyParams.put("msg_type", "2");
        }
        bodyParams.put("device_pid", deviceInfo.device_pid);
        bodyParams.put("device_qunliao_id", deviceInfo.device_qunliao_id);
        bodyParams.put("play_tips", "0");
        // The file goes up as a multipart field named "appMsgFile" along with the device and group
        // ids.
        MyHttpUtil.postFile(MConfig.SERVER_URL + "user-msg/send-message", "appMsgFile", file.getName(),
                file.getAbsolutePath(), bodyParams, new MyHttpUtil.MyHttpCallBack() {

                    @Override
                    public void onResponse(BaseResponse baseResponse, String body) {
                        // Results that arrive after the fragment is destroyed are dropped.
                        if (isDestroyed) return;
                        // Any non-null parsed response counts as sent and plays the sent tone; a
                        // null response marks the message failed so its retry button shows.
                        if (baseResponse != null) {
                            soundPoolUtils.playMusic(R.raw.tone_recording_sent);
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chatMessageInfo.sendState = 0;
                                    // The whole list is redrawn because the row position may have
                                    // changed since the upload began.
                                    chatAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chatMessageInfo.sendState = 2;
                                    chatAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                    }

                    // Without a network the message is marked failed (2), and a tap on the failed
                    // button retries through onItemChildClick.
                    @Override
                    public void noNetwork() {
                        if (isDestroyed) return;
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chatMessageInfo.sendState = 2;
                                chatAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (isDestroyed) return;
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chatMessageInfo.sendState = 2;
                                chatAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    // Only logs; the posted runnable has an empty body.
                    @Override
                    public void onComplete() {
                        ViseLog.e("onComplete");
                        if (isDestroyed) return;
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                });
    }

    /**
     * Pull-down asks for the page older than the top message unless loadFinished is true or the
     * list is empty; either way the spinner is closed.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Once all history is loaded, the pull just closes after a 500 ms delay without contacting
        // the server.
        if (loadFinished) {
            smartRefreshLayout.finishRefresh(500, true, true);
        } else {
            //获取历史消息
            if (!chatAdapter.getData().isEmpty()) {
                // The top item is the oldest shown, and its created_at seconds value becomes the
                // paging cursor for the request.
                ChatMessageInfo topChatMessageInfo = chatAdapter.getItem(0);
                long createdAt = Long.parseLong(topChatMessageInfo.created_at);
                getHistoryMessage(createdAt);
            } else {
                // With an empty list there is no cursor, so the pull only closes.
                smartRefreshLayout.finishRefresh(500);
            }
        }
    }

    /**
     * Volume callback from the recorder; it may come from a worker thread, so it is posted to the
     * UI thread and drives both bars.
     */
    @Override
    public void onRefreshVolume(final float progress) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                volume_progress_1.setVisibility(View.VISIBLE);
                volume_progress_2.setVisibility(View.VISIBLE);
                volume_progress_1.setProgress(progress);
                volume_progress_2.setProgress(progress);
            }
        });
    }

    /**
     * Builds an outgoing message for a finished recording, shows it at the bottom and starts its
     * upload.
     */
    private void addMessage(File file) {
        ChatMessageInfo chatMessageInfo = new ChatMessageInfo();
        chatMessageInfo.head_img = EncodeUtils.urlDecode(MyApp.getInstance().accountInfo.avatar);
        // created_at is in seconds, like the server's messages, and is multiplied by 1000 wherever
        // millisecond times are needed.
        chatMessageInfo.created_at = "" + (System.currentTimeMillis() / 1000);
        // The duration is the timer label's text at this moment, such as "00:05".
        chatMessageInfo.duration = tv_duration.getText().toString();
        chatMessageInfo.audioFile = file.getAbsolutePath();
        // Marked as the user's own message on the right side, with sendState 1 as sending until
        // postMsg reports.
        chatMessageInfo.left_right = "right";
        chatMessageInfo.device_read_status = "0";
        chatMessageInfo.sendState = 1;
        // The new message gets a time label only if it is more than five minutes after the current
        // last message, or if the list is empty.
        if (chatAdapter.getData().isEmpty()) {
            calculateTimeDesc(chatMessageInfo, Long.valueOf(chatMessageInfo.created_at) * 1000, 0);
        } else {
            calculateTimeDesc(chatMessageInfo, Long.valueOf(chatMessageInfo.created_at) * 1000,
                    Long.valueOf(chatAdapter.getItem(chatAdapter.getData().size() - 1).created_at) * 1000);
        }

        // The row is added on the UI thread, while postMsg starts here directly; its callbacks
        // update the same object, which the list shows.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatAdapter.addData(chatMessageInfo);
                moveRecycleViewToPosition(chatAdapter.getData().size() - 1);
            }
        });
        postMsg(chatMessageInfo);
    }

    /**
     * Recording needs both microphone and storage permission; either one missing counts as not
     * granted.
     */
    private boolean permissionGranted() {
        boolean granted_microphone = PermissionUtils.isGranted(PermissionConstants.getPermissions(PermissionConstants.MICROPHONE));
        boolean granted_storage = PermissionUtils.isGranted(PermissionConstants.getPermissions(PermissionConstants.STORAGE));
        return granted_storage && granted_microphone;
    }

    /**
     * Requests both permissions at once; granting only logs, so the user has to press again to
     * record.
     */
    private void requestPermission() {
        PermissionUtils.permission(PermissionConstants.MICROPHONE, PermissionConstants.STORAGE)
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        LogUtils.e(" onGranted MICROPHONE");
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // If any permission is denied permanently, a toast explains why and the
                        // app's settings page opens, since the system dialog will not appear
                        // again.
                        if (!permissionsDeniedForever.isEmpty()) {
                            LogUtils.e("MICROPHONE被永久禁止");
                            MyToastUtils.showErrorToast("需要开启麦克风和存储权限才能正常发送语音消息哦");
                            PermissionUtils.launchAppDetailsSettings();
                        } else {
                            ViseLog.e(permissionsDenied);
                            LogUtils.e("MICROPHONE被禁止 ");
                            if (permissionsDenied != null) {
                                // The microphone is checked first, so with both denied only the
                                // recording hint toast is shown.
                                if (permissionsDenied.contains(Manifest.permission.RECORD_AUDIO)) {
                                    MyToastUtils.showErrorToast("需要开启权限才能正常录音哦");
                                } else if (permissionsDenied.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    MyToastUtils.showErrorToast("您的语音消息需要此权限才能正常使用");
                                }
                            }
                        }
                    }
                })
                .request();
    }


    /**
     * Receives incoming messages on the main thread and appends them at the bottom when they
     * belong to this screen's device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMsgEvent(ReceiveChatMsgEvent event) {
        // Events for other devices are ignored; the check needs a non-null device pid on the
        // event.
        if (!event.getDevice_pid().equals(deviceInfo.device_pid)) {
            return;
        }
        if (event.getChatMessageInfo() != null) {
            ChatMessageInfo chatMessageInfo = event.getChatMessageInfo();
            // The time label is decided against the current last message, the same way as in
            // addMessage.
            if (chatAdapter.getData().isEmpty()) {
                calculateTimeDesc(chatMessageInfo, Long.valueOf(chatMessageInfo.created_at) * 1000, 0);
            } else {
                calculateTimeDesc(chatMessageInfo, Long.valueOf(chatMessageInfo.created_at) * 1000,
                        Long.valueOf(chatAdapter.getItem(chatAdapter.getData().size() - 1).created_at) * 1000);
            }

            chatAdapter.addData(chatMessageInfo);
            moveRecycleViewToPosition(chatAdapter.getData().size() - 1);
        }
    }

    /**
     * Receives the finished recording as an MP3 file plus a WAV file and a duration, and decides
     * whether to discard it, preview effects or send it.
     */
    private AWMP3Recorder.RecordEventListener recordEventListener = new AWMP3Recorder.RecordEventListener() {
        @Override
        public void onRecordResult(File file, final File wavFile, float duration) {
            ViseLog.e("MP3文件：" + file.getAbsolutePath() + " " + AudioUtils.getDuration(file.getAbsolutePath()));
            ViseLog.e("wav文件：" + wavFile.getAbsolutePath() + " " + AudioUtils.getDuration(wavFile.getAbsolutePath()));
            // A release while deletion was armed discards the MP3; in effect-test mode the record
            // button gets its proper look back.
            if (inDeleteState) {
                FileUtils.delete(file);
                if (inEffectTesting) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (voiceEffectInfo == null) {
                                showDefaultVoiceUI();
                            } else {
                                updateEffectInfoUI();
                            }
                        }
                    });
                }
            } else {
                // Recordings with a duration below 0.5 are discarded with a too-short toast and
                // nothing is sent.
                if (duration < 0.5) {
                    FileUtils.delete(file);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyToastUtils.show("录音时间太短");
                        }
                    });
                } else {
                    // In test mode the WAV recording goes to the effect dialog for preview instead
                    // of being sent.
                    if (inEffectTesting) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new SelectVoiceEffectDialog.Builder(getAttachActivity())
                                        .setInputFile(wavFile)
                                        .setListener(new SelectVoiceEffectDialog.OnListener() {
                                            @Override
                                            public void onEffectSelected(VoiceEffectInfo info) {
                                                // The dialog always ends test mode; a chosen effect
                                                // is kept and saved to disk, while no choice keeps
                                                // the previous effect or the default look.
                                                inEffectTesting = false;
                                                if (info != null) {
                                                    voiceEffectInfo = info;
                                                    MyCacheDiskUtils.getInstance().put("VoiceEffectInfo", voiceEffectInfo);
                                                    updateEffectInfoUI();
                                                } else {
                                                    if (voiceEffectInfo != null) {
                                                        updateEffectInfoUI();
                                                    } else {
                                                        showDefaultVoiceUI();
                                                    }
                                                }
                                            }
                                        }).show();
                            }
                        });
                    } else {
                        //是否需要变声
                        if (voiceEffectInfo != null) {
                            // With an effect selected the WAV copy is processed by SoundTouch into
                            // a new file using the effect's rate, pitch and tempo.
                            ViseLog.e("---- 需要变声");
                            ViseLog.e(voiceEffectInfo);
                            // The output name carries a timestamp to the second, so each processed
                            // clip gets its own file.
                            String wavFilePath = MConfig.getChatAudioFileDir(getContext()) + File.separator + "aftereffect_" + TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd_HH_mm_ss") + ".wav";
                            SoundTouchHelper.getInstance().setParamer(voiceEffectInfo.rate, voiceEffectInfo.pitch, voiceEffectInfo.tempo);
                            //对wav文件做变声处理，成功则发送变声后的wav文件
                            boolean convertWavSuccess = SoundTouchHelper.getInstance().startProgress(wavFile.getAbsolutePath(), wavFilePath);
                            // Only a successful conversion replaces the file to send; otherwise
                            // the original MP3 is sent.
                            if (convertWavSuccess) {
                                file = new File(wavFilePath);
                            }
                        }
                        // Deletion, a too-short clip or test mode never get here; only a kept
                        // recording becomes a message.
                        addMessage(file);
                    }
                }
            }
        }

        // Returning null gives the recorder no frames to mix into the recording.
        @Override
        public List<AudioFrameInfo> shouldMix() {
            return null;
        }
    };

    /**
     * A changed chat background for this device redraws the header from the cached group info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatBgImageChangedEvent(ChatBgImageChangedEvent event) {
        if (!event.getDevice_pid().equals(deviceInfo.device_pid)) {
            return;
        }
        updateGroupInfoUI();
    }

    /**
     * A microphone change for this device updates the microphone-off tip through the same redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMicChangedEvent(DeviceMicChangedEvent event) {
        if (!event.getDevice_pid().equals(deviceInfo.device_pid)) {
            return;
        }
        updateGroupInfoUI();
    }

    /**
     * Empties the message list; unlike the other handlers, this one does not check a device pid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearHistoryMsgEvent(ClearHistoryMsgEvent event) {
        chatAdapter.setNewData(null);
    }

    /**
     * Playback finished, so no row is shown as playing anymore.
     */
    @Override
    public void onPlayFinish() {
        chatAdapter.setPreviewChatMessageInfo(null);
    }

    /**
     * Set when a translation starts and reset on every finishing path, including cache hit, no
     * file, decode failure and success.
     */
    private boolean translating;

    /**
     * Turns a message's audio into text: a cached result from the local table is used first,
     * otherwise the file is found or downloaded on a new thread, decoded if needed, passed to
     * STTManager and the result stored.
     */
    private void translate(final ChatMessageInfo chatMessageInfo, final int position) {
        //1、先判断数据库中是否已有缓存
        final String voiceUrl = EncodeUtils.urlDecode(chatMessageInfo.message_url);
        // The cache is looked up by the decoded URL for server messages or by the local path for
        // messages recorded here.
        TranslateResultInfo translateResultInfo = null;
        if (chatMessageInfo.message_url != null) {
            translateResultInfo = new TranslateResultInfoDB().findByVoiceUrl(voiceUrl);
        } else if (chatMessageInfo.audioFile != null) {
            translateResultInfo = new TranslateResultInfoDB().findByFilePath(chatMessageInfo.audioFile);
        }
        // A cache hit finishes at once on the calling thread: it clears the flag and the spinner
        // and shows the saved text.
        if (translateResultInfo != null) {
            translating = false;
            stopTranslateAnim();
            ViseLog.e("数据库中已有翻译结果");
            chatMessageInfo.translateStr = translateResultInfo.translatedText;
            chatAdapter.notifyItemChanged(position);
            moveRecycleViewToPosition(position);
        } else {
            // Lookup, download, decode and recognition run off the UI thread, and only the adapter
            // updates are posted back.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // file stays null when a download fails, which ends the translation below.
                    File file = null;
                    if (chatMessageInfo.message_url != null) {
                        //2、判断音频是否已缓存，已缓存直接使用，否则下载到本地
                        if (MediaPlayerCacheUtils.getInstance().isCached(voiceUrl)) {
                            // Audio already cached by the media player is used from its proxy
                            // location, so nothing is downloaded again.
                            String localPath = MediaPlayerCacheUtils.getInstance().getProxyUrl(voiceUrl);
                            file = UriUtils.uri2File(Uri.parse(localPath));
                            ViseLog.e("本地已缓存:" + file.getAbsolutePath());
                        } else {
                            //未缓存，下载到本地
                            ViseLog.e("本地未缓存，下载");
                            // Downloads go into the chat audio folder named by message id, with a
                            // wav or mp3 suffix taken from the URL; any other ending falls back to
                            // mp3.
                            String saveFilePath = MConfig.getChatAudioFileDir(getContext());
                            String suffix = "mp3";
                            if (voiceUrl.endsWith(".wav")) {
                                suffix = "wav";
                            } else if (voiceUrl.endsWith(".mp3")) {
                                suffix = "mp3";
                            }
                            saveFilePath += "/" + chatMessageInfo.leave_msg_id + "." + suffix;
                            // A blocking download, which is why it runs on this worker thread.
                            boolean success = MyHttpUtil.downFile(voiceUrl, saveFilePath);
                            if (success) {
                                file = new File(saveFilePath);
                            }
                        }
                    } else if (chatMessageInfo.audioFile != null) {
                        file = new File(chatMessageInfo.audioFile);
                    }

                    //没有可用的音频文件（如下载失败），结束翻译
                    if (file == null) {
                        // Without audio the flag is reset before the destroyed check, so later
                        // taps are not blocked.
                        translating = false;
                        if (isDestroyed) return;
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopTranslateAnim();
                            }
                        });
                        return;
                    }

                    // Files not ending in .wav or .WAV are first decoded to PCM, and recognition
                    // then uses the PCM file.
                    if (!file.getAbsolutePath().endsWith(".wav") && !file.getAbsolutePath().endsWith(".WAV")) {
                        // The sample rate is read from the source file before decoding and passed
                        // on to recognition with the PCM data.
                        final int finalSampleRate = AudioUtils.getSampleRate(file.getAbsolutePath());
                        ViseLog.e(" 解码开始");
                        final String targetPath = MConfig.getChatDecodePcmFilePathByNowTime(getContext());
                        AudioDecode.getInstance().convertMusicFileToPcmFile(file.getAbsolutePath(), targetPath, new DecodeOperateInterface() {
                            @Override
                            public void decodeSuccess() {
                                ViseLog.e(" 解码成功");
                                // Recognition runs in the decode callback and returns the text
                                // that is saved and shown.
                                String translateStr = new STTManager().start(targetPath, "pcm", finalSampleRate);
                                ViseLog.e("翻译结果:" + translateStr);
                                TranslateResultInfo translateResultInfo = new TranslateResultInfo();
                                translateResultInfo.translatedText = translateStr;
                                translateResultInfo.voiceUrl = voiceUrl;
                                // The result is stored under the decoded voice URL, so the next
                                // tap on the same message finds it in the table.
                                new TranslateResultInfoDB().insertOrUpdate(translateResultInfo);
                                chatMessageInfo.translateStr = translateStr;
                                if (isDestroyed) return;
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatAdapter.notifyItemChanged(position);
                                        moveRecycleViewToPosition(position);
                                        stopTranslateAnim();

                                    }
                                });
                                // The flag is cleared after the UI update is posted, so a new
                                // translation can start.
                                translating = false;
                            }

                            @Override
                            public void decodeFail() {
                                // A failed decode ends the translation with only the spinner
                                // cleared; the message text stays unchanged.
                                translating = false;
                                if (isDestroyed) return;
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        stopTranslateAnim();
                                    }
                                });
                            }

                            @Override
                            public void updateDecodeProgress(int percent) {

                            }
                        });
                    } else {
                        // WAV files go straight to recognition at a fixed 16000 sample rate,
                        // without a decoding step.
                        String translateStr = new STTManager().start(file.getAbsolutePath(), "wav", 16000);
                        ViseLog.e("翻译结果:" + translateStr);
                        TranslateResultInfo translateResultInfo = new TranslateResultInfo();
                        translateResultInfo.translatedText = translateStr;
                        translateResultInfo.voiceUrl = voiceUrl;
                        new TranslateResultInfoDB().insertOrUpdate(translateResultInfo);
                        chatMessageInfo.translateStr = translateStr;
                        if (isDestroyed) return;
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chatAdapter.notifyItemChanged(position);
                                moveRecycleViewToPosition(position);
                                stopTranslateAnim();

                            }
                        });
                        translating = false;
                    }

                }
            }).start();
        }
    }

    /**
     * The last row is scrolled to with a 50dp offset from the top, and any other row with a plain
     * scroll to its position.
     */
    private void moveRecycleViewToPosition(int position) {
        if (position == chatAdapter.getData().size() - 1) {
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            mLayoutManager.scrollToPositionWithOffset(position, AutoSizeUtils.dp2px(getContext(), 50));
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * -1 tells the adapter that no row is translating.
     */
    private void stopTranslateAnim() {
        chatAdapter.setTranslatingPosition(-1);
    }

    /**
     * Fetches group info, stores it on the app for later onVisible calls and redraws the header;
     * failures are ignored, so the header keeps its current state.
     */
    private void getGroupInfo(String deviceQunliaoId) {
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("device_qunliao_id", deviceQunliaoId);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-msg/get-qun-info", bodyParams, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(String text) {
                BaseObjJson<GroupInfo> baseObjJson = GsonUtils.fromJson(text, new TypeToken<BaseObjJson<GroupInfo>>() {
                }.getType());
                if (baseObjJson != null) {
                    GroupInfo groupInfo = baseObjJson.data;
                    if (groupInfo != null) {
                        // Stored even if the fragment was destroyed meanwhile; only the UI update
                        // is skipped.
                        MyApp.getInstance().currentGroupInfo = groupInfo;
                        if (isDestroyed) return;
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateGroupInfoUI();
                            }
                        });
                    }
                }
            }

            // No retry here; the next onVisible fetches again while the cached value stays null.
            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 计算所有的时间描述，当时间间隔超过5分钟时，添加时间描述
     */
    private void calculateTimeDesc(List<ChatMessageInfo> list) {
        // Starts from 0 so the first message always gets a label. For example, created_at values
        // of 1000, 1200 and 1400 seconds give gaps of about a million ms, then 200000 ms and
        // 200000 ms, so only the first message is labelled.
        long lastMsgTimestamp = 0;
        for (ChatMessageInfo chatMessageInfo : list) {
            long msgTimestamp = Long.valueOf(chatMessageInfo.created_at) * 1000;
            calculateTimeDesc(chatMessageInfo, msgTimestamp, lastMsgTimestamp);
            lastMsgTimestamp = msgTimestamp;
        }
    }

    /**
     * A label is set only when the gap is strictly over 300000 ms; otherwise timeDesc is left as
     * it was, not cleared.
     */
    private void calculateTimeDesc(ChatMessageInfo chatMessageInfo, long msgTimestamp, long lastMsgTimestamp) {
        if ((msgTimestamp - lastMsgTimestamp) > 5 * 60 * 1000) {
            chatMessageInfo.timeDesc = TimeDescUtils.getTimeDesc(msgTimestamp);
        }
    }

    /**
     * The layout that the bound view fields come from.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

}
