/*
 * Shows one selected album: its title, intro and large image come from the KouDaiJXInfo passed in
 * the intent, and its works are fetched from the work/info endpoint using the ids in jx_detail.
 * initView reads the extra and sets up the views, then initData builds workIdArray and calls
 * queryWorks. queryWorks first obtains a signature through KouDaiSignatureGetHelper and only then
 * posts the request with doSyncPost inside that callback. Parsed works replace worksNormal and are
 * pushed into the adapter on the UI thread. Tapping a row calls startPlayAction, which adds the
 * work's audios to the user's playlist on the app server and then opens PlayActivity.
 */
package com.calrevan.app.ui.activity.teach;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.calrevan.app.bean.teach.news.koudai.KouDaiJXInfo;
import com.calrevan.app.common.BaseAppActivity;
import com.calrevan.app.common.CustomDividerItemDecoration;
import com.calrevan.app.ui.activity.PlayActivity;
import com.calrevan.app.ui.adapter.JXInfoWorkListAdapter;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.KouDaiSignatureGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 口袋精学专辑内容
 */
public final class KouDaiJXInfoActivity extends BaseAppActivity implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.iv_big)
    ImageView iv_big;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_intro)
    TextView tv_intro;


    JXInfoWorkListAdapter workAdapter;

    /**
     * Album shown by this screen; its jx_detail entries supply the work ids, and the full works
     * with their audios come from queryWorks.
     */
    private KouDaiJXInfo jxInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_koudai_jxinfo;
    }

    @Override
    public boolean needPlayFloating() {
        return true;
    }

    @Override
    protected void initView() {
        // The key matches the one KouDaiJXMoreActivity.onItemClick uses when an album holds more
        // than one work.
        jxInfo = (KouDaiJXInfo) getIntent().getSerializableExtra("KouDaiJXInfo");

        setStatusBarTransparent(false);
        setTitleBarTransparent();
        setTitleBarDark();
        setLeftIcon(R.drawable.icon_back_new_white);

        workAdapter = new JXInfoWorkListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Draws a 1 dp lightGrey divider between rows; dp2px converts the thickness to pixels for
        // this screen.
        recyclerView.addItemDecoration(CustomDividerItemDecoration.createVertical(this, getResources().getColor(R.color.lightGrey), AutoSizeUtils.dp2px(this, 1)));
        // With nested scrolling off, queryWorks later sets a minimum height from the row count so
        // every row gets room.
        recyclerView.setNestedScrollingEnabled(false);

        // Binding attaches the adapter to recyclerView, so later setNewData calls refresh this
        // list.
        workAdapter.bindToRecyclerView(recyclerView);
        workAdapter.setOnItemClickListener(this);

        tv_name.setText(jxInfo.jx_all_title);
        tv_intro.setText(jxInfo.jx_intro);
        ImageLoader.with(this).load(jxInfo.jx_big_picture_url).into(iv_big);
    }

    /**
     * Ids of the works in jxInfo.jx_detail, in the same order; filled by initData and read by
     * queryWorks when it builds work_ids.
     */
    private String[] workIdArray;

    protected void initData() {

        // Without an album or a detail list nothing is requested and the list stays empty.
        if (jxInfo != null && jxInfo.jx_detail != null) {
            int len = jxInfo.jx_detail.size();
            workIdArray = new String[jxInfo.jx_detail.size()];

            for (int i = 0; i < len; i++) {
                KouDaiWork kouDaiWork = jxInfo.jx_detail.get(i);
                workIdArray[i] = kouDaiWork.id;
            }

            // An empty jx_detail gives a zero-length array, so no request is sent.
            if (workIdArray.length > 0) {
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
        // position indexes the adapter's current data, which is worksNormal after a successful
        // query.
        KouDaiWork tempWork = workAdapter.getItem(position);

        //进入播放页
        startPlayAction(tempWork);
    }


    /**
     * Holds the works from the last successful work/info query; each response replaces it rather
     * than adding to it.
     */
    public List<KouDaiWork> worksNormal = new ArrayList<>();

    private void queryWorks() {
        new KouDaiSignatureGetHelper().setCallback(new KouDaiSignatureGetHelper.Callback() {
            @Override
            public void onGet(final KouDaiSignatureInfo konkaiSignatureInfo) {

                // Every parameter is sent as a string; app_id, timestamp, sign_type and signature
                // come from the fetched signature, while device_id and the uid fields come from
                // the app's current device and account.
                Map<String, String> params = new HashMap<>();
                params.put("app_id", konkaiSignatureInfo.koudai_app_id);
                params.put("device_id", MyApp.getInstance().currentDevice.deviceid);
                params.put("app_uid", OKBLEDataUtils.formatStringLenth(8, MyApp.getInstance().accountInfo.uid + "", '0'));
                params.put("timestamp", konkaiSignatureInfo.timestamp);
                params.put("nonce", MyUtils.getCLZ(MyApp.getInstance().accountInfo.uid));
                params.put("sign_type", konkaiSignatureInfo.koudai_sign_type);
                params.put("signature", konkaiSignatureInfo.signature);
                params.put("valid_only", "1");

                // work_ids is sent as a JSON array string, e.g. ids a and b become ["a","b"].
                JSONArray jsonArray = new JSONArray();
                for (String id : workIdArray) {
                    jsonArray.put(id);
                }
                params.put("work_ids", jsonArray.toString());
                params.put("with_audios", "1");
                params.put("verbose", "1");
                // A null result skips parsing; the list then keeps its old content and only the
                // loading state is cleared below.
                String httpResult = MyHttpUtil.doSyncPost(MConfig.KOUDAI_URL + "work/info", params);

                if (httpResult != null) {
                    KouDaiSearchResponse response = null;
                    try {
                        // A JsonParseException leaves response null, which is handled like a
                        // non-zero retcode: no list update.
                        response = GsonUtils.fromJson(httpResult, new TypeToken<KouDaiSearchResponse>() {
                        }.getType());
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }

                    // retcode 0 is the only value accepted as success.
                    if (response != null && response.retcode == 0) {
                        KouDaiSearchData data = response.data;

                        if (data != null && data.works != null) {
                            worksNormal = data.works;

                            // Returning here also skips the showComplete post below.
                            if (isFinishing()) return;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    workAdapter.setNewData(worksNormal);

                                    // Reserves 56 dp per row, e.g. 5 works give a minimum height
                                    // of 5 × 56 dp converted to pixels.
                                    int minH = AutoSizeUtils.dp2px(getActivity(), 56);
                                    recyclerView.setMinimumHeight(minH * worksNormal.size());
                                }
                            });

                        }
                    }
                }

                // Runs whether or not the response parsed, so the loading state is cleared after
                // every request that reached this point.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });

            }

            // Called when no signature could be obtained; no request is made, the loading state is
            // cleared and a failure toast is shown.
            @Override
            public void failed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        MyToastUtils.show("获取数据失败");
                    }
                });
            }
        }).get();
    }


    /**
     * Registers the work's audios as a playlist on the app server and opens PlayActivity once a
     * response arrives; a work without audios only gets a toast.
     */
    private void startPlayAction(KouDaiWork tempWork) {
        if (tempWork.audios != null && !tempWork.audios.isEmpty()) {

            ViseLog.e(tempWork);
            showLoading();

            Map<String, String> params = new HashMap<>();

            params.put("work_id", tempWork.id);
            // The first audio in the list is sent as current_audio_id.
            params.put("current_audio_id", tempWork.audios.get(0).id);

            // audio_info is a JSON array of {audio_id, play_url} objects, one per audio in list
            // order; an audio whose put throws JSONException is left out.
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


            // doPost reports back through the callback; the showLoading above is cleared in
            // onComplete.
            MyHttpUtil.doPost(MConfig.SERVER_URL + "user-koudai/add-audio-to-playlist", params, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String httpData) {
                    // The response body is not inspected; any response opens PlayActivity with the
                    // two flags.
                    if (isFinishing()) return;
                    Intent intent = new Intent(getActivity(), PlayActivity.class);
                    intent.putExtra("AddMusicToPlayList", true);
                    intent.putExtra("PlayStyleYellow", true);
                    startActivity(intent);
                }

                @Override
                public void onFailure(Exception exception) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyToastUtils.show("添加到播放列表失败");
                        }
                    });
                }

                @Override
                public void onComplete() {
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
