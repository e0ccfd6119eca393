/*
 * Lists the audio works of one or more categories in a two-column grid, fetched page by page from
 * the KouDai work/list endpoint, and a switch flips between an unfiltered list and an age-limited
 * list. Category ids and title arrive as intent extras. initData fetches the first page, the
 * switch fetches the first age page when needed, and the adapter's load-more callback fetches
 * later pages. Each request first obtains a signature through KouDaiSignatureGetHelper, then posts
 * synchronously and hands the results back to the UI thread. Tapping a work sends its audios to
 * the app server's playlist endpoint and then opens PlayActivity.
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
import com.calrevan.app.common.BaseAppActivity;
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

public final class KouDaiWorkListFromCateActivity extends BaseAppActivity implements BaseQuickAdapter.OnItemClickListener,BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Bound by the generated binding to the view with id progress_horizontal; the switch below is
     * bound to id snap.
     */
    @BindView(R.id.progress_horizontal)
    RecyclerView recyclerView;
    @BindView(R.id.snap)
    SwitchButton switch_age;

    /**
     * Shows whichever of worksNormal or worksAge is selected, by passing that list to setNewData.
     */
    KouDaiWorkListAdapter workAdapter;

    private String kouDaiCateName;
    private String[] koudaiCatids;
    /**
     * Pages fetched without age bounds, in arrival order. Its size is the offset of the next
     * unfiltered request, so with 40 works loaded the next request asks for offset 40.
     */
    public List<KouDaiWork> worksNormal=new ArrayList<>();
    /**
     * Pages fetched with the age bounds. It is filled only after the switch has been checked, and
     * its size is the offset of the next age-limited request.
     */
    public List<KouDaiWork> worksAge=new ArrayList<>();

    /**
     * Page size sent as limit; a returned page shorter than this marks the end of the list.
     */
    private int Limit=20;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_koudai_work_list;
    }

    @Override
    protected void initView() {
        // The title is set only when the extra is present.
        kouDaiCateName=getIntent().getStringExtra("KouDaiCateName");
        if(kouDaiCateName!=null){
            setTitle(kouDaiCateName );
        }
        setStatusBarTransparent(true);
        setTitleBarBgColor(getResources().getColor(R.color.color_anfu_color_mode_normal));
        setTitleBarDark();
        setLeftIcon(R.drawable.icon_anfu_color_mode_3_checked);

        // Item clicks and load-more requests both come back to this activity, through onItemClick
        // and onLoadMoreRequested.
        workAdapter=new KouDaiWorkListAdapter();
        int span_cols = 2;
        GridLayoutManager grid_layout_manager = new GridLayoutManager(this,span_cols, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(grid_layout_manager);
        workAdapter.bindToRecyclerView(recyclerView);
        workAdapter.setOnItemClickListener(this);
        workAdapter.setOnLoadMoreListener(this,recyclerView);

        int mAccentColor = 0xFF8ADB8E;
        int mPrimaryDarkColor = 0xFF8ADB8E;
        int mOffColor = 0x00000000;
        int mOffDarkColor = 0xFFffffff;
        int mShadowColor = 0x00000000;
        int onButtonColor = 0xffffffff;
        int offButtonColor = 0xffECECEC;
        switch_age.setColor(mAccentColor,mPrimaryDarkColor,mOffColor,
                mOffDarkColor,mShadowColor,onButtonColor,offButtonColor);
        // Checking the switch shows worksAge and fetches its first page only when that list is
        // still empty and category ids were given. Unchecking only swaps back to worksNormal,
        // without a request.
        switch_age.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked){
                    workAdapter.setNewData(worksAge);
                    if(worksAge.isEmpty()&&koudaiCatids!=null){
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
        // Without the KouDaiCateIdArray extra no request is made here and the grid stays empty;
        // queryWorks iterates this array, so it must be set before queryWorks runs.
        koudaiCatids = getIntent().getStringArrayExtra("KouDaiCateIdArray");
        if(koudaiCatids!=null){
            queryWorks();
        }
    }

    @OnClick({ })
    @Override
    public void onClick(View v) {
        // A tap inside the fast-click window returns early; the @OnClick list is empty, so no view
        // is routed here and the switch has no cases.
        if (MyUtils.isFastClick()) { return; }
        switch (v.getId()){

        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter's current list decides which work a position maps to, so the same position
        // opens different works in normal and age mode.
        KouDaiWork work=workAdapter.getItem(position);
        startPlayAction(work);
    }

    @Override
    public void onLoadMoreRequested() {
        // Called by the adapter when the load-more footer is reached; queryWorks uses the current
        // list size as the offset, so no page counter is kept here.
        queryWorks();//更多
    }

    /**
     * Fetches the next page for the list the switch selects. The request runs synchronously inside
     * the signature callback, so the lists are filled and the adapter changed in runnables posted to
     * the UI thread.
     */
    private void queryWorks(){
        // Read once before the request, so flipping the switch while the reply is pending does not
        // redirect the page. The later isChecked() read in the UI runnable decides only what is
        // displayed.
        final boolean ageMode=switch_age.isChecked();

        new KouDaiSignatureGetHelper()
                .setCallback(new KouDaiSignatureGetHelper.Callback() {
                    @Override
                    public void onGet(final KouDaiSignatureInfo signatureInfo) {
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("app_id", signatureInfo.koudai_app_id);
                        param.put("device_id", MyApp.getInstance().currentDevice.deviceid);
                        // The account uid goes through formatStringLenth with length 8 and fill
                        // character '0' before it is sent as app_uid.
                        param.put("app_uid", OKBLEDataUtils.formatStringLenth(8,MyApp.getInstance().accountInfo.uid+"",'0'));
                        param.put("timestamp", signatureInfo.timestamp);
                        String clz=MyUtils.getCLZ(MyApp.getInstance().accountInfo.uid);
                        param.put("nonce", clz);
                        param.put("sign_type", signatureInfo.koudai_sign_type);
                        param.put("signature", signatureInfo.signature);
                        param.put("limit", Limit+"");
                        param.put("verbose", "1");
                        // Age mode adds the age_from and age_to bounds and pages through worksAge;
                        // normal mode pages through worksNormal, so each list keeps its own
                        // offset.
                        if(ageMode){
                            param.put("offset", worksAge.size()+"");
                            param.put("age_from", "-1");
                            param.put("age_to", "3");
                        }else{
                            param.put("offset", worksNormal.size()+"");
                        }

                        // Category ids are sent as one JSON array string; for example, ids 12 and
                        // 15 become ["12","15"].
                        JSONArray jsonArray=new JSONArray();
                        for(String cat:koudaiCatids){
                            jsonArray.put(cat);
                        }
                        param.put("cat_ids", jsonArray.toString());
                        param.put("with_audios", "1");
                        param.put("valid_only", "1");
                        param.put("sort_mode", "3");
                        // Blocks the callback's thread until the reply arrives; a null result
                        // leaves answered false.
                        String ret = MyHttpUtil.doSyncPost(MConfig.KOUDAI_URL + "work/list", param);
                        // Set only once a reply parses with retcode 0, whether or not it carries
                        // works; it decides whether the final UI runnable calls loadMoreFail.
                        boolean answered=false;
                        if(ret!=null){

                            Type type = new TypeToken<KouDaiSearchResponse>() {}.getType();
                            KouDaiSearchResponse searchResponse=null;
                            try {
                                searchResponse=GsonUtils.fromJson(ret,type);
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                            // An unparsable reply or a non-zero retcode adds nothing to either
                            // list, and the load-more footer is marked as failed below.
                            if(searchResponse!=null&&searchResponse.retcode==0){
                                answered=true;
                                final KouDaiSearchData searchData=searchResponse.data;
                                if(searchData!=null&&searchData.works!=null){
                                    // The page is appended, on the UI thread, to the list it was
                                    // requested for.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(ageMode){
                                                worksAge.addAll(searchData.works);
                                            }else{
                                                worksNormal.addAll(searchData.works);
                                            }
                                            // Display follows the switch as it stands now, so a
                                            // page stored into the hidden list does not replace
                                            // what is on screen.
                                            if(switch_age.isChecked()){
                                                workAdapter.setNewData(worksAge);
                                            }else{
                                                workAdapter.setNewData(worksNormal);
                                            }

                                            // A short page means there is nothing more to fetch.
                                            // With Limit 20, a page of 12 works calls
                                            // loadMoreEnd(true), while a page of exactly 20 leaves
                                            // load-more enabled for another request.
                                            if(searchData.works.size()<Limit){
                                                workAdapter.loadMoreEnd(true);
                                            }else{
                                                workAdapter.loadMoreComplete();
                                            }
                                        }
                                    });
                                }else{
                                    // A successful reply without a works array only resets the
                                    // footer and adds nothing.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            workAdapter.loadMoreComplete();
                                        }
                                    });
                                }
                            }
                        }

                        // Copied into a final local so the runnable can read it. This runnable is
                        // posted after any posted above, so it runs after them and hides the
                        // loading state in every reply case.
                        final boolean failedReply=!answered;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(failedReply){
                                    workAdapter.loadMoreFail();
                                }
                                showComplete();
                            }
                        });
                    }

                    @Override
                    public void failed() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                workAdapter.loadMoreFail();
                                showComplete();
                            }
                        });
                    }
                })
                .get();
    }

    /**
     * Posts the work's audios to the app server's playlist endpoint, then opens PlayActivity. A
     * work with no audios shows a toast and returns before showLoading, so no loading state is
     * left behind.
     */
    private void startPlayAction(KouDaiWork work){
        if(work.audios==null||work.audios.isEmpty()){
            MyToastUtils.show("专辑内可播放音频为空");
            return;
        }
        ViseLog.e(work);
        showLoading();
        Map<String, String> param = new HashMap<String, String>();
        param.put("work_id", work.id);
        // The first audio is sent as the current one.
        param.put("current_audio_id", work.audios.get(0).id);
        JSONArray jsonArray=new JSONArray();
        // Each audio becomes an object with audio_id and play_url. An audio whose put throws
        // JSONException is left out of the array, and the rest are still sent.
        for(KouDaiWorkAudio workAudio:work.audios){
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("audio_id",workAudio.id);
                jsonObject.put("play_url",workAudio.play_url);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        param.put("audio_info", jsonArray.toString());
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-koudai/add-audio-to-playlist", param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String ret) {
                // Opens the player once the server replies; ret is not inspected, so any response
                // leads here.
                Intent intent_play = new Intent(getActivity(), PlayActivity.class);
                intent_play.putExtra("AddMusicToPlayList", true);
                intent_play.putExtra("PlayStyleYellow", true);
                startActivity(intent_play);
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
