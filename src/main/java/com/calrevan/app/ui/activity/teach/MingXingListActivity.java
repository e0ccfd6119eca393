/*
 * Shows the entries of a KouDaiMingXing passed in the launching intent as a two-column grid and
 * turns a tap into playback. A tapped entry's comma-separated work_id decides the path: one id is
 * looked up and played directly, while several ids open KouDaiWorkListActivity to pick from.
 * Playback first fetches a signature through KouDaiSignatureGetHelper and queries the work with a
 * blocking post. It then registers the work's audios with the app server and opens PlayActivity
 * once that request answers. The loading indicator covers the signature fetch and the playlist
 * request.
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
import com.calrevan.app.bean.teach.koudai.KouDaiMingXing;
import com.calrevan.app.bean.teach.koudai.KouDaiMingXingDetail;
import com.calrevan.app.bean.teach.koudai.KouDaiSearchData;
import com.calrevan.app.bean.teach.koudai.KouDaiSearchResponse;
import com.calrevan.app.bean.teach.koudai.KouDaiSignatureInfo;
import com.calrevan.app.bean.teach.koudai.KouDaiWork;
import com.calrevan.app.bean.teach.koudai.KouDaiWorkAudio;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.activity.story.PlayActivity;
import com.calrevan.app.ui.adapter.KouDaiMingXingAdapter;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.KouDaiSignatureGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MingXingListActivity extends MyActivity implements BaseQuickAdapter.OnItemClickListener{

    @BindView(R.id.progress_horizontal)
    RecyclerView recyclerView;
    /**
     * Adapter for the grid; its items are the detail list of kouDaiMingXing, set once in initView
     * and read back by position in onItemClick.
     */
    KouDaiMingXingAdapter mingXingAdapter;
    private KouDaiMingXing kouDaiMingXing;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // The intent must carry a serializable KouDaiMingXing under this key; nothing checks for
        // it, so a missing extra fails on a null reference in the next lines.
        kouDaiMingXing = (KouDaiMingXing) getIntent().getSerializableExtra("KouDaiMingXing");
        ViseLog.e(kouDaiMingXing);
        setTitle(kouDaiMingXing.cate_name);
        setStatusBarTransparent(true);
        setTitleBarBgColor(getResources().getColor(R.color.color_anfu_color_mode_normal));
        setTitleBarDark();
        setLeftIcon(R.drawable.icon_anfu_color_mode_3_checked);
        mingXingAdapter = new KouDaiMingXingAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        mingXingAdapter.bindToRecyclerView(recyclerView);
        mingXingAdapter.setOnItemClickListener(this);
        // The whole list is shown at once with no paging, which is why initData has nothing to
        // load.
        mingXingAdapter.setNewData(kouDaiMingXing.detail);

    }

    @Override
    protected void initData() {


    }

    @OnClick({})
    @Override
    public void onClick(View view){
        // Taps that MyUtils.isFastClick reports as too close together are dropped before any view
        // id is examined.
        if (MyUtils.isFastClick()){
            return;
        }
        switch (view.getId()) {

        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        KouDaiMingXingDetail mingXingDetail = mingXingAdapter.getItem(position);
        // For example "12" is played at once, while "12,34" yields two ids and opens the list
        // screen with both.
        String[] workIds = mingXingDetail.work_id.split(",");
        if (workIds!=null && workIds.length == 1) {
            queryWorkAndPlay(workIds[0]);
        }else if(workIds!=null && workIds.length > 1){
            Intent intent = new Intent(MingXingListActivity.this,KouDaiWorkListActivity.class);
            intent.putExtra("KouDaiCateName",mingXingDetail.title);
            intent.putExtra("KouDaiWorkIdArray",workIds);
            startActivity(intent);
        }
    }

    /**
     * Resolves one work id to a playable work. A fresh signature comes first, because the
     * work/info request must carry its app id, timestamp, sign type and signature. Only a response
     * with retcode 0 and a non-empty works list leads on to startPlayAction with the first work. A
     * null response, a parse error, another retcode or an empty list end quietly with no message.
     */
    private void queryWorkAndPlay(final String workid) {
        showLoading();
        new KouDaiSignatureGetHelper().setCallback(new KouDaiSignatureGetHelper.Callback() {
            @Override
            public void failed() {
                // On signature failure the spinner is hidden and a failure toast is shown; no
                // request is sent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        MyToastUtils.show("获取数据失败");
                    }
                });
            }

            @Override
            public void onGet(KouDaiSignatureInfo signatureInfo) {

                // The spinner is hidden as soon as the signature arrives, before the work query
                // runs, so the query itself shows no progress; startPlayAction shows it again if a
                // work is found.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
                Map<String, String> param = new HashMap<>();
                param.put("app_id", signatureInfo.koudai_app_id);
                param.put("device_id", MyApp.getInstance().currentDevice.deviceid);
                // The uid is formatted to a fixed length of 8 with '0' as the fill character, so a
                // uid of 42 is sent as an eight-character string.
                param.put("app_uid", OKBLEDataUtils.formatStringLenth(8, "" + MyApp.getInstance().accountInfo.uid, '0'));
                param.put("timestamp", signatureInfo.timestamp);
                String clz = MyUtils.getCLZ(MyApp.getInstance().accountInfo.uid);
                param.put("nonce", clz);
                param.put("sign_type", signatureInfo.koudai_sign_type);
                param.put("signature", signatureInfo.signature);
                JSONArray jsonArray = new JSONArray();
                // work_ids is a JSON array string even for one id, e.g. ["12"].
                jsonArray.put(workid);

                param.put("work_ids", jsonArray.toString());
                param.put("with_audios", "1");
                param.put("valid_only", "1");
                // doSyncPost returns the response body directly, so this call holds the thread
                // that delivered onGet until the request ends.
                String response = MyHttpUtil.doSyncPost(MConfig.KOUDAI_URL + "work/info", param);
                if(response!=null){
                    Type type = new TypeToken<KouDaiSearchResponse>() {
                    }.getType();
                    KouDaiSearchResponse obj = null;
                    try {
                        obj = GsonUtils.fromJson(response, type);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if(obj!=null && obj.retcode==0){
                        if(obj.data!=null && obj.data.works!=null && !obj.data.works.isEmpty()){
                            final KouDaiSearchData searchData = obj.data;
                            // startPlayAction touches the UI and the loading state, so it is
                            // posted to the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startPlayAction(searchData.works.get(0));
                                }
                            });
                        }
                    }
                }

            }
        }).get();
    }

    /**
     * Sends the work's audios to the app server's playlist endpoint and opens PlayActivity once
     * that request gets a response. A work with no audios only shows a toast and sends nothing.
     * The first audio is named as current_audio_id, and audio_info is a JSON array of {audio_id,
     * play_url} objects in the work's own order.
     */
    private void startPlayAction(KouDaiWork work) {
        if(work.audios==null || work.audios.isEmpty()){
            MyToastUtils.show("专辑内可播放音频为空");
            return;
        }
        ViseLog.e(work);
        showLoading();

        Map<String, String> param = new HashMap<>();
        param.put("work_id", work.id);
        param.put("current_audio_id", work.audios.get(0).id);
        JSONArray jsonArray = new JSONArray();
        for(KouDaiWorkAudio audio:work.audios){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("audio_id", audio.id);
                jsonObject.put("play_url", audio.play_url);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        param.put("audio_info", jsonArray.toString());

        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-koudai/add-audio-to-playlist", param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Intent intent = new Intent(getActivity(), PlayActivity.class);
                intent.putExtra("AddMusicToPlayList", true);
                intent.putExtra("PlayStyleYellow", true);
                startActivity(intent);
            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToastUtils.show("网络不可用");
                    }
                });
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
