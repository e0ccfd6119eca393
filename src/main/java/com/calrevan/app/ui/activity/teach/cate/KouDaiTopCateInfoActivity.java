/*
 * Shows a two-column grid for one top category: featured ("jx") entries built from the passed
 * TopCateInfo come first, and works paged in from the KOUDAI work/list endpoint follow them.
 * initView reads the category from the intent and wires up the adapter and the age switch.
 * initData seeds the featured entries and starts the first query, and each later page arrives
 * through onLoadMoreRequested. queryWorks first gets a signature, then posts a signed request
 * whose offset comes from realNormalSize or realAgeSize depending on the switch, drops excluded
 * ids and appends the rest to worksNormal or worksAge. Tapping a work adds its audios to the
 * server playlist and opens PlayActivity, while a featured entry holding several works opens
 * KouDaiJXInfoActivity.
 */
package com.calrevan.app.ui.activity.teach.cate;

import android.content.Intent;
import android.text.TextUtils;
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
import com.calrevan.app.bean.teach.news.TopCateInfo;
import com.calrevan.app.bean.teach.news.koudai.KouDaiJXInfo;
import com.calrevan.app.common.BaseAppActivity;
import com.calrevan.app.ui.activity.PlayActivity;
import com.calrevan.app.ui.activity.teach.KouDaiJXInfoActivity;
import com.calrevan.app.ui.adapter.KouDaiWorkListAdapter;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.KouDaiSignatureGetHelper;
import com.calrevan.app.utils.datahelper.koudai.KouDaiWorkDetailGetHelper;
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
 * Acts as its own item-click and load-more listener; initView registers both on workAdapter.
 */
