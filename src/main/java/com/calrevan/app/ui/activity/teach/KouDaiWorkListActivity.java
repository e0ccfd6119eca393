/*
 * Shows a two-column grid of story works fetched for the ids passed in the intent, with a switch
 * that narrows the grid to works whose age_to is at most 3. initView sets up the title, the
 * adapter and the switch, then initData starts queryWorks only when an id array came with the
 * intent. queryWorks first gets signature info, posts a synchronous request, fills worksNormal and
 * worksAge, and hands the list the switch selects to the adapter. Tapping an item calls
 * startPlayAction, which registers the work's audios in a server playlist and then opens
 * PlayActivity.
 */
package com.calrevan.app.ui.activity.teach;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.a1anwang.okble.common.OKBLEDataUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.KouDaiSearchData;
import com.calrevan.app.bean.teach.koudai.KouDaiSearchResponse;
import com.calrevan.app.bean.teach.koudai.KouDaiSignatureInfo;
import com.calrevan.app.bean.teach.koudai.KouDaiWork;
import com.calrevan.app.bean.teach.koudai.KouDaiWorkAudio;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.activity.story.PlayActivity;
import com.calrevan.app.ui.adapter.KouDaiWorkListAdapter;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.KouDaiSignatureGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.widget.view.SwitchButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :口袋故事集合
 */
