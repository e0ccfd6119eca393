/*
 * Shows a paged, two-column grid of works for a category name passed in the intent, and starts
 * playback of a tapped work. Each page is fetched by queryWorks. A signature helper supplies the
 * signing fields, and its callback posts a work query whose offset is the number of works already
 * loaded. The results are appended on the UI thread to two shared lists: all works, and those with
 * age_to at most 3. The adapter shows one of these lists depending on the age switch, and its
 * load-more callback asks for the next page. Tapping a work sends its audio list to the app
 * server's playlist endpoint and, on any response, opens PlayActivity.
 */
package com.calrevan.app.ui.activity.teach;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.calrevan.app.common.BaseAppActivity;
import com.calrevan.app.ui.activity.PlayActivity;
import com.calrevan.app.ui.adapter.KouDaiWorkListAdapter;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.KouDaiSignatureGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.widget.view.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方作品列表
 */
public final class KouDaiWorkListFromCateNameActivity extends BaseAppActivity implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener
{

    @BindView(R.id.switch_age)
    SwitchButton switch_age;


    /**
     * Every fetched work is appended here, and its size is the offset of the next query, so it
     * must only grow by whole appended pages.
     */
    public List<KouDaiWork> worksNormal = new ArrayList<>();
    /**
     * Subset of worksNormal with age_to <= 3; the adapter is handed this list itself while the age
     * switch is on.
     */
    public List<KouDaiWork> worksAge = new ArrayList<>();

    KouDaiWorkListAdapter workAdapter;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Page size sent as limit; a page with fewer works than this ends load-more.
     */
    private int Limit = 20;

    private String kouDaiCateName;

