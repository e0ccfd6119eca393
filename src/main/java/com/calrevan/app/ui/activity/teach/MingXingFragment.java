/*
 * Shows a category title and up to three featured entries, each as an image and a caption in one
 * of three layouts, and opens an entry's works when it is tapped. initData filters and orders the
 * entries from the serialized KouDaiMingXing argument. KouDaiWorkDetailGetHelper then fetches the
 * listed works, so the icon of each entry's first work becomes its picture. A tapped entry with
 * one work id is fetched through the signed work/info request and added to the playlist before
 * PlayActivity opens; an entry with several ids opens KouDaiWorkListActivity, and the expand
 * control opens MingXingListActivity with the whole category.
 */
package com.calrevan.app.ui.activity.teach;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.a1anwang.okble.common.OKBLEDataUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.GsonUtils;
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
import com.calrevan.app.common.MyFragment;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.activity.story.PlayActivity;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.KouDaiSignatureGetHelper;
import com.calrevan.app.utils.datahelper.koudai.KouDaiWorkDetailGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.image.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MingXingFragment extends MyFragment<DeviceMainActivity> {

    private KouDaiMingXing kouDaiMingXing;
    @BindView(R.id.tv_num)
    TextView tv_title;

    /**
     * Entries with iskoudai 1, at most three, in display order; index i fills linearLayouts[i] and
     * is opened by the matching click.
     */
    private List<KouDaiMingXingDetail> mingXingDetails;

    @BindView(R.id.iv_play)
    LinearLayout layout_0;
    @BindView(R.id.iv_playing)
    LinearLayout layout_1;
    @BindView(R.id.iv_playtype)
    LinearLayout layout_2;
    /**
     * The three entry slots in display order; each must have an ImageView as child 0 and a
     * TextView as child 1, or the casts in the UI runnable throw.
     */
    LinearLayout linearLayouts[];

    /**
     * The category goes in as a Serializable under the key KouDaiMingXing and is read back in
     * initData; without it the title stays unset and every slot stays hidden.
     */
    public static MingXingFragment newInstance(KouDaiMingXing kouDaiMingXing){
        MingXingFragment fragment=new MingXingFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("KouDaiMingXing",kouDaiMingXing);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initImmersionBar() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void initView() {
        // All slots start invisible, and only the first mingXingDetails.size() of them are made
        // visible once the icons arrive.
        linearLayouts=new LinearLayout[]{layout_0,layout_1,layout_2};
        for(LinearLayout linearLayout : linearLayouts){
            linearLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {
        if(getArguments()!=null){
            kouDaiMingXing=(KouDaiMingXing) getArguments().getSerializable("KouDaiMingXing");
            if(kouDaiMingXing!=null){

                tv_title.setText(kouDaiMingXing.cate_name);

                mingXingDetails=new ArrayList<>();
                for(KouDaiMingXingDetail kouDaiMingXingDetail : kouDaiMingXing.detail){
                    if(kouDaiMingXingDetail.iskoudai==1){
                        // Each entry whose title contains one of these three names is inserted at
                        // the front, so later matches come before earlier ones: entries A (plain),
                        // then B and C (both matching), end up as C, B, A.
                        if(kouDaiMingXingDetail.title.contains("大头儿子")||kouDaiMingXingDetail.title.contains("小熊维尼")||kouDaiMingXingDetail.title.contains("白雪公主")){
                            mingXingDetails.add(0,kouDaiMingXingDetail);
                        }else{
                            mingXingDetails.add(kouDaiMingXingDetail);
                        }
                    }
                }

                // Work ids are collected from every detail entry, including those filtered out
                // above; a work_id of "11,12" adds both ids.
                final List<String> worids=new ArrayList<>();
                for(KouDaiMingXingDetail kouDaiMingXingDetail : kouDaiMingXing.detail){
                    String[] split= kouDaiMingXingDetail.work_id.split(",");
                    for(String id : split){
                        worids.add(id);
                    }
                }

                // Only the first three after ordering are kept, one per slot; subList returns a
                // view over the ordered list.
                if(mingXingDetails.size()>3){
                    mingXingDetails=mingXingDetails.subList(0,3);//只显示3个
                }

                new KouDaiWorkDetailGetHelper()
                        .setWorkIds(worids)
                        .setCallback(new KouDaiWorkDetailGetHelper.Callback() {
                            @Override
                            public void onGet(Map<String, KouDaiWork> map, List<KouDaiWork> list) {
                                // The icon of the first work in each entry's id list is written
                                // onto that entry. mingXingDetails holds the same objects, so the
                                // slots read the new picture_url.
                                for(KouDaiMingXingDetail kouDaiMingXingDetail : kouDaiMingXing.detail){
                                    String[] split= kouDaiMingXingDetail.work_id.split(",");
                                    if(split!=null&&split.length>0){
                                        KouDaiWork kouDaiWork=map.get(split[0]);
                                        if(kouDaiWork!=null){
                                            kouDaiMingXingDetail.picture_url=kouDaiWork.icon;
                                        }
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the UI thread because it touches views; the loop
                                        // bound is the trimmed list's size, at most three.
                                        for(int i=0;i<mingXingDetails.size();i++){
                                            LinearLayout linearLayout=linearLayouts[i];
                                            linearLayout.setVisibility(View.VISIBLE);
                                            ImageView iv_pic=(ImageView )linearLayout.getChildAt(0);
                                            // picture_url is URL-decoded before loading; an entry
                                            // whose first work was not returned keeps the
                                            // picture_url it came with.
                                            ImageLoader.with(MingXingFragment.this).load(EncodeUtils.urlDecode(mingXingDetails.get(i).picture_url)).into(iv_pic);
                                            TextView tv_desc=(TextView) linearLayout.getChildAt(1);
                                            tv_desc.setText(mingXingDetails.get(i).title);
                                        }
                                    }
                                });
                            }
                        })
                        .get();

            }
        }
    }

    /**
     * The three slot ids map to indexes 0, 1 and 2 of mingXingDetails; layout_expand opens the
     * full category list instead.
     */
    @OnClick({R.id.iv_play,R.id.iv_playing,R.id.iv_playtype,R.id.layout_expand})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.iv_play:
                startMingXingWorkList(mingXingDetails.get(0));
                break;
            case R.id.iv_playing:
                startMingXingWorkList(mingXingDetails.get(1));
                break;
            case R.id.iv_playtype:
                startMingXingWorkList(mingXingDetails.get(2));
                break;
            case R.id.layout_expand:
                Intent intent_more=new Intent(getContext(), MingXingListActivity.class);
                intent_more.putExtra("KouDaiMingXing",kouDaiMingXing);
                startActivity(intent_more);
                break;
        }
    }

    /**
     * Chooses by how many ids work_id holds. One id is played at once; several open the list
     * activity with the ids as KouDaiWorkIdArray and the entry title as KouDaiCateName. For
     * example, "11" plays work 11, while "11,12" opens a list of two.
     */
    private void startMingXingWorkList(KouDaiMingXingDetail detail){
        String[] split=detail.work_id.split(",");
        if(split!=null&&split.length==1){//只有一个，直接播放
            queryWorkAndPlay(split[0]);
        }else if(split!=null&&split.length>1){//多个，专辑列表
            Intent intent_list=new Intent(getContext(), KouDaiWorkListActivity.class);
            intent_list.putExtra("KouDaiCateName",detail.title);
            intent_list.putExtra("KouDaiWorkIdArray",split);
            startActivity(intent_list);
        }
    }


    /**
     * Fetches one work with a signed request and plays it. The loading state shown here is hidden
     * as soon as the signature arrives, and startPlayAction shows it again for the playlist call.
     */
    private void queryWorkAndPlay(final String workid){
        getAttachActivity().showLoading();
        new KouDaiSignatureGetHelper()
                .setCallback(new KouDaiSignatureGetHelper.Callback() {
                    @Override
                    public void onGet(final KouDaiSignatureInfo signatureInfo) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getAttachActivity().showComplete();
                            }
                        });

                        // Same signed parameters as the category list request, but with work_ids
                        // in place of cat_ids and with no paging.
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("app_id", signatureInfo.koudai_app_id);
                        param.put("device_id", MyApp.getInstance().currentDevice.deviceid);
                        param.put("app_uid", OKBLEDataUtils.formatStringLenth(8,MyApp.getInstance().accountInfo.uid+"",'0'));
                        param.put("timestamp", signatureInfo.timestamp);
                        String clz=MyUtils.getCLZ(MyApp.getInstance().accountInfo.uid);
                        param.put("nonce", clz);
                        param.put("sign_type", signatureInfo.koudai_sign_type);
                        param.put("signature", signatureInfo.signature);
                        JSONArray jsonArray=new JSONArray();
                        jsonArray.put(workid);
                        param.put("work_ids", jsonArray.toString());
                        param.put("with_audios", "1");
                        param.put("valid_only", "1");

                        // Synchronous post within the signature callback; a null reply, a parse
                        // failure, a non-zero retcode or an empty works list ends here with no
                        // message.
                        String ret = MyHttpUtil.doSyncPost(MConfig.KOUDAI_URL + "work/info", param);
                        if(ret!=null){

                            Type type = new TypeToken<KouDaiSearchResponse>() {}.getType();
                            KouDaiSearchResponse parsed=null;
                            try {
                                parsed=GsonUtils.fromJson(ret,type);
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                            final KouDaiSearchResponse searchResponse=parsed;
                            if(searchResponse!=null&&searchResponse.retcode==0){
                                final KouDaiSearchData searchData=searchResponse.data;
                                if(searchData!=null){
                                    if(searchData.works!=null&&!searchData.works.isEmpty()){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only the first returned work is played.
                                                startPlayAction(searchData.works.get(0));
                                            }
                                        });

                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void failed() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getAttachActivity().showComplete();
                                MyToastUtils.show("获取失败，请稍后重试");
                            }
                        });
                    }
                })
                .get();
    }

    /**
     * Same playlist flow as the category list activity, with loading shown and hidden on the
     * attached activity. A work with no audios returns with a toast before showLoading. Every
     * audio is sent as audio_id and play_url, with the first one as current_audio_id.
     */
    private void startPlayAction(KouDaiWork work){
        if(work.audios==null||work.audios.isEmpty()){
            MyToastUtils.show("专辑内可播放音频为空");
            return;
        }
        ViseLog.e(work);
        getAttachActivity().showLoading();
        Map<String, String> param = new HashMap<String, String>();
        param.put("work_id", work.id);
        param.put("current_audio_id", work.audios.get(0).id);
        JSONArray jsonArray=new JSONArray();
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
                // Opens the player after any server reply, since ret is not inspected.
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
                        getAttachActivity().showComplete();
                    }
                });
            }
        });
    }
}