public final class KouDaiTopCateInfoActivity extends BaseAppActivity implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.switch_age)
    SwitchButton switch_age;

    /**
     * One adapter serves both lists: the switch swaps which list it shows, and queryWorks sets the
     * active list again after each page.
     */
    KouDaiWorkListAdapter workAdapter;

    /**
     * Read once from the "KouDaiTopCateInfo" intent extra; when it is null the title is not set
     * and initData does nothing.
     */
    private TopCateInfo topCateInfo;

    public List<KouDaiWork> worksNormal = new ArrayList<>();

    public List<KouDaiWork> worksAge = new ArrayList<>();//用于存放年龄查询后的数据

    public int realNormalSize = 0;  //非年龄查询后 统计的实际列表数量，用于获取下一页使用(因为要过滤掉也展示了的，所以比worksNormal要大一些)

    public int realAgeSize = 0;  //年龄查询后 统计的实际列表数量，用于获取下一页使用(因为要过滤掉也展示了的，所以比worksAge要大一些)

    /**
     * Built lazily by getFilterWorkIds and then cached, so the exclusion list is parsed from
     * topCateInfo at most once.
     */
    private Map<String,String> filterWorkIds;//屏蔽查询结果中的作品ID

    /**
     * Page size sent as limit; it is also the threshold below which a page is treated as the last
     * one.
     */
    private int Limit = 20;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_koudai_work_list;
    }

    @Override
    protected void initView() {
        topCateInfo = (TopCateInfo) getIntent().getSerializableExtra("KouDaiTopCateInfo");

        if (topCateInfo != null) {
            setTitle(topCateInfo.title);
        }
        setStatusBarTransparent(true);
        setTitleBarBgColor(getResources().getColor(R.color.color_koudai_yellow));
        setTitleBarDark();
        setLeftIcon(R.drawable.icon_back_new_dark);

        workAdapter = new KouDaiWorkListAdapter();

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        workAdapter.bindToRecyclerView(recyclerView);
        workAdapter.setOnItemClickListener(this);
        // Passing recyclerView lets the adapter call onLoadMoreRequested when the list reaches its
        // end.
        workAdapter.setOnLoadMoreListener(this, recyclerView);

        //不显示年龄筛选
        switch_age.setVisibility(View.INVISIBLE);
        switch_age.setColor(-7677042, -7677042, 0, -1, 0, -1, -1250068);
        // Toggling only swaps the displayed list; the age list is fetched on demand when it is
        // shown and realAgeSize is still 0.
        switch_age.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    //用年龄过滤

                    workAdapter.setNewData(worksAge);

                    // realAgeSize stays 0 until an age-filtered page with works succeeds, so after
                    // a failed or empty first load each switch to the age list queries again.
                    if(realAgeSize == 0) {
                        queryWorks();
                    }
                }else {
                    //非年龄过滤
                    workAdapter.setNewData(worksNormal);
                }
            }
        });

    }

    @Override
    protected void initData() {

        if (topCateInfo != null) {
            //精选信息
            if (topCateInfo.click_jx != null && !topCateInfo.click_jx.isEmpty()) {
                int jxSize = topCateInfo.click_jx.size();
                // Both lists and both offsets are reset first, so after seeding the lists hold
                // only the featured entries before any works are paged in.
                worksNormal.clear();
                worksAge.clear();
                // Offsets start at 0 even though featured entries are present, because the offsets
                // count only works returned by the server.
                realNormalSize = 0;
                realAgeSize = 0 ;
                // Featured entries go in click_jx order at the head of both lists, so a featured
                // entry's adapter position equals its click_jx index, which onItemClick relies on.
                for (int index = 0; index < jxSize; index++) {
                    KouDaiJXInfo jxInfo = topCateInfo.click_jx.get(index);
                    KouDaiWork work = new KouDaiWork();
                    work.isJxInfo = true;
                    work.intro = jxInfo.jx_intro;
                    work.name = jxInfo.jx_title;
                    work.jx_all_title = jxInfo.jx_all_title;
                    work.icon = jxInfo.jx_big_picture_url;
                    work.jxIndex = index;
                    worksNormal.add(work);
                    worksAge.add(work);
                }
                workAdapter.setNewData(worksNormal);
            }

            //作品信息
            if (!TextUtils.isEmpty(topCateInfo.cate_id)) {
                queryWorks();
            }

        }

    }

    @Override
    @OnClick({})
    public void onClick(View v) {
        // Rapid repeated taps are ignored before the view id is dispatched.
        if (MyUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {

        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        KouDaiWork work = workAdapter.getItem(position);
        ViseLog.e(" 点击作品 title:" + work.name + " isJxInfo:" + work.isJxInfo);
        if (work.isJxInfo) {
            //点击的是精选信息
            KouDaiJXInfo jxInfo = null;
            // The adapter position is used directly as the click_jx index; this holds because
            // featured entries fill the first positions. A position past the list leaves jxInfo
            // null, and the empty-album toast is shown.
            if (topCateInfo.click_jx != null && topCateInfo.click_jx.size() > position) {
                jxInfo = topCateInfo.click_jx.get(position);
            }
            if (jxInfo == null || jxInfo.jx_detail.isEmpty()) {
                MyToastUtils.show("专辑内可播放音频为空");
            } else {
                // With exactly one work, the detail is fetched by id and the first returned work
                // is played; a null or empty result only hides the loading view.
                if (jxInfo.jx_detail.size() == 1) {
                    ViseLog.e(" 点击的是 精选信息,只有1个作品,进入播放页");
                    KouDaiWork jxWork = jxInfo.jx_detail.get(0);
                    showLoading();
                    List<String> ids = new ArrayList<>();
                    ids.add(jxWork.id);
                    new KouDaiWorkDetailGetHelper()
                            .setWorkIds(ids)
                            .setCallback(new KouDaiWorkDetailGetHelper.Callback() {
                                @Override
                                public void onGet(Map<String, KouDaiWork> resultMap, List<KouDaiWork> resultList) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showComplete();
                                            if (resultList != null && !resultList.isEmpty()) {
                                                startPlayAction(resultList.get(0));
                                            }
                                        }
                                    });
                                }
                            })
                            .get();
                } else {
                    ViseLog.e(" 点击的是 精选信息,包含多个作品,进入精选作品页");
                    Intent intent = new Intent(getActivity(), KouDaiJXInfoActivity.class);
                    intent.putExtra("KouDaiJXInfo", jxInfo);
                    startActivity(intent);
                }
            }
        } else {
            //点击的是作品
            ViseLog.e(" 点击的是作品，进入播放页");
            startPlayAction(work);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Without a category id there is nothing to page, so paging is ended at once.
        if (topCateInfo == null || TextUtils.isEmpty(topCateInfo.cate_id)) {
            workAdapter.loadMoreEnd(true);
            return;
        }
        queryWorks();
    }

    /**
     * Turns the comma-separated paichu_koudai_id into a map used as a set, with each id mapping to
     * itself. Pieces are stored exactly as split, so "a, b" stores " b" with its space. A null
     * field gives an empty map that excludes nothing.
     */
    public Map<String,String> getFilterWorkIds() {
        if (filterWorkIds == null) {
            filterWorkIds = new HashMap<>();
            if (topCateInfo != null && topCateInfo.paichu_koudai_id != null) {
                String[] idArr = topCateInfo.paichu_koudai_id.split(",");
                for (String id : idArr) {
                    filterWorkIds.put(id,id);
                }
            }
        }
        return filterWorkIds;
    }

    /**
     * Loads one page for whichever list the age switch selects. The signature request comes first,
     * and every request field below is built inside its callback. UI updates after the page
     * request are posted with runOnUiThread.
     */
    private void queryWorks() {
        new KouDaiSignatureGetHelper()
                .setCallback(new KouDaiSignatureGetHelper.Callback() {
                    @Override
                    public void onGet(KouDaiSignatureInfo signatureInfo) {

                        Map<String, String> map = new HashMap<>();
                        map.put("app_id",signatureInfo.koudai_app_id);
                        map.put("device_id",MyApp.getInstance().currentDevice.deviceid);
                        // The uid is passed through formatStringLenth with length 8 and fill
                        // character '0' before it is sent.
                        map.put("app_uid",OKBLEDataUtils.formatStringLenth(8,MyApp.getInstance().accountInfo.uid+"",'0'));
                        map.put("timestamp",signatureInfo.timestamp);
                        map.put("nonce",MyUtils.getCLZ(MyApp.getInstance().accountInfo.uid));
                        map.put("sign_type",signatureInfo.koudai_sign_type);
                        map.put("signature",signatureInfo.signature);

                        //分页
                        map.put("limit", Limit + "");
                        map.put("verbose","1");

                        // Stops before the network request if the screen is already finishing.
                        if (isFinishing()) {
                            return;
                        }



                        // The switch state chooses both the offset and whether the age_from/age_to
                        // bounds are sent.
                        if (switch_age.isChecked()) {
                            //用年龄过滤
                            map.put("offset",realAgeSize + "");
                            map.put("age_from","-1");
                            map.put("age_to","3");

                        } else {
                            //非年龄过滤
                            map.put("offset", realNormalSize + "");
                        }


                        // cate_id may hold several comma-separated ids, which are sent as a JSON
                        // array string; for example, "12,34" becomes ["12","34"].
                        JSONArray catIdsArr = new JSONArray();
                        String[] catIdStrArr = topCateInfo.cate_id.split(",");

                        for (String catId : catIdStrArr) {
                            catIdsArr.put(catId);
                        }
                        map.put("cat_ids", catIdsArr.toString());


                        map.put("with_audios","1");
                        map.put("valid_only","1");
                        map.put("sort_mode","3");
                        // A blocking post. A null result skips parsing and leaves loaded false.
                        String result = MyHttpUtil.doSyncPost(MConfig.KOUDAI_URL + "work/list", map);
                        boolean loaded = false;
                        if (result != null) {
                            KouDaiSearchResponse response = null;
                            try {
                                response = GsonUtils.fromJson(result, new TypeToken<KouDaiSearchResponse>() {}.getType());
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                            // loaded becomes true for any retcode 0 response, even one without
                            // data, so only a null result, JSON that fails to parse or a non-zero
                            // retcode ends in loadMoreFail.
                            if (response != null && response.retcode == 0) {
                                loaded = true;
                                KouDaiSearchData data = response.data;
                                if (data != null && data.works != null) {
                                    // size is the raw count before exclusion, and it both advances
                                    // the offset and decides the end of the list, so excluded
                                    // works are stepped over rather than fetched again. Example:
                                    // limit 20, 20 works returned and 3 excluded gives 17 shown,
                                    // the offset grows by 20 and paging continues.
                                    int size = data.works.size();
                                    List<KouDaiWork> realAddWorks = new ArrayList<>();
                                    Map<String,String> idFilterMap = getFilterWorkIds();
                                    for (KouDaiWork work : data.works) {
                                        if (!idFilterMap.containsKey(work.id)) {
                                            realAddWorks.add(work);
                                        }
                                    }
                                    if (isFinishing()) {
                                        return;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The switch is read again here to pick the list to
                                            // append to and the offset to advance.
                                            if (switch_age.isChecked()) {
                                                realAgeSize = realAgeSize + size;
                                                worksAge.addAll(realAddWorks);
                                                workAdapter.setNewData(worksAge);
                                            } else {
                                                realNormalSize = realNormalSize + size;
                                                worksNormal.addAll(realAddWorks);
                                                workAdapter.setNewData(worksNormal);
                                            }

                                            if (size < Limit) {
                                                workAdapter.loadMoreEnd(true);
                                            } else {
                                                workAdapter.loadMoreComplete();
                                            }

                                        }
                                    });
                                } else {
                                    // A retcode 0 response without works just completes the
                                    // current load, and neither offset changes.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            workAdapter.loadMoreComplete();
                                        }
                                    });
                                }
                            }
                        }
                        if (isFinishing()) {
                            return;
                        }
                        // Runs after every outcome of the page request: it hides the loading view
                        // and, when nothing was loaded, marks the load as failed.
                        final boolean loadFailed = !loaded;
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
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                workAdapter.loadMoreFail();
                            }
                        });
                    }
                })
                .get();
    }





    /**
     * Requires at least one audio. It posts the work id, the first audio as current_audio_id,
     * every audio's id and play_url as a JSON array, and the current device's device_pid to the
     * playlist endpoint, then opens PlayActivity once the server responds.
     */
    private void startPlayAction(KouDaiWork work) {

        if (work.audios != null && !work.audios.isEmpty()) {
            ViseLog.e(work);

            showLoading();
            Map<String,String> params = new HashMap<>();
            params.put("work_id",work.id);

            params.put("current_audio_id",work.audios.get(0).id);


            JSONArray audioInfoArr = new JSONArray();
            for (KouDaiWorkAudio audio : work.audios) {
                JSONObject object = new JSONObject();
                // An audio whose JSON entry fails to build is left out of audio_info, and the
                // request still goes ahead.
                try {
                    object.put("audio_id",audio.id);
                    object.put("play_url",audio.play_url);
                    audioInfoArr.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            params.put("audio_info",audioInfoArr.toString());
            params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
            MyHttpUtil.doPost(MConfig.SERVER_URL + "user-koudai/add-audio-to-playlist", params, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String s) {
                    if (isFinishing()) {
                        return;
                    }
                    // PlayActivity opens on any response; the body s is not inspected.
                    Intent intent = new Intent(getActivity(), PlayActivity.class);
                    intent.putExtra("AddMusicToPlayList", true);
                    intent.putExtra("PlayStyleYellow",true);
                    startActivity(intent);
                }

                @Override
                public void noNetwork() {

                }

                @Override
                public void onFailure(Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyToastUtils.show("添加到播放列表失败");
                        }
                    });
                }

                @Override
                public void onComplete() {
                    // Clears the loading view on every outcome, including no network and failure.
                    if (isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showComplete();
                        }
                    });
                }
            });

        } else {
            // Works without audios cannot be added to the playlist, so the user only gets a toast.
            MyToastUtils.show("专辑内可播放音频为空");
            return;
        }

    }

    @Override
    public boolean needPlayFloating() {
        return true;
    }

}
