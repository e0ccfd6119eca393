/*
 * Drives a device group-chat screen. It loads paged message history into a list drawn bottom-up,
 * records push-to-talk voice messages and uploads them, plays and transcribes voice messages, and
 * shows the group's background image. Holding the record button starts a recorder (MP3 unless AMR
 * is set) and a 100 ms timer for the duration label. Releasing it stops both, and the recorder's
 * result callback builds a local message, inserts it at index 0 and uploads it, updating its
 * sendState when the upload reports back. Pull-to-refresh passes the created_at of the last loaded
 * item as a cursor and appends each returned page until a short or empty page sets loadFinished.
 * EventBus pushes new incoming messages and background changes between registration in initView
 * and removal in onDestroyView.
 */
package com.zenlavex.rocket.ui.activity.device;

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
import com.blankj.utilcode.util.UriUtils;
import com.zenlavex.audio.AWMP3Recorder;
import com.zenlavex.audio.AudioConfig;
import com.zenlavex.audio.AudioFrameInfo;
import com.zenlavex.audio.AudioUtils;
import com.zenlavex.audio.MyAudioRecorder;
import com.zenlavex.audio.decode.AudioDecode;
import com.zenlavex.audio.decode.DecodeOperateInterface;
import com.zenlavex.audio.mediaplayer.MediaPlayerCacheUtils;
import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.ChatMessageInfo;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BaseListJson;
import com.zenlavex.rocket.bean.BaseObjJson;
import com.zenlavex.rocket.bean.DeviceInfo;
import com.zenlavex.rocket.bean.GroupInfo;
import com.zenlavex.rocket.bean.TranslateResultInfo;
import com.zenlavex.rocket.bean.VoiceEffectInfo;
import com.zenlavex.rocket.common.MyFragment;
import com.zenlavex.rocket.common.SpaceItemDecoration;
import com.zenlavex.rocket.database.TranslateResultInfoDB;
import com.zenlavex.rocket.event.ChatBgImageChangedEvent;
import com.zenlavex.rocket.event.ReceiveChatMsgEvent;
import com.zenlavex.rocket.music_player.MyMusicPlayer;
import com.zenlavex.rocket.ui.activity.chat.ChatGroupInfoActivity;
import com.zenlavex.rocket.ui.adapter.ChatAdapter;
import com.zenlavex.rocket.ui.dialog.SelectVoiceEffectDialog;
import com.zenlavex.rocket.utils.MyToastUtils;
import com.zenlavex.rocket.utils.STTManager;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.zenlavex.widget.view.SwitchButton;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.vise.log.ViseLog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own listener for adapter child clicks, pull-to-refresh, player completion and AMR
 * recorder results, so those callbacks all share the fields below.
 */
