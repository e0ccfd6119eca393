/*
 * Tab at index 1 of DeviceMainActivity, shown for music and story items the user creates. Each
 * time the tab becomes visible it counts the entries in the recording directory as music drafts.
 * It then fetches a summary from the server that fills the created counts and the two
 * descriptions. Server results reach the views through runOnUiThread. The two rows open
 * SleepMusicActivity and StoryActivity.
 */
package com.zenlavex.rocket.ui.activity.device;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BaseObjJson;
import com.zenlavex.rocket.bean.DiySummaryInfo;
import com.zenlavex.rocket.common.MyFragment;
import com.zenlavex.rocket.ui.activity.anfu_music.SleepMusicActivity;
import com.zenlavex.rocket.ui.activity.story.StoryActivity;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The type argument makes getAttachActivity() return DeviceMainActivity.
 */
public class DiyFragment extends MyFragment<DeviceMainActivity> {

    @BindView(R.id.tv_music_desc)
    TextView tv_music_desc;
    @BindView(R.id.tv_story_desc)
    TextView tv_story_desc;


    @BindView(R.id.tv_story_created_count)
    TextView tv_story_created_count;
    @BindView(R.id.tv_music_created_count)
    TextView tv_music_created_count;


    @BindView(R.id.tv_music_draft_count)
    TextView tv_music_draft_count;
    @BindView(R.id.tv_story_draft_count)
    TextView tv_story_draft_count;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_diy;
    }

    /**
     * INVISIBLE hides the left title-bar item but keeps its space, so the rest of the bar stays in
     * place.
     */
    @Override
    protected void initView() {
        setStatusBarTransparent(true);
        getTitleBar().getLeftView().setVisibility(View.INVISIBLE);
    }

    /**
     * Nothing is loaded here. Loading happens in onVisible, so the counts are refreshed each time
     * the tab is shown, not once.
     */
    @Override
    protected void initData() {


    }

    /**
     * Reads the draft directory and starts a network request on each call, even when nothing has
     * changed.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        ViseLog.e("onVisible diy");

        // Example: a record directory holding 3 entries shows "3". A missing directory or a failed
        // listing gives null and shows "0". Every entry is counted, whatever its type.
        List<File> drafts = getDraftRecords();
        if (drafts != null) {

            // Concatenating with "" turns the int into a String, so setText(CharSequence) is used
            // and not the overload that takes an int resource id.
            tv_music_draft_count.setText("" + drafts.size());

            for (File item : drafts) {
                ViseLog.e("草稿：" + item.getName());
            }
        } else {
            tv_music_draft_count.setText("0");
        }
        getDesc();
    }

    @Override
    @OnClick({R.id.layout_music, R.id.layout_story})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_music:
                Intent intent = new Intent(getAttachActivity(), SleepMusicActivity.class);
                startActivity(intent);
                break;

            case R.id.layout_story:
                intent = new Intent(getAttachActivity(), StoryActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Sends a GET with no parameters and parses BaseObjJson<DiySummaryInfo>. A null reply or null
     * data leaves all four texts unchanged. A network failure also leaves them unchanged.
     */
    private void getDesc() {

        MyHttpUtil.doGet(MConfig.SERVER_URL + "user/get-qinsheng-info", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<BaseObjJson<DiySummaryInfo>>() {
                }.getType();
                BaseObjJson<DiySummaryInfo> obj = GsonUtils.fromJson(response, type);
                if (obj == null) {
                    return;
                }

                DiySummaryInfo diySummaryInfo = obj.data;
                if (diySummaryInfo != null) {

                    // The HTTP callback is not assumed to run on the UI thread, so the views are
                    // changed through runOnUiThread.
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
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Returns null when the path from MConfig.getRecordWavDir is absent, is not a directory, or
     * listFiles returns null. Otherwise it returns every entry in it, subdirectories included, in
     * listFiles order.
     */
    private List<File> getDraftRecords() {
        String recordFileDir = MConfig.getRecordWavDir(getAttachActivity());
        File file = FileUtils.getFileByPath(recordFileDir);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();

            if (files != null) {
                List<File> subFiles = ArrayUtils.asList(files);
                return subFiles;
            }
        }
        return null;
    }

}
