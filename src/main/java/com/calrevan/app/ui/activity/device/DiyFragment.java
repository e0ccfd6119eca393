package com.calrevan.app.ui.activity.device;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseObjJson;
import com.calrevan.app.bean.DiySummaryInfo;
import com.calrevan.app.bean.UnreadChatMsgInfo;
import com.calrevan.app.common.AlphaHelper;
import com.calrevan.app.common.MyFragment;
import com.calrevan.app.database.UnreadChatMsgDB;
import com.calrevan.app.event.NotificationNewMsgEvent;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.activity.PlayActivity;
import com.calrevan.app.ui.activity.anfu_music.SleepMusicActivity;
import com.calrevan.app.ui.activity.story.StoryActivity;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tab fragment of DeviceMainActivity. Every time it becomes visible it reloads the local draft
 * count, the server summary texts and the unread-message dot.
 */
public class DiyFragment extends MyFragment<DeviceMainActivity> {

    @BindView(R.id.view_msg_dot)
    View view_msg_dot;

    //测试代码，正式发版无效果
    @BindView(R.id.layout_test)
    View layout_test;
    @BindView(R.id.btn_test_1)
    Button btn_test_1;
    @BindView(R.id.tv_url)
    TextView tv_url;



    @BindView(R.id.tv_music_draft_count)
    TextView tv_music_draft_count;

    @BindView(R.id.tv_story_draft_count)
    TextView tv_story_draft_count;

    @BindView(R.id.tv_music_desc)
    TextView tv_music_desc;


    @BindView(R.id.tv_story_desc)
    TextView tv_story_desc;

    @BindView(R.id.tv_music_created_count)
    TextView tv_music_created_count;

    @BindView(R.id.tv_story_created_count)
    TextView tv_story_created_count;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_diy;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded so that unregistering a fragment that was never registered is skipped.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initView() {
        // EventBus throws if the same subscriber registers twice, so initView checks first in case
        // it runs more than once.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        setStatusBarTransparent(true);
        setLeftIcon(R.drawable.icon_home_dark);
        setRightIcon(R.drawable.icon_setting_dark);

        // The test panel is shown only when MConfig.Test_APP is set. Otherwise it stays GONE.
        if (MConfig.Test_APP) {
            layout_test.setVisibility(View.VISIBLE);
            tv_url.setText("https://test.example/uploads/file/121/0/2019/12/a22a465bd8addd99c623fc9aea833142.mp3");
        }else{
            layout_test.setVisibility(View.GONE);
        }

        AlphaHelper.setPressAlpha(findViewById(R.id.layout_music));
        AlphaHelper.setPressAlpha(findViewById(R.id.layout_story));
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onLeftClick(View v) {
        ((DeviceMainActivity) getAttachActivity()).startActivityFinish(MainActivity.class);
    }

    @Override
    public void onRightClick(View v) {
        Intent intent = new Intent(getAttachActivity(), DeviceSettingActivity.class);
        intent.putExtra("DeviceInfo", MyApp.getInstance().currentDevice);
        startActivity(intent);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        ViseLog.e("onVisible diy");

        // A null result means the record folder is missing or could not be listed. That case shows
        // "0", the same as an empty folder.
        List<File> draftRecords = getDraftRecords();
        if (draftRecords != null) {
            // Counts every entry in the record folder, subfolders included, not only audio files.
            tv_music_draft_count.setText("" + draftRecords.size());
            for (File file : draftRecords) {
                ViseLog.e("草稿：" + file.getName());
            }
        } else {
            tv_music_draft_count.setText("0");
        }

        //请求服务器，获取数据
        getDesc();
        //刷新消息角标
        refreshChatMsgDot();
    }

    /**
     * Only views whose ids are listed here get this listener. A new case in the switch also needs
     * its id added to this list.
     */
    @OnClick({2131296663, 2131296664, 2131296705, 2131296731, 2131296425, 2131296732})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both music entries open the same screen, and both story entries do the same below.
            case R.id.layout_music:
            case R.id.layout_anfu_music:
                startActivity(new Intent(getAttachActivity(), SleepMusicActivity.class));
                break;

            case R.id.layout_story:
            case R.id.layout_anfu_story:
                startActivity(new Intent(getAttachActivity(), StoryActivity.class));
                break;

            case R.id.btn_test_1:
                testAction();
                break;
        }
    }

    /**
     * Delivered on the main thread, so the dot view can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationNewMsgEvent(NotificationNewMsgEvent event) {
        //刷新消息角标
        refreshChatMsgDot();
    }

    private void refreshChatMsgDot() {
        // The dot is hidden first, so a null or empty result leaves it hidden. It is shown again
        // only when at least one unread record exists.
        view_msg_dot.setVisibility(View.GONE);
        // The query is keyed by the current device's device_pid.
        List<UnreadChatMsgInfo> list = new UnreadChatMsgDB().findExceptDevicePid(MyApp.getInstance().currentDevice.device_pid);
        if (list != null && !list.isEmpty()) {
            view_msg_dot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取文案
     */
    private void getDesc() {
        // The callback does not touch views directly; view updates are posted through
        // runOnUiThread.
        MyHttpUtil.doGet(MConfig.SERVER_URL + "user/get-qinsheng-info", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                BaseObjJson<DiySummaryInfo> baseObjJson = GsonUtils.fromJson(response, new TypeToken<BaseObjJson<DiySummaryInfo>>() {
                }.getType());
                final DiySummaryInfo diySummaryInfo = baseObjJson.data;
                if (diySummaryInfo != null) {
                    // Checked before posting. The posted Runnable does not check again, so a
                    // destroy between the two steps is not caught here.
                    if (isDestroyed) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_music_created_count.setText(diySummaryInfo.hsqcount);
                            tv_story_created_count.setText(diySummaryInfo.gsqcount);

                            tv_music_desc.setText(diySummaryInfo.anfu_music_desc);
                            tv_story_desc.setText(diySummaryInfo.story_desc);
                        }
                    });
                }
            }

            @Override
            public void noNetwork() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * 获取草稿箱数据
     */
    private List<File> getDraftRecords() {
        List<File> list = null;
        // The result stays null unless the path is an existing directory.
        File recordDir = FileUtils.getFileByPath(MConfig.getRecordWavDir(getAttachActivity()));
        if (recordDir.exists() && recordDir.isDirectory()) {
            File[] files = recordDir.listFiles();
            // listFiles returns null on an I/O error. The order of entries is not defined, so the
            // log order can vary.
            if (files != null) {
                list = ArrayUtils.asList(files);
            }
        }
        return list;
    }



    /***
     * 用于测试的代码
     */
    private void testAction() {
        String source_url = tv_url.getText().toString();

        int temp_music_type = 3;
        int temp_music_id = 4;
        // Loading is shown before the POST and hidden only in onComplete, which runs after both
        // success and failure.
        getAttachActivity().showLoading();
        Map<String, String> paras = new HashMap<String, String>();
        paras.put("music_type", String.valueOf(temp_music_type));
        paras.put("music_id", String.valueOf(temp_music_id));
        paras.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "play/add-music-to-list", paras, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Intent intent = new Intent(getActivity(), PlayActivity.class);
                // PlayActivity is opened in add-to-list mode with the non-yellow style.
                intent.putExtra("AddMusicToPlayList", true);
                intent.putExtra("PlayStyleYellow", false);
                startActivity(intent);
            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });
            }

            @Override
            public void noNetwork() {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }
}
