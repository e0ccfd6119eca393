/*
 * Lists the albums and works of one category passed in as OtherCateInfo, two per row. initData
 * first turns each more_jx entry into a placeholder KouDaiWork flagged isJxInfo and adds it to
 * both worksNormal and worksAge; then, when cate_id is set, queryWorks pages through work/list for
 * those categories. Each page is filtered against the comma-separated paichu_koudai_id and
 * appended to the list that matches the age switch, and load-more ends when a page comes back
 * short. Tapping a plain work adds its audios to the playlist and opens PlayActivity. Tapping an
 * album entry either plays its single work after fetching its details or opens
 * KouDaiJXInfoActivity.
 */
package com.calrevan.app.ui.activity.teach;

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
import com.calrevan.app.bean.teach.news.OtherCateInfo;
import com.calrevan.app.bean.teach.news.koudai.KouDaiJXInfo;
import com.calrevan.app.common.BaseAppActivity;
import com.calrevan.app.ui.activity.PlayActivity;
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
 * 口袋专辑
 */
public final class KouDaiJXMoreActivity extends BaseAppActivity implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Hidden at start, but its checked state still selects which list is shown and which offset
     * and age bounds queryWorks sends.
     */
    @BindView(R.id.switch_age)
    SwitchButton switch_age;

    KouDaiWorkListAdapter workAdapter;

    private OtherCateInfo otherCateInfo;
    /**
     * Built lazily by getFilterWorkIds and then kept; each key and its value are the same id.
     */
    private Map<String, String> filterWorkIds;   //要排除的ids

    @Override
    protected int getLayoutId() {
        return R.layout.activity_koudai_work_list;
    }

    @Override
    public boolean needPlayFloating() {
        return true;
    }

    @Override
    protected void initView() {

        otherCateInfo = (OtherCateInfo) getIntent().getSerializableExtra("KouDaiOtherCate");
        if (otherCateInfo != null) setTitle(otherCateInfo.title);


        setStatusBarTransparent(true);
        setTitleBarBgColor(getResources().getColor(R.color.color_koudai_yellow));
        setTitleBarDark();
        setLeftIcon(R.drawable.icon_back_new_dark);

        workAdapter = new KouDaiWorkListAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));

        workAdapter.bindToRecyclerView(recyclerView);
        workAdapter.setOnItemClickListener(this);
        // Passing recyclerView lets the adapter call onLoadMoreRequested when the user scrolls to
        // the end.
        workAdapter.setOnLoadMoreListener(this, recyclerView);


        switch_age.setVisibility(View.INVISIBLE);
        switch_age.setColor(0xFF8ADB8E, 0xFF8ADB8E, 0x00000000, 0xFFFFFFFF
                , 0x00000000, 0xFFFFFFFF, 0xFFECECEC);
        switch_age.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                // Switching only swaps which list the adapter shows; each list keeps its own items
                // and its own offset counter.
                if (isChecked) {
                    workAdapter.setNewData(worksAge);

                    // The age list is fetched only while realAgeSize is still 0, the first time it
                    // is shown; later pages come from load-more.
                    if (realAgeSize == 0) queryWorks();
                } else {
                    workAdapter.setNewData(worksNormal);
                }
            }
        });
    }


    /**
     * Both lists start with the same album placeholders from initData, followed by the works
     * fetched in their own mode.
     */
    public List<KouDaiWork> worksNormal = new ArrayList<>();
    public List<KouDaiWork> worksAge = new ArrayList<>();

    /**
     * Number of works requested so far in each mode, counted before exclusion, and sent as the
     * next offset. Example: a first page of 20 with 2 excluded adds 18 items but sets
     * realNormalSize to 20, so the next request starts at offset 20.
     */
    public int realNormalSize = 0;
    public int realAgeSize = 0;
    /**
     * Page size sent as limit; a page with fewer works than this marks the end of the list.
     */
    private int Limit = 20;

    protected void initData() {

        if (otherCateInfo != null) {

            //精选专辑信息
            if (otherCateInfo.more_jx != null && !otherCateInfo.more_jx.isEmpty()) {
                int len = otherCateInfo.more_jx.size();
                // Clearing both lists and both counters makes paging restart from offset 0.
                worksNormal.clear();
                worksAge.clear();
                realNormalSize = 0;
                realAgeSize = 0;

                KouDaiJXInfo tempJxInfo;
                for (int i = 0; i < len; i++) {
                    tempJxInfo = otherCateInfo.more_jx.get(i);

                    // Each placeholder copies only display fields from the album and is flagged
                    // isJxInfo so onItemClick treats it as an album.
                    KouDaiWork tempAddWork = new KouDaiWork();
                    tempAddWork.isJxInfo = true;
                    tempAddWork.intro = tempJxInfo.jx_intro;
                    tempAddWork.name = tempJxInfo.jx_title;
                    tempAddWork.icon = tempJxInfo.jx_big_picture_url;
                    tempAddWork.jxIndex = i;
                    tempAddWork.jx_all_title = tempJxInfo.jx_all_title;

                    // The same object goes into both lists, so album entries come first in either
                    // mode and their adapter position equals their index in more_jx.
                    worksNormal.add(tempAddWork);
                    worksAge.add(tempAddWork);
                }

                workAdapter.setNewData(worksNormal);
            }
            //常规专辑
            if (!TextUtils.isEmpty(otherCateInfo.cate_id)) {
                queryWorks();
            }
        }

    }

    @OnClick({})
    public void onClick(View v) {
        if (MyUtils.isFastClick()) return;

        switch (v.getId()) {

        }

    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        KouDaiWork tempWork = workAdapter.getItem(position);
        ViseLog.e(" 点击作品 title:" + tempWork.name + " isJxInfo:" + tempWork.isJxInfo);

        if (!tempWork.isJxInfo) {
            ViseLog.e(" 点击的是作品，进入播放页");
            startPlayAction(tempWork);
        } else {
            // Looks the album up by position, which matches because album entries fill the first
            // positions of both lists.
            KouDaiJXInfo jxInfo = null;
            if (otherCateInfo.more_jx != null && otherCateInfo.more_jx.size() > position)
                jxInfo = otherCateInfo.more_jx.get(position);

            // An album with an empty jx_detail gets the same toast as a work without audios.
            if (jxInfo == null || jxInfo.jx_detail.isEmpty()) {
                MyToastUtils.show("专辑内可播放音频为空");
                return;
            }

            if (jxInfo.jx_detail.size() == 1) {
                ViseLog.e(" 点击的是 精选信息,只有1个作品,进入播放页");
                KouDaiWork kouDaiWork = jxInfo.jx_detail.get(0);

                // The album entry gives only a work id, so the work's details are fetched first to
                // get its audios; the loading state is cleared on the UI thread when they arrive.
                showLoading();

                List<String> towork = new ArrayList<>();
                towork.add(kouDaiWork.id);
                //查详情得到 音频
                new KouDaiWorkDetailGetHelper().setWorkIds(towork).setCallback(new KouDaiWorkDetailGetHelper.Callback() {
                    @Override
                    public void onGet(Map<String, KouDaiWork> map, final List<KouDaiWork> worksFilterResult) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();

                                // Only worksFilterResult is used; if it is null or empty, nothing
                                // plays and no toast is shown.
                                if (worksFilterResult != null && !worksFilterResult.isEmpty())
                                    startPlayAction(worksFilterResult.get(0));
                            }
                        });
                    }
                }).get();

            } else {
                ViseLog.e(" 点击的是 精选信息,包含多个作品,进入精选作品页");
                // Same extra key that KouDaiJXInfoActivity reads in initView.
                Intent intent = new Intent(getActivity(), KouDaiJXInfoActivity.class);
                intent.putExtra("KouDaiJXInfo", jxInfo);
                startActivity(intent);
            }

        }

    }

    @Override
    public void onLoadMoreRequested() {
        // queryWorks picks the offset and target list from the current switch mode.
        queryWorks();
    }

    /**
     * Returns the ids to drop from fetched pages, e.g. "a,b" yields keys a and b. Ids are split on
     * commas without trimming, so "a, b" gives the keys a and " b". A null category or null id
     * string caches an empty map, so nothing is excluded from then on.
     */
    public Map<String, String> getFilterWorkIds() {
        if (filterWorkIds == null) {
            filterWorkIds = new HashMap<>();
            if (otherCateInfo == null || otherCateInfo.paichu_koudai_id == null)
                return filterWorkIds;
            String[] sps = otherCateInfo.paichu_koudai_id.split(",");
            for (String id : sps)
                filterWorkIds.put(id, id);
        }
        return filterWorkIds;
    }

    private void queryWorks() {
        // Without category ids there is nothing to page, so load-more is closed with
        // loadMoreEnd(true).
        if (TextUtils.isEmpty(otherCateInfo.cate_id)) {
            workAdapter.loadMoreEnd(true);
            return;
        }
        new KouDaiSignatureGetHelper().setCallback(new KouDaiSignatureGetHelper.Callback() {
            @Override
            public void onGet(final KouDaiSignatureInfo konkaiSignatureInfo) {

                // Signature fields, device id and uid are built the same way as in
                // KouDaiJXInfoActivity's work/info request.
                Map<String, String> params = new HashMap<>();
                params.put("app_id", konkaiSignatureInfo.koudai_app_id);
                params.put("device_id", MyApp.getInstance().currentDevice.deviceid);
                params.put("app_uid", OKBLEDataUtils.formatStringLenth(8, MyApp.getInstance().accountInfo.uid + "", '0'));
                params.put("timestamp", konkaiSignatureInfo.timestamp);
                params.put("nonce", MyUtils.getCLZ(MyApp.getInstance().accountInfo.uid));
                params.put("sign_type", konkaiSignatureInfo.koudai_sign_type);
                params.put("signature", konkaiSignatureInfo.signature);
                params.put("limit", Limit + "");
                params.put("verbose", "1");

                // Checked before switch_age is read, so no request is sent once the activity is
                // finishing.
                if (isFinishing()) return;

                // Age mode pages with its own counter and adds the age_from and age_to values as
                // given; normal mode sends only its offset.
                if (switch_age.isChecked()) {
                    params.put("offset", realAgeSize + "");
                    params.put("age_from", "-1");
                    params.put("age_to", "3");
                } else {
                    params.put("offset", realNormalSize + "");
                }

                JSONArray cats = new JSONArray();
                // cate_id may list several categories separated by commas; e.g. "1,2" is sent as
                // ["1","2"].
                String[] cates = otherCateInfo.cate_id.split(",");
                for (String pic : cates) cats.put(pic);

                params.put("cat_ids", cats.toString());
                params.put("with_audios", "1");
                params.put("valid_only", "1");
                params.put("sort_mode", "3");
                // doSyncPost returns the response body, or null, which is handled below as a
                // load-more failure.
                String httpResult = MyHttpUtil.doSyncPost(MConfig.KOUDAI_URL + "work/list", params);

                if (httpResult != null) {
                    KouDaiSearchResponse response = null;
                    try {
                        response = GsonUtils.fromJson(httpResult, new TypeToken<KouDaiSearchResponse>() {
                        }.getType());
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }

                    if (response != null && response.retcode == 0) {
                        KouDaiSearchData data = response.data;

                        if (data != null && data.works != null) {
                            // len counts the raw page before exclusion; it drives both the offset
                            // and the end-of-list check.
                            int len = data.works.size();
                            ViseLog.e(" 请求到的work 个数:" + len);

                            List<KouDaiWork> worksFilter = new ArrayList<>();

                            Map<String, String> idMap = getFilterWorkIds();
                            for (KouDaiWork temp : data.works) {
                                //不是要排除的，可以添加
                                if (!idMap.containsKey(temp.id))
                                    worksFilter.add(temp);
                            }

                            if (isFinishing()) return;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The switch is read again here on the UI thread to choose
                                    // which list and counter receive the page.
                                    if (switch_age.isChecked()) {
                                        realAgeSize += len;//加上请求到的大小，包含可能的排除数
                                        worksAge.addAll(worksFilter);
                                        workAdapter.setNewData(worksAge);
                                    } else {
                                        realNormalSize += len;//加上请求到的大小，包含可能的排除数
                                        worksNormal.addAll(worksFilter);
                                        workAdapter.setNewData(worksNormal);
                                    }

                                    // A short page ends paging, e.g. 12 of 20 returned; a full
                                    // page keeps load-more open even if filtering removed some
                                    // works.
                                    if (len < Limit) workAdapter.loadMoreEnd(true);
                                    else workAdapter.loadMoreComplete();
                                }
                            });

                        } else {
                            // A success response without works only resets the load-more state;
                            // the counters stay the same, so the next scroll requests the same
                            // offset.
                            if (isFinishing()) return;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    workAdapter.loadMoreComplete();
                                }
                            });


                        }
                    } else {
                        // A non-zero retcode or an unparseable body shows the adapter's load-more
                        // failure state.
                        postLoadMoreFail();
                    }
                } else {
                    postLoadMoreFail();
                }


                // Clears the loading state after every request that got past the finishing checks.
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }

            // No signature means no request; only the load-more failure is shown, without
            // showComplete.
            @Override
            public void failed() {
                postLoadMoreFail();
            }
        }).get();
    }

    /**
     * Posts loadMoreFail to the UI thread unless the activity is finishing; shared by every
     * failure path in queryWorks.
     */
    private void postLoadMoreFail() {
        if (isFinishing()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                workAdapter.loadMoreFail();
            }
        });
    }

    /**
     * 播放作品
     *
     * @param tempWork
     */
    private void startPlayAction(KouDaiWork tempWork) {
        // Same playlist flow as KouDaiJXInfoActivity.startPlayAction: the first audio is sent as
        // current_audio_id, every audio becomes an {audio_id, play_url} entry, and PlayActivity
        // opens on any response.
        if (tempWork.audios != null && !tempWork.audios.isEmpty()) {
            ViseLog.e(tempWork);

            showLoading();
            Map<String, String> params = new HashMap<>();

            params.put("work_id", tempWork.id);
            params.put("current_audio_id", tempWork.audios.get(0).id);

            JSONArray ja = new JSONArray();
            JSONObject jc;
            for (KouDaiWorkAudio audio : tempWork.audios) {
                jc = new JSONObject();
                try {
                    jc.put("audio_id", audio.id);
                    jc.put("play_url", audio.play_url);
                    ja.put(jc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params.put("audio_info", ja.toString());
            params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);


            MyHttpUtil.doPost(MConfig.SERVER_URL + "user-koudai/add-audio-to-playlist", params, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String httpData) {
                    if (isFinishing()) return;
                    Intent intent = new Intent(getActivity(), PlayActivity.class);
                    intent.putExtra("AddMusicToPlayList", true);
                    intent.putExtra("PlayStyleYellow", true);
                    startActivity(intent);
                }

                @Override
                public void onFailure(Exception exception) {
                    // A failure only shows a toast and stays on this screen.
                    if (isFinishing()) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyToastUtils.show("添加播放列表失败");
                        }
                    });
                }

                @Override
                public void onComplete() {
                    // Clears the loading state set by showLoading above.
                    if (isFinishing()) return;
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
        } else {
            MyToastUtils.show("专辑内可播放音频为空");
        }
    }

}