public class ChatFragment extends MyFragment<DeviceMainActivity> implements
    BaseQuickAdapter.OnItemChildClickListener
    , OnRefreshListener,
    MyMusicPlayer.PlayerListener, MyAudioRecorder.RecordListener {

  @BindView(R.id.recyclerView)
  RecyclerView recyclerView;
  /**
   * Holds the newest message at index 0; with the reversed layout manager that row is drawn at the
   * bottom of the screen.
   */
  ChatAdapter chatAdapter;
  /**
   * Taken from MyApp.currentDevice in initView; its device_pid and device_qunliao_id go into every
   * history and send request.
   */
  DeviceInfo deviceInfo;
  @BindView(R.id.refreshLayout)
  SmartRefreshLayout smartRefreshLayout;
  /**
   * Created in initData with auto-repeat off; playback completion arrives in onPlayFinish, which
   * clears the playing highlight.
   */
  MyMusicPlayer musicPlayer;
  @BindView(R.id.tv_duration)
  TextView tv_duration;
  @BindView(R.id.btn_record)
  ImageView btn_record;
  @BindView(R.id.iv_voice_effect)
  ImageView iv_voice_effect;
  @BindView(R.id.tv_effect_name)
  TextView tv_effect_name;
  @BindView(R.id.switch_anfu)
  SwitchButton switch_anfu;
  @BindView(R.id.iv_bg)
  ImageView iv_bg;
  //用mp3 还是用amr 录音，默认用mp3 编码方式录音
  boolean AMR = false;

  /**
   * Created lazily by initRecorder only when AMR is true; its results arrive in this fragment's
   * onRecordResult.
   */
  MyAudioRecorder audioRecorder;
  /**
   * Set true when a page returns fewer than PAGE_SIZE items or an older-page request returns
   * nothing. Only a first-page request (cursor 0) resets it. While it is true, onRefresh ends the
   * refresh without asking the server.
   */
  boolean loadFinished = false;
  /**
   * Created lazily by initRecorder only when AMR is false; its results arrive through
   * recordEventListener below.
   */
  AWMP3Recorder mp3Recorder;

  /**
   * Handles MP3 results with the same steps as onRecordResult handles AMR results: it drops short
   * clips, or else shows the message at once and uploads it.
   */
  private AWMP3Recorder.RecordEventListener recordEventListener = new AWMP3Recorder.RecordEventListener() {
    @Override
    public void onRecordResult(File result, float secondDuration) {
      //验证时长
      if (secondDuration < 0.5) {//太短
        // Anything under half a second is deleted from disk and never shown or sent; the toast
        // goes through runOnUiThread so this callback may run off the main thread.
        FileUtils.delete(result);
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            MyToastUtils.show("录音时间太短");
          }
        });
      } else {
        ChatMessageInfo chatMessageInfo = new ChatMessageInfo();
        chatMessageInfo.head_img = EncodeUtils.urlDecode(
            MyApp.getInstance().accountInfo.avatar);
        // Stored as whole seconds since the epoch in string form, the same form onRefresh parses
        // as a cursor; for example 12345678 ms becomes "12345".
        chatMessageInfo.created_at = (System.currentTimeMillis() / 1000) + "";
        // stopRecord only hides the label and leaves its text, so this copies the last mm:ss value
        // the timer wrote.
        chatMessageInfo.duration = tv_duration.getText().toString();
        chatMessageInfo.audioFile = result.getAbsolutePath();
        chatMessageInfo.left_right = "right";
        chatMessageInfo.device_read_status = "0";
        //设置为发送中
        chatMessageInfo.sendState = 1;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Index 0 is the bottom row in the reversed layout, and scrolling to 0 keeps the new
            // message in view.
            chatAdapter.getData().add(0, chatMessageInfo);
            chatAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
          }
        });
        // The upload starts from the callback's own thread without waiting for the insert posted
        // above.
        postMsg(chatMessageInfo);
      }
    }

    @Override
    public List<AudioFrameInfo> shouldMix() {
      // Returning null means no extra audio frames are mixed into the recording.
      return null;
    }
  };

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_chat;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Guarded because initView registers only when not already registered, and the view may be
    // destroyed again without a new registration.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  @Override
  public void onRightClick(View v) {
    super.onRightClick(v);
    // Opens the group info screen without extras.
    Intent intent = new Intent(getAttachActivity(), ChatGroupInfoActivity.class);
    startActivity(intent);
  }

  @Override
  @OnClick({R.id.iv_voice_effect})
  public void onClick(View v) {
    if (v.getId() == R.id.iv_voice_effect) {
      // The chosen effect only changes the effect icon, which shows the effect's URL-decoded
      // header image.
      new SelectVoiceEffectDialog.Builder(getAttachActivity()).setListener(
          new SelectVoiceEffectDialog.OnListener() {
            @Override
            public void onEffectSelected(VoiceEffectInfo voiceEffectInfo) {
              ImageLoader.with(ChatFragment.this).load(EncodeUtils.urlDecode(voiceEffectInfo.header_url)).into(
                  iv_voice_effect);
            }
          }).show();
    }
  }

  @Override
  protected void initView() {
    if (!EventBus.getDefault().isRegistered(this)) {
      // EventBus throws if the same subscriber registers twice, so the check lets initView run
      // again safely.
      EventBus.getDefault().register(this);
    }
    setTitleBarLeftVisible(false);
    deviceInfo = MyApp.getInstance().currentDevice;
    setStatusBarTransparent(true);
    setRightIcon(R.drawable.icon_more);
    // deviceInfo must already be set in MyApp; its group name becomes the title.
    setTitle(deviceInfo.qunliao_name);
    chatAdapter = new ChatAdapter(null);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    // Reverse layout plus stack-from-end puts adapter position 0 at the bottom, so index 0 is
    // newest and pages appended to the end appear above it.
    linearLayoutManager.setStackFromEnd(true);
    linearLayoutManager.setReverseLayout(true);
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.addItemDecoration(
        new SpaceItemDecoration(AutoSizeUtils.dp2px(getContext(), 8)));
    chatAdapter.bindToRecyclerView(recyclerView);
    chatAdapter.setOnItemChildClickListener(this);
    smartRefreshLayout.setOnRefreshListener(this);
    // Returning true consumes the whole gesture so UP or CANCEL always reaches this listener after
    // DOWN. Without permission, the press only triggers the request and records nothing.
    // stopRecord checks for a null recorder, so the release still works when none was ever
    // created.
    btn_record.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
          case MotionEvent.ACTION_DOWN:
            ViseLog.e("---- 按下");
            btn_record.setImageResource(R.drawable.icon_chat_record_pressed);
            if (permissionGranted()) {
              startRecord();
            } else {
              requestPermission();
            }
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            ViseLog.e("---- 释放");
            btn_record.setImageResource(R.drawable.icon_chat_record_normal);
            stopRecord();
            break;
        }
        return true;
      }
    });
    // Posting waits until the view has been laid out; before that getWidth and getHeight return 0.
    // The measured size is published in MConfig's static fields.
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

  @Override
  public void onVisible() {
    super.onVisible();
    ViseLog.e(MyApp.getInstance().currentGroupInfo);
    // Uses the group info cached in MyApp when present; otherwise getGroupInfo fetches it, caches
    // it, then calls updateBgImage itself.
    if (MyApp.getInstance().currentGroupInfo != null) {
      updateBgImage();
    } else {
      getGroupInfo(deviceInfo.device_qunliao_id);
    }
  }

  private void updateBgImage() {
    // Reads MyApp.currentGroupInfo directly, so callers must make sure it is set.
    String bgPic = MyApp.getInstance().currentGroupInfo.backgroundurl;
    // An empty value or the literal "default" hides the background view. Any other value is
    // URL-decoded and loaded with no placeholder or error image.
    if (StringUtils.isEmpty(bgPic)
        || bgPic.equals("default")) {
      iv_bg.setVisibility(View.GONE);
    } else {
      iv_bg.setVisibility(View.VISIBLE);
      ImageLoader.with(this).load(EncodeUtils.urlDecode(bgPic))
          .placeholder(null)
          .error(null)
          .into(iv_bg);
    }
  }

  @Override
  public void onInvisible() {
    super.onInvisible();
  }

  @Override
  protected void initData() {
    musicPlayer = new MyMusicPlayer();
    musicPlayer.setAutoRepeat(false);
    musicPlayer.setPlayerListener(this);
    // A cursor of 0 requests the first page and replaces the adapter's data.
    getHistoryMessage(0);
  }

  /**
   * Builds only the recorder selected by AMR, and reuses it on later presses.
   */
  private void initRecorder() {
    if (AMR) {
      if (audioRecorder == null) {
        audioRecorder = new MyAudioRecorder();
        audioRecorder.setRecordListener(this);
      }
    } else {
      if (mp3Recorder == null) {
        mp3Recorder = new AWMP3Recorder();
        AudioConfig audioConfig = new AudioConfig(16000, 1,
            2);
        mp3Recorder.setAudioConfig(audioConfig);
        mp3Recorder.setRecordResultListener(recordEventListener);
      }
    }
  }

  @Override
  public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    switch (view.getId()) {
      case R.id.btn_translate://翻译
        // Taps are ignored while a transcription runs; every exit path of translate clears the
        // flag again.
        if (translating) {
          return;
        }
        translating = true;
        // Marks the row as translating; stopTranslateAnim clears it with -1 when the job ends.
        chatAdapter.setTranslatingPosition(position);
        ChatMessageInfo chatMessageInfo = chatAdapter.getItem(position);
        translate(chatMessageInfo, position);
        break;
      case R.id.layout_content://播放录音
        chatMessageInfo = chatAdapter.getItem(position);
        // A server URL takes priority. Messages recorded here have only a local file and play from
        // it instead. Either way the row is marked as playing until onPlayFinish.
        if (chatMessageInfo.message_url != null) {
          musicPlayer.startPlay(EncodeUtils.urlDecode(chatMessageInfo.message_url));
          chatAdapter.setPreviewChatMessageInfo(chatMessageInfo);
        } else if (chatMessageInfo.audioFile != null) {
          musicPlayer.startPlayFilePath(chatMessageInfo.audioFile);
          chatAdapter.setPreviewChatMessageInfo(chatMessageInfo);
        }
        break;
    }
  }

  /**
   * Used only to detect the last page; the page size is not sent to the server.
   */
  final static int PAGE_SIZE = 10;

  /**
   * A cursor of 0 or less loads the first page and replaces the list. A positive cursor is sent as
   * created_at, and its page is appended after the existing items.
   */
  private void getHistoryMessage(long longtimeBefore) {
    Map<String, String> params = new HashMap<>();
    params.put("device_pid", deviceInfo.device_pid);
    params.put("device_qunliao_id", deviceInfo.device_qunliao_id);
    if (longtimeBefore > 0) {
      params.put("created_at", longtimeBefore + "");
    } else {
      loadFinished = false;
    }
    MyHttpUtil.doPost(MConfig.SERVER_URL + "user-msg/get-message",
        params, new MyHttpUtil.MyHttpCallBack() {
          @Override
          public void onResponse(String response) {
            Type type = new TypeToken<BaseListJson<ChatMessageInfo>>() {
            }.getType();
            BaseListJson<ChatMessageInfo> obj = GsonUtils.fromJson(response, type);
            List<ChatMessageInfo> list = obj.data;
            if (list != null && !list.isEmpty()) {
              // For example, 7 items is fewer than 10 and ends paging. A full page of 10 leaves
              // paging open, and a later empty reply ends it.
              if (list.size() < PAGE_SIZE) {
                loadFinished = true;
              }
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  smartRefreshLayout.finishRefresh(true);
                  if (longtimeBefore <= 0) {
                    ViseLog.e("----首次");
                    chatAdapter.setNewData(list);
                    recyclerView.scrollToPosition(0);
                  } else {
                    ViseLog.e("----追加");
                    chatAdapter.getData().addAll(list);
                    chatAdapter.notifyDataSetChanged();
                  }
                }
              });
            } else {
              // An empty first page leaves loadFinished false. With the adapter still empty, the
              // next pull asks for the first page again.
              if (longtimeBefore > 0) {
                loadFinished = true;
              }
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  smartRefreshLayout.finishRefresh(true);
                }
              });
            }
          }

          @Override
          public void onFailure(Exception e) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // Failure and no-network end the refresh as failed but leave loadFinished alone,
                // so the next pull retries with the same cursor.
                smartRefreshLayout.finishRefresh(false);
              }
            });
          }

          @Override
          public void noNetwork() {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                smartRefreshLayout.finishRefresh(false);
              }
            });
          }

          @Override
          public void onComplete() {

          }
        });
  }

  /**
   * In AMR mode the timer starts unconditionally. In MP3 mode it starts only when startRecord
   * returns true, so a failed start shows no duration.
   */
  private void startRecord() {
    initRecorder();
    if (AMR) {
      String recordFilePath = MConfig.getChatRecordAmrFilePathByNowTime(getContext());
      audioRecorder.startRecord(MConfig.MAX_CHAT_RECORD_DURATION, recordFilePath);
      // startTime is the zero point that timeRunnable measures elapsed milliseconds from.
      startTime = System.currentTimeMillis();
      tv_duration.post(timeRunnable);
      tv_duration.setVisibility(View.VISIBLE);
    } else {
      String recordFilePath = MConfig.getChatRecordMp3FilePathByNowTime(getContext());
      boolean startSuccess = mp3Recorder.startRecord(recordFilePath);
      if (startSuccess) {
        startTime = System.currentTimeMillis();
        tv_duration.post(timeRunnable);
        tv_duration.setVisibility(View.VISIBLE);
      }
    }
  }

  private void stopRecord() {
    // Removing the callback first stops the timer from rewriting the label. INVISIBLE keeps both
    // the layout space and the last text, which the result callback copies.
    tv_duration.removeCallbacks(timeRunnable);
    tv_duration.setVisibility(View.INVISIBLE);
    if (AMR) {
      if (audioRecorder != null) {
        audioRecorder.stop();
      }
    } else {
      if (mp3Recorder != null) {
        mp3Recorder.stop();
      }
    }
  }

  long startTime;
  /**
   * Reposts itself every 100 ms. For example, 75400 ms elapsed gives 75 s, which is minute 1 and
   * second 15, shown as "01:15". Once elapsed time passes MConfig.MAX_CHAT_RECORD_DURATION, it
   * shows a toast and stops recording just as a release would.
   */
  private Runnable timeRunnable = new Runnable() {
    @Override
    public void run() {
      int d = (int) (System.currentTimeMillis() - startTime);
      if (d > MConfig.MAX_CHAT_RECORD_DURATION) {
        MyToastUtils.show("最长只能录制30秒哦");
        stopRecord();
      } else {
        int second = d / 1000;
        int minute = second / 60;
        second = second % 60;
        String duration = String.format("%02d:%02d", minute, second);
        tv_duration.setText(duration);
        tv_duration.postDelayed(timeRunnable, 100);
      }
    }
  };

  /**
   * Uploads the audio file as the multipart field "appMsgFile". msg_type is "1" when switch_anfu
   * is checked and "2" otherwise. The reply body is not read: any response marks the message as
   * sent (0), and failure or no network marks it failed (2). Each callback changes only this
   * message's sendState, on the UI thread.
   */
  private void postMsg(ChatMessageInfo chatMessageInfo) {
    File file = new File(chatMessageInfo.audioFile);
    Map<String, String> param = new HashMap<>();
    if (switch_anfu.isChecked()) {
      param.put("msg_type", "1");
    } else {
      param.put("msg_type", "2");
    }
    param.put("device_pid", deviceInfo.device_pid);
    param.put("device_qunliao_id", deviceInfo.device_qunliao_id);
    param.put("play_tips", "0");
    MyHttpUtil.postFile(MConfig.SERVER_URL + "user-msg/send-message",
        "appMsgFile", file.getName(), file.getAbsolutePath(), param,
        new MyHttpUtil.MyHttpCallBack() {
          @Override
          public void onResponse(String response) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                chatMessageInfo.sendState = 0;
                chatAdapter.notifyDataSetChanged();
              }
            });
          }

          @Override
          public void onFailure(Exception e) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                chatMessageInfo.sendState = 2;
                chatAdapter.notifyDataSetChanged();
              }
            });
          }

          @Override
          public void noNetwork() {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                chatMessageInfo.sendState = 2;
                chatAdapter.notifyDataSetChanged();
              }
            });
          }

          @Override
          public void onComplete() {
            ViseLog.e("onComplete");
            runOnUiThread(new Runnable() {
              @Override
              public void run() {

              }
            });
          }
        });
  }

  @Override
  public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    // While paging is finished, the refresh ends after 500 ms and no request is made.
    if (loadFinished) {
      smartRefreshLayout.finishRefresh(500, true, true);
    } else {
      if (!chatAdapter.getData().isEmpty()) {
        // The last adapter item, drawn topmost, supplies the cursor. Its created_at must be
        // numeric, because Long.parseLong throws NumberFormatException otherwise.
        ChatMessageInfo chatMessageInfo = chatAdapter.getData().get(chatAdapter.getData().size() - 1);
        getHistoryMessage(Long.parseLong(chatMessageInfo.created_at));
      } else {
        getHistoryMessage(0);
      }
    }
  }

  private boolean permissionGranted() {
    // Both the microphone and storage groups must be granted before recording starts.
    boolean recordPermission = PermissionUtils.isGranted(PermissionConstants.getPermissions(
        "android.permission-group.MICROPHONE"));
    boolean storagePermission = PermissionUtils.isGranted(
        PermissionConstants.getPermissions("android.permission-group.STORAGE"));
    return storagePermission && recordPermission;
  }

  /**
   * onGranted only logs, so the user has to press again to record. A permanent denial shows a
   * toast and opens the app's settings page. A plain denial asks again at once, and keeps asking
   * until the user allows or permanently denies.
   */
  private void requestPermission() {
    PermissionUtils
        .permission("android.permission-group.MICROPHONE", "android.permission-group.STORAGE")
        .callback(new PermissionUtils.FullCallback() {
          @Override
          public void onGranted(List<String> permissionsGranted) {
            LogUtils.e(" onGranted MICROPHONE");
          }

          @Override
          public void onDenied(List<String> permissionsDeniedForever,
              List<String> permissionsDenied) {
            if (!permissionsDeniedForever.isEmpty()) {
              LogUtils.e("MICROPHONE被永久禁止");
              MyToastUtils.show(getString(R.string.permission_microphone_required));
              PermissionUtils.launchAppDetailsSettings();
            } else {
              LogUtils.e("MICROPHONE被禁止");
              //再一次请求权限，直到允许
              requestPermission();
            }
          }
        }).request();
  }

  /**
   * Delivered on the main thread, so the list can be changed directly; an event without a message
   * is ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveChatMsgEvent(ReceiveChatMsgEvent event) {
    if (event.getChatMessageInfo() != null) {
      chatAdapter.getData().add(0, event.getChatMessageInfo());
      chatAdapter.notifyDataSetChanged();
      recyclerView.scrollToPosition(0);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onChatBgImageChangedEvent(ChatBgImageChangedEvent event) {
    updateBgImage();
  }

  @Override
  public void onGetDuration(int duration) {

  }

  @Override
  public void onPlayFinish() {
    // Clears the playing highlight set in onItemChildClick.
    chatAdapter.setPreviewChatMessageInfo(null);
  }

  @Override
  public void onRecordResult(File result, float secondDuration) {
    //验证时长
    if (secondDuration < 0.5) {//太短
      FileUtils.delete(result);
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          MyToastUtils.show("录音时间太短");
        }
      });
    } else {
      ChatMessageInfo chatMessageInfo = new ChatMessageInfo();
      chatMessageInfo.head_img = EncodeUtils.urlDecode(
          MyApp.getInstance().accountInfo.avatar);
      chatMessageInfo.created_at = (System.currentTimeMillis() / 1000) + "";
      chatMessageInfo.duration = tv_duration.getText().toString();
      chatMessageInfo.audioFile = result.getAbsolutePath();
      chatMessageInfo.left_right = "right";
      chatMessageInfo.device_read_status = "0";
      //设置为发送中
      chatMessageInfo.sendState = 1;
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          chatAdapter.getData().add(0, chatMessageInfo);
          chatAdapter.notifyDataSetChanged();
          recyclerView.scrollToPosition(0);
        }
      });
      postMsg(chatMessageInfo);
    }
  }

  /**
   * Written from the UI thread and from the worker and decode callbacks in translate.
   */
  private boolean translating;

  /**
   * First looks for a saved transcription, by decoded URL for server messages or by file path for
   * local ones. On a hit it applies the text at once. Otherwise it transcribes on a background
   * thread.
   */
  private void translate(ChatMessageInfo chatMessageInfo, int position) {
    String voiceUrl = EncodeUtils.urlDecode(chatMessageInfo.message_url);
    TranslateResultInfo translateResultInfo = null;
    if (chatMessageInfo.message_url != null) {
      translateResultInfo = new TranslateResultInfoDB().findByVoiceUrl(voiceUrl);
    } else if (chatMessageInfo.audioFile != null) {
      translateResultInfo = new TranslateResultInfoDB().findByFilePath(chatMessageInfo.audioFile);
    }
    if (translateResultInfo != null) {
      // On a database hit the flag, animation, text and scroll are all handled right here, and no
      // thread is started.
      translating = false;
      stopTranslateAnim();
      ViseLog.e("数据库中已有翻译结果");
      chatMessageInfo.translateStr = translateResultInfo.translatedText;
      chatAdapter.notifyItemChanged(position);
      moveRecycleViewToPosition(position);
      return;
    }
    // Downloading, decoding and speech recognition can take time, so they run off the main thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        final File audioFilePath;
        if (chatMessageInfo.message_url != null) {
          // If the media-player cache already holds the URL, the cached file behind its proxy URL
          // is reused. Otherwise the audio is downloaded to a fresh MP3 path, and a failed
          // download leaves no file.
          if (MediaPlayerCacheUtils.getInstance().isCached(voiceUrl)) {
            audioFilePath = UriUtils.uri2File(Uri.parse(
                MediaPlayerCacheUtils.getInstance().getProxyUrl(voiceUrl)));
            ViseLog.e("本地已缓存:" + audioFilePath.getAbsolutePath());
          } else {
            ViseLog.e("本地未缓存，下载");
            String filePath = MConfig.getChatRecordMp3FilePathByNowTime(getContext());
            boolean downSuccess = MyHttpUtil.downFile(voiceUrl, filePath);
            if (downSuccess) {
              audioFilePath = new File(filePath);
            } else {
              audioFilePath = null;
            }
          }
        } else if (chatMessageInfo.audioFile != null) {
          audioFilePath = new File(chatMessageInfo.audioFile);
        } else {
          audioFilePath = null;
        }
        //没有可用的音频文件，结束翻译
        if (audioFilePath == null) {
          // With no audio file the job ends: the flag is cleared and the animation is stopped on
          // the UI thread.
          translating = false;
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              stopTranslateAnim();
            }
          });
          return;
        }
        // The source file's sample rate is passed to speech recognition together with the decoded
        // PCM.
        int sampleRate = AudioUtils.getSampleRate(audioFilePath.getAbsolutePath());
        //解码
        ViseLog.e(" 解码开始");
        // The audio is decoded to PCM at a new timestamped path, and recognition reads that file.
        String targetPath = MConfig.getChatDecodePcmFilePathByNowTime(getContext());
        AudioDecode.getInstance().convertMusicFileToPcmFile(audioFilePath.getAbsolutePath(),
            targetPath,
            new DecodeOperateInterface() {
              @Override
              public void updateDecodeProgress(int decodeProgress) {

              }

              @Override
              public void decodeSuccess() {
                ViseLog.e(" 解码成功");
                STTManager sttManager = new STTManager();
                // Recognition runs inside the decode success callback and returns the text that is
                // saved and shown.
                String afterStr = sttManager.start(targetPath, sampleRate);
                ViseLog.e("翻译结果:" + afterStr);
                //存入数据库
                TranslateResultInfo translateResultInfo = new TranslateResultInfo();
                translateResultInfo.translatedText = afterStr;
                // The result is saved under voiceUrl, so a later tap on the same server message
                // finds it in the database.
                translateResultInfo.voiceUrl = voiceUrl;
                new TranslateResultInfoDB().insertOrUpdate(translateResultInfo);
                //刷新界面
                chatMessageInfo.translateStr = afterStr;
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    chatAdapter.notifyItemChanged(position);
                    moveRecycleViewToPosition(position);
                    stopTranslateAnim();
                  }
                });
                // Cleared after the UI update is posted, so a new tap is accepted only once this
                // job has finished.
                translating = false;
              }

              @Override
              public void decodeFail() {
                // A decode failure ends the job without changing the message text.
                translating = false;
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    stopTranslateAnim();
                  }
                });
              }
            });
      }
    }).start();
  }

  /**
   * 若该项是第一个可见项，则将其滚动到顶部
   */
  private void moveRecycleViewToPosition(int position) {
    //获取第一个可见视图的位置
    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    // Only when position equals the first visible position is the row re-anchored with offset 0.
    // Any other row leaves the scroll position alone, and last is only logged.
    int first = layoutManager.findFirstVisibleItemPosition();
    int last = layoutManager.findLastVisibleItemPosition();
    ViseLog.e("first:" + first + " last:" + last + " position:" + position);
    if (first == position) {
      layoutManager.scrollToPositionWithOffset(position, 0);
    }
  }

  private void stopTranslateAnim() {
    // Passing -1 clears the translating position set in onItemChildClick.
    chatAdapter.setTranslatingPosition(-1);
  }

  /**
   * Fetches the group's details. On success it caches them in MyApp.currentGroupInfo and refreshes
   * the background on the UI thread. Errors are ignored, so the cache stays null and the next
   * onVisible tries again.
   */
  private void getGroupInfo(String groupid) {
    Map<String, String> param = new HashMap<>();
    param.put("device_qunliao_id", groupid);
    MyHttpUtil.doPost(MConfig.SERVER_URL + "user-msg/get-qun-info", param,
        new MyHttpUtil.MyHttpCallBack() {
          @Override
          public void onResponse(String response) {
            Type type = new TypeToken<BaseObjJson<GroupInfo>>() {
            }.getType();
            BaseObjJson<GroupInfo> obj = GsonUtils.fromJson(response, type);
            // A null parse result or missing data leaves the cache and background unchanged.
            if (obj != null) {
              GroupInfo groupInfo = obj.data;
              if (groupInfo != null) {
                MyApp.getInstance().currentGroupInfo = groupInfo;
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    updateBgImage();
                  }
                });
              }
            }
          }

          @Override
          public void onFailure(Exception e) {

          }

          @Override
          public void noNetwork() {

          }

          @Override
          public void onComplete() {

          }
        });
  }


}