public final class KouDaiWorkListActivity extends MyActivity implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Filled by view binding before initView configures it as the grid.
     */
    @BindView(R.id.progress_horizontal)
    RecyclerView recyclerView;

    /**
     * Full result of the last successful query; the reference is replaced then, and the adapter
     * shows it while the switch is off.
     */
    public List<KouDaiWork> worksNormal = new ArrayList<>();
    /**
     * Works from worksNormal with age_to at most 3, appended on the UI thread after a query; the
     * adapter shows it while the switch is on.
     */
    public List<KouDaiWork> worksAge = new ArrayList<>();
    KouDaiWorkListAdapter workAdapter;

    /**
     * Read from the intent in initData and sent as the work_ids JSON array in queryWorks.
     */
    private String[] workIdArray;
    private String kouDaiCateName;

    /**
     * Chooses which of the two lists the adapter shows.
     */
    @BindView(R.id.snap)
    SwitchButton switch_age;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_koudai_search_result;
    }

    @Override
    protected void initView() {
        // The title is only set when the extra is present.
        kouDaiCateName = getIntent().getStringExtra("KouDaiCateName");
        if (kouDaiCateName != null) {
            setTitle(kouDaiCateName);
        }

        setStatusBarTransparent(true);
        setTitleBarBgColor(getResources().getColor(R.color.color_anfu_color_mode_normal));
        setTitleBarDark();

        setLeftIcon(R.drawable.icon_anfu_color_mode_3_checked);

        workAdapter = new KouDaiWorkListAdapter();
        // Two columns, vertical scrolling, so items fill left then right row by row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        // Item taps come back to onItemClick through the listener set next.
        workAdapter.bindToRecyclerView(recyclerView);
        workAdapter.setOnItemClickListener(this);

        //设置SwitchButton样式
        switch_age.setColor(
                0xFF8ADB8E,//强调色
                0xFF8ADB8E,//深色主色
                0x00000000,//关闭颜色
                0xFFFFFFFF,//关闭深色
                0x00000000,//阴影颜色
                0xFFFFFFFF,//开启时按钮颜色
                0xFFECECEC);//关闭时按钮颜色

        // Toggling only swaps the adapter's data between the two lists and sends no new request;
        // before a query finishes both lists are empty.
        switch_age.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                if (isChecked){//3岁以下
                    workAdapter.setNewData(worksAge);
                }else {//全部
                    workAdapter.setNewData(worksNormal);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Without this extra no request is made and the grid stays empty.
        workIdArray = getIntent().getStringArrayExtra("KouDaiWorkIdArray");
        if (workIdArray != null) {
            queryWorks();
        }
    }


    @OnClick({})
    @Override
    public void onClick(View view) {
        // Repeated quick taps are dropped before any view id is examined.
        if (MyUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // getItem reads from whichever list is shown, so with the switch on the position refers to
        // the filtered list.
        startPlayAction(workAdapter.getItem(position));
    }


    /*****     网络数据部分        *********************************************************************************************************************************************************************************************************************************************************************/

    /**
     * 网络请求----根据workId查询故事信息
     */
    private void queryWorks() {
        // The request needs signature data first: the helper calls onGet with it, or failed, and
        // get() starts the lookup.
        new KouDaiSignatureGetHelper()
                .setCallback(new KouDaiSignatureGetHelper.Callback() {
                    @Override
                    public void onGet(KouDaiSignatureInfo info) {
                        String url = MConfig.KOUDAI_URL + "work/info";

                        Map<String, String> params = new HashMap<>();
                        params.put("app_id", info.koudai_app_id);
                        params.put("device_id", MyApp.getInstance().currentDevice.deviceid);
                        // The uid is formatted to length 8 with '0' as the fill character.
                        params.put("app_uid", OKBLEDataUtils.formatStringLenth(8, MyApp.getInstance().accountInfo.uid + "", '0'));
                        params.put("timestamp", info.timestamp);
                        // The nonce is derived from the account uid.
                        String nonce = MyUtils.getCLZ(MyApp.getInstance().accountInfo.uid);
                        params.put("nonce", nonce);
                        params.put("sign_type", info.koudai_sign_type);
                        params.put("signature", info.signature);

                        params.put("valid_only", "1");
                        JSONArray jsonArray = new JSONArray();
                        for (String workId : workIdArray) {
                            jsonArray.put(workId);
                        }
                        // Ids go out as JSON array text, e.g. ids a and b become ["a","b"].
                        params.put("work_ids", jsonArray.toString());

                        params.put("with_audios", "1");
                        params.put("verbose", "1");

                        // Blocks until the reply arrives; a null result leaves both lists
                        // untouched and only ends the loading state below.
                        String json = MyHttpUtil.doSyncPost(url, params);
                        if (json != null) {
                            Type type = new TypeToken<KouDaiSearchResponse>() {
                            }.getType();
                            KouDaiSearchResponse response = null;
                            // A parse failure is logged and response stays null, handled like a
                            // nonzero retcode.
                            try {
                                response = GsonUtils.fromJson(json, type);
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                            // Only retcode 0 counts as success; anything else leaves the lists as
                            // they were.
                            if (response != null && response.retcode == 0) {
                                KouDaiSearchData data = response.data;
                                if (data != null && data.works != null) {
                                    worksNormal = data.works;
                                    final List<KouDaiWork> ages = new ArrayList<>();
                                    for (KouDaiWork w : worksNormal) {
                                        // Inclusive bound: a work with age_to 3 is kept, one with
                                        // age_to 4 is not.
                                        if (w.age_to <= 3) {//3岁以下
                                            ages.add(w);
                                        }
                                    }

                                    // The lists and adapter are changed on the UI thread, and the
                                    // switch is read there so the grid matches its state when the
                                    // data lands.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            worksAge.addAll(ages);
                                            if (switch_age.isChecked()) {//3岁以下
                                                workAdapter.setNewData(worksAge);
                                            } else {//全部
                                                workAdapter.setNewData(worksNormal);
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        // Reached on every path through onGet, with or without data, so the
                        // loading state always ends after a reply attempt.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                            }
                        });
                    }

                    @Override
                    public void failed() {
                        // No signature means no request is sent; the loading state ends and a
                        // failure toast is shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                                MyToastUtils.show("获取数据失败");
                            }
                        });
                    }
                })
                .get();
    }

    /**
     * 网络请求----将音频加入播放列表后打开播放页
     */
    private void startPlayAction(KouDaiWork work) {
        // Returning before showLoading means no loading state starts for a work without audios.
        if (work.audios == null || work.audios.isEmpty()) {
            MyToastUtils.show("专辑内可播放音频为空");
            return;
        }
        ViseLog.e(work);
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("work_id", work.id);
        // The first audio is marked current, so playback starts at the top of the list.
        params.put("current_audio_id", work.audios.get(0).id);

        JSONArray jsonArray = new JSONArray();
        // Each audio becomes an object with audio_id and play_url; an item whose put throws is
        // skipped, so the array can be shorter than audios.
        for (KouDaiWorkAudio audio : work.audios) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("audio_id", audio.id);
                obj.put("play_url", audio.play_url);
                jsonArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("audio_info", jsonArray.toString());


        String url = MConfig.SERVER_URL + "user-koudai/add-audio-to-playlist";
        // Asynchronous post; the body of a reply is not examined, so any response opens the
        // player.
        MyHttpUtil.doPost(url, params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {

                Intent intent = new Intent(getActivity(), PlayActivity.class);
                // Flags tell PlayActivity to take the newly added playlist and use its yellow
                // style.
                intent.putExtra("AddMusicToPlayList", true);
                intent.putExtra("PlayStyleYellow", true);
                startActivity(intent);
            }

            @Override
            public void onFailure(Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToastUtils.show("加入播放列表失败");
                    }
                });
            }

            @Override
            public void onComplete() {
                // Ends the loading state started before the request.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }

            @Override
            public void noNetwork() {

            }
        });
    }

}