    @Override
    protected void initView() {

        // Also sent as the query's content parameter; a null extra leaves the default title in
        // place.
        kouDaiCateName = getIntent().getStringExtra("KouDaiCateName");

        if (kouDaiCateName != null) {
            setTitle(kouDaiCateName);
        }

        setStatusBarTransparent(true);
        setTitleBarBgColor(getResources().getColor(R.color.color_koudai_yellow));
        setTitleBarDark();
        setLeftIcon(R.drawable.icon_back_new_dark);

        workAdapter = new KouDaiWorkListAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        workAdapter.bindToRecyclerView(recyclerView);
        workAdapter.setOnItemClickListener(this);
        // Reaching the end of the grid calls onLoadMoreRequested, which fetches the next page.
        workAdapter.setOnLoadMoreListener(this, recyclerView);

        // The switch is hidden, but its listener below still swaps the shown list if its checked
        // state changes.
        switch_age.setVisibility(View.INVISIBLE);
        switch_age.setColor(-0x752472, -0x752472, 0x00000000, -0x1, 0x00000000, 0xFFFFFFFF, -0x131314);
        switch_age.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    // A page is fetched only when worksAge is empty; its offset is still taken
                    // from worksNormal, so that page continues after the works already loaded.
                    workAdapter.setNewData(worksAge);
                    if (worksAge.isEmpty()) {
                        queryWorks();
                    }
                }else {
                    workAdapter.setNewData(worksNormal);
                }
            }
        });

    }

    @Override
    protected void initData() {
        queryWorks();

    }

    @OnClick({})
    @Override
    public void onClick(View v) {
        if (MyUtils.isFastClick()) return;
        switch (v.getId()) {

        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The item is read from the adapter, so the position refers to whichever of the two lists
        // is currently shown.
        KouDaiWork info = (KouDaiWork) workAdapter.getItem(position);
        startPlayAction(info);
    }

    @Override
    public void onLoadMoreRequested() {
        queryWorks();
    }

    private void queryWorks()
    {
        // The query runs only inside onGet, after the signature has been obtained; helper.get() at
        // the end of this method starts that.
        KouDaiSignatureGetHelper helper = new KouDaiSignatureGetHelper().setCallback(new KouDaiSignatureGetHelper.Callback() {
            @Override
            public void onGet(KouDaiSignatureInfo infoSign) {
                Map<String, String> params = new HashMap<>();
                params.put("app_id", infoSign.koudai_app_id);
                params.put("device_id", MyApp.getInstance().currentDevice.deviceid);
                // The uid is padded with '0' to a length of 8 characters.
                params.put("app_uid", OKBLEDataUtils.formatStringLenth(8, "" + MyApp.getInstance().accountInfo.uid, '0'));
                params.put("timestamp", infoSign.timestamp);
                params.put("nonce", MyUtils.getCLZ(MyApp.getInstance().accountInfo.uid));
                params.put("sign_type", infoSign.koudai_sign_type);
                params.put("signature", infoSign.signature);
                // The offset is the count of works already loaded; for example, after two full
                // pages of 20 it is 40.
                params.put("offset", "" + worksNormal.size() );
                params.put("limit", "" + Limit);
                params.put("content", kouDaiCateName);
                params.put("with_cats", "1");
                params.put("with_audios", "1");
                params.put("valid_only", "1");
                params.put("sort_mode", "3");
                params.put("verbose", "1");
                // The body comes back as the return value and may be null; all list and view
                // changes below are posted with runOnUiThread.
                String result = MyHttpUtil.doSyncPost(MConfig.KOUDAI_URL + "work/query", params);
                boolean loaded = false;
                if (result != null) {


                    // Once the activity is finishing, nothing more is posted, including the
                    // loading and load-more resets further down.
                    if (isFinishing()) return;

                    KouDaiSearchResponse response = null;
                    try {
                        // A body that fails to parse leaves response null, which is then handled
                        // as a failed load.
                        response = GsonUtils.fromJson(result, new TypeToken<KouDaiSearchResponse>(){}.getType());
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    // Only retcode 0 counts as loaded; any other code falls through to
                    // loadMoreFail below.
                    if (response != null && response.retcode == 0) {
                        loaded = true;
                        KouDaiSearchData data = response.data;
                        if (data != null && data.works != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Lists are filled here, on the UI thread, since the adapter
                                    // holds them.
                                    for (KouDaiWork work : data.works) {
                                        worksNormal.add(work);
                                        // A work with age_to 3 lands in both lists; one with
                                        // age_to 6 goes only into worksNormal.
                                        if (work.age_to <= 3) worksAge.add(work);
                                    }
                                    // The shown list is picked from the switch state at the moment
                                    // the page arrives.
                                    if (switch_age.isChecked()) {
                                        workAdapter.setNewData(worksAge);
                                    } else {
                                        workAdapter.setNewData(worksNormal);
                                    }
                                    // With Limit 20, a page of 12 works ends load-more, while a
                                    // full page of 20 leaves it open for the next offset.
                                    if (data.works.size() < Limit) {
                                        workAdapter.loadMoreEnd(true);
                                    } else {
                                        workAdapter.loadMoreComplete();
                                    }
                                }
                            });
                        } else {
                            // A successful response without works still clears the pending
                            // load-more.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    workAdapter.loadMoreComplete();
                                }
                            });
                        }
                    }
                }
                // Clears the loading state even when the result is null or retcode is non-zero;
                // load-more is then marked failed, so the page can be asked for again.
                final boolean loadFailed = !loaded;
                // Posted after the list update above, so on the UI thread it runs after that
                // update.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        if (loadFailed) {
                            workAdapter.loadMoreFail();
                        }
                    }
                });

            }

            @Override
            public void failed() {
                // When the signature cannot be obtained, no query is sent; only load-more is
                // marked failed, and showComplete is not called here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        workAdapter.loadMoreFail();
                    }
                });
            }
        });
        helper.get();

    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_koudai_work_list_from_cate;
    }


    @Override
    public boolean needPlayFloating() {
        return true;
    }




    private void startPlayAction(KouDaiWork info)
    {
        // A work without audio shows a toast and returns before showLoading, so there is no
        // loading state to clear.
        if (info.audios == null || info.audios.isEmpty()) {
            MyToastUtils.show("专辑内可播放音频为空");
            return;
        }
        ViseLog.e(info);
        showLoading();

        //添加到列表
        Map<String, String> params = new HashMap<>();
        params.put("work_id", info.id);

        // The first audio becomes the current one, while every audio is sent in audio_info.
        params.put("current_audio_id", info.audios.get(0).id);
        //audio_info
        JSONArray array = new JSONArray();
        for (KouDaiWorkAudio audio : info.audios) {
            JSONObject object = new JSONObject();
            try {
                object.put("audio_id", audio.id);
                object.put("play_url", audio.play_url);
                // An audio whose JSON cannot be built is left out; the rest are still sent.
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("audio_info", array.toString());
        params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-koudai/add-audio-to-playlist", params, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(String response) {
                // The response body is not examined; any response opens the player with the
                // add-to-playlist flag and the yellow style.
                if (isFinishing()) return;
                Intent intent = new Intent(getActivity(), PlayActivity.class);
                intent.putExtra("AddMusicToPlayList", true);
                intent.putExtra("PlayStyleYellow", true);
                startActivity(intent);


            }

            @Override
            public void onFailure(Exception error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToastUtils.show("添加到播放列表失败");
                    }
                });
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onComplete() {
                // The loading state is cleared here, unless the activity is already finishing.
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });

    }



}
