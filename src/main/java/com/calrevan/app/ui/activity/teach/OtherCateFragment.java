/*
 * Shows one KouDaiOtherCate as a titled block of up to six work tiles and starts playback when a
 * tile is tapped. newInstance stores the category in the arguments, and initView hides all six
 * tiles. initData collects each detail's work_id, loads the works through
 * KouDaiWorkDetailGetHelper and reveals one tile per returned work. The shared details list links
 * loading and clicks, so tile i plays details.get(i). A separate view opens
 * KouDaiWorkListFromCateActivity for the whole category, and playback registers the work's audios
 * with the app server before opening PlayActivity.
 */
package com.calrevan.app.ui.activity.teach;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.EncodeUtils;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.KouDaiOtherCate;
import com.calrevan.app.bean.teach.koudai.KouDaiOtherCateDetail;
import com.calrevan.app.bean.teach.koudai.KouDaiWork;
import com.calrevan.app.bean.teach.koudai.KouDaiWorkAudio;
import com.calrevan.app.common.MyFragment;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.activity.story.PlayActivity;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.datahelper.koudai.KouDaiWorkDetailGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted by DeviceMainActivity, whose loading indicator startPlayAction drives through
 * getAttachActivity().
 */
public class OtherCateFragment extends MyFragment<DeviceMainActivity>  {

    private KouDaiOtherCate kouDaiOtherCate;
    @BindView(R.id.tv_name)
    TextView tv_title;
    @BindView(R.id.iv_play)
    LinearLayout layout_2;

    @BindView(R.id.iv_preview)
    LinearLayout layout_5;
    @BindView(R.id.iv_playtype)
    LinearLayout layout_4;
    @BindView(R.id.iv_photo_image)
    LinearLayout layout_0;
    @BindView(R.id.iv_picture)
    LinearLayout layout_1;
    @BindView(R.id.iv_playing)
    LinearLayout layout_3;
    /**
     * The six tile rows in display order; index i here matches index i in details and the click
     * case that plays it.
     */
    LinearLayout[] linearLayouts;

    /**
     * Shown only when more than three works are loaded, hidden otherwise.
     */
    @BindView(R.id.iv_toast_icon)
    LinearLayout layout_bottom;

    /**
     * Works returned by KouDaiWorkDetailGetHelper, cut to at most six on the UI thread; it stays
     * null until that callback delivers a list.
     */
    List<KouDaiWork> details;

    /**
     * Creates the fragment with the category serialized under the "KouDaiOtherCate" key, which
     * initData reads back.
     */
    public static OtherCateFragment newInstance(KouDaiOtherCate otherCate){
        OtherCateFragment otherCateFragment = new OtherCateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KouDaiOtherCate", otherCate);
        otherCateFragment.setArguments(bundle);
        return otherCateFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.exo_track_selection_dialog;
    }

    @Override
    protected void initView() {
        linearLayouts = new LinearLayout[]{
                layout_0,
                layout_1,
                layout_2,
                layout_3,
                layout_4,
                layout_5
        };
        // Every tile starts INVISIBLE, which keeps its space but stops it from receiving taps, so
        // a tile can only be clicked after initData has filled its work.
        for(LinearLayout layout: linearLayouts){
            layout.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void initData() {
        if(getArguments()!=null){
            kouDaiOtherCate = (KouDaiOtherCate) getArguments().getSerializable("KouDaiOtherCate");
            if(kouDaiOtherCate!=null){
                tv_title.setText(kouDaiOtherCate.cate_name);

                List<String> worids = new ArrayList<>();
                // One id per detail, in the category's own order; kouDaiOtherCate.detail must not
                // be null here.
                for(KouDaiOtherCateDetail detail:kouDaiOtherCate.detail){
                    worids.add(detail.work_id);
                }
                new KouDaiWorkDetailGetHelper().setWorkIds(worids).setCallback(new KouDaiWorkDetailGetHelper.Callback() {
                    @Override
                    public void onGet(Map<String, KouDaiWork> workMap, List<KouDaiWork> workList) {
                        details = workList;
                        ViseLog.e(details);
                        // A null list leaves every tile hidden and the bottom view as laid out.
                        if(details == null){
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For example, 8 works show the bottom view and are cut to the
                                // first 6, while 3 works hide it and fill tiles 0 to 2, leaving 3
                                // to 5 invisible. The cut happens before the loop, so the index
                                // never passes the six tiles.
                                if(details.size() > 3){
                                    layout_bottom.setVisibility(View.VISIBLE);
                                    if(details.size() > 6){
                                        details = details.subList(0,6);
                                    }
                                }else {
                                    layout_bottom.setVisibility(View.GONE);
                                }
                                for (int i=0;i<details.size();i++){
                                    LinearLayout layout = linearLayouts[i];
                                    layout.setVisibility(View.VISIBLE);
                                    // Each tile must hold a FrameLayout whose first child is the
                                    // ImageView, followed by a TextView as its second child; any
                                    // other structure fails these casts.
                                    FrameLayout frameLayout = (FrameLayout) layout.getChildAt(0);
                                    ImageView imageView = (ImageView) frameLayout.getChildAt(0);
                                    // The icon value is URL-decoded before loading.
                                    ImageLoader.with(OtherCateFragment.this).load(EncodeUtils.urlDecode(details.get(i).icon)).into(imageView);
                                    TextView textView = (TextView) layout.getChildAt(1);
                                    textView.setText(details.get(i).name);
                                }
                            }
                        });
                    }
                }).get();
            }
        }
    }

    @Override
    @OnClick({R.id.layout_devicelist,R.id.iv_photo_image,R.id.iv_picture,R.id.iv_play,R.id.iv_playing,R.id.iv_playtype,R.id.iv_preview})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_devicelist:
                // Opens the full list for the category; cate_id may hold several comma-separated
                // ids, so "3,7" is passed as the array {"3", "7"}.
                Intent intent = new Intent(getContext(), KouDaiWorkListFromCateActivity.class);
                intent.putExtra("KouDaiCateName",kouDaiOtherCate.cate_name);
                String[] cateIds = kouDaiOtherCate.cate_id.split(",");
                intent.putExtra("KouDaiCateIdArray",cateIds);
                startActivity(intent);
                break;
            case R.id.iv_photo_image:
                startPlayAction(details.get(0));
                break;
            case R.id.iv_picture:
                startPlayAction(details.get(1));
                break;
            case R.id.iv_play:
                startPlayAction(details.get(2));
                break;
            case R.id.iv_playing:
                startPlayAction(details.get(3));
                break;
            case R.id.iv_playtype:
                startPlayAction(details.get(4));
                break;
            case R.id.iv_preview:
                startPlayAction(details.get(5));
                break;
            default:
                break;
        }
    }

    /**
     * Works the same way as the playlist step in MingXingListActivity. A work with no audios only
     * shows a toast. Otherwise its audios are posted as a JSON array of {audio_id, play_url} with
     * the first one as current_audio_id, and PlayActivity opens when the server responds. The
     * spinner belongs to the host activity, so it is shown and hidden through getAttachActivity().
     */
    private void startPlayAction(KouDaiWork work) {

        if(work.audios==null || work.audios.isEmpty()){
            MyToastUtils.show("专辑内可播放音频为空");
            return;
        }
        ViseLog.e(work);
        getAttachActivity().showLoading();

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
                        MyToastUtils.show("网络不可用，请检查网络连接");
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                ViseLog.e(e);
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
