/*
 * Shows one official-star tag from the category screen: a title and a two-column grid of
 * GFMingXing items, with the tag info passed in through the arguments Bundle that newInstance
 * fills. initData reads that Bundle and fills cateAdapter, so it relies on initView having created
 * the adapter first. Tapping an item sends its work id, its first audio id, a JSON list of its
 * audios and the current device pid to the add-to-playlist endpoint. On success the fragment opens
 * PlayActivity. The host activity's loading indicator is shown before the request and hidden in
 * onComplete, and every callback is skipped once the fragment is destroyed.
 */
package com.calrevan.app.ui.activity.teach.cate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.EncodeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.news.cate.LeftCateTagInfoGF;
import com.calrevan.app.bean.teach.news.gf.GFAudioInfo;
import com.calrevan.app.bean.teach.news.gf.GFMingXing;
import com.calrevan.app.common.MyFragment;
import com.calrevan.app.ui.activity.PlayActivity;
import com.calrevan.app.ui.adapter.MingXingCateAdapter;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GFMingXingCateFragment extends MyFragment<KouDaiCateAllActivity> implements BaseQuickAdapter.OnItemClickListener {


    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_title)
    TextView tv_title;

    /**
     * Created in initView; initData fills it and onItemClick reads items back from it by position.
     */
    MingXingCateAdapter cateAdapter;
    /**
     * Set from the arguments in initData and cleared again in onDestroy.
     */
    LeftCateTagInfoGF cateTagInfoGF;

    /**
     * The tag info is stored as a Serializable under "LeftCateTagInfoGF", the same key initData
     * reads it back with, so the two keys must stay equal.
     */
    public static GFMingXingCateFragment newInstance(LeftCateTagInfoGF leftCateTagInfoGF) {
        GFMingXingCateFragment cate2Fragment=new GFMingXingCateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("LeftCateTagInfoGF",leftCateTagInfoGF);
        cate2Fragment.setArguments(bundle);
        return cate2Fragment;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        cateTagInfoGF = null;
        ViseLog.e(" GFMingXingCateFragment  onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cate_tag;
    }

    @Override
    protected void initView() {
        cateAdapter = new MingXingCateAdapter();
        // Two columns, vertical, not reversed, so items fill left then right row by row.
        GridLayoutManager gridLayoutManager= new GridLayoutManager(getContext(),2,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Several of these fragments are stacked in one container by the activity, so the grid
        // takes no part in nested scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        cateAdapter.bindToRecyclerView(recyclerView);
        cateAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // With no arguments or a null tag info, the title and the grid simply stay empty.
        if(getArguments()!=null){
            cateTagInfoGF = (LeftCateTagInfoGF) getArguments().getSerializable("LeftCateTagInfoGF");
            if(cateTagInfoGF != null){
                    tv_title.setText(cateTagInfoGF.tag);
                    // setNewData replaces whatever list the adapter held with the tag's detail
                    // list.
                    cateAdapter.setNewData(cateTagInfoGF.tag_detail);
                }
         }
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        GFMingXing mingXing = cateAdapter.getItem(position);
        startPlayGfMingXing(mingXing);

    }


    private void startPlayGfMingXing(GFMingXing mingXing) {
        // A null or empty audio list ends here with a toast, so the get(0) below always has an
        // element to read.
        if(mingXing.audioinfo == null || mingXing.audioinfo.isEmpty() ){
            MyToastUtils.show("专辑内可播放音频为空");
            return;
        }
        // This loading state is cleared only in onComplete further down.
        getAttachActivity().showLoading();

        Map params2 = new HashMap<>();
        // 官方明星 作品ID
        params2.put("work_id", mingXing.work_id);
        // 官方明星 当前音频ID
        params2.put("current_audio_id", mingXing.audioinfo.get(0).audio_id);
        // 官方明星 音频列表
        JSONArray audioinfoList = new JSONArray();
        // Each audio becomes an object with audio_id and play_url; a JSONException on one item
        // drops only that item, so the list may come out shorter than audioinfo.
        for(GFAudioInfo gfAudioInfo:mingXing.audioinfo){
            JSONObject audioItem = new JSONObject();
            try {
                audioItem.put("audio_id", gfAudioInfo.audio_id);
                // The play URL is URL-decoded before sending, so for example "%2F" in the stored
                // value goes out as "/".
                audioItem.put("play_url",EncodeUtils.urlDecode(gfAudioInfo.play_url));
                audioinfoList.put(audioItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The audio list goes out as a JSON string value, not as a nested structure.
        params2.put("audio_info",audioinfoList.toString());
        // Requires MyApp to have a current device set; a null currentDevice would throw here
        // before any request is made.
        params2.put("device_pid", MyApp.getInstance().currentDevice.device_pid);

        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-koudai/add-audio-to-playlist", params2, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String json) {
                // Once the fragment is destroyed, no activity is started.
                if(isDestroyed) return;
                Intent intent = new Intent(getActivity(), PlayActivity.class);
                intent.putExtra("AddMusicToPlayList", true);
                intent.putExtra("PlayStyleYellow", true);
                intent.putExtra("NeedHideKoudaiInfo", true);
                startActivity(intent);
            }

            @Override
            public void noNetwork() {
                if(isDestroyed) return;
                // The toast is posted to the UI thread rather than shown directly from the
                // callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToastUtils.show("网络不可用，请检查网络连接");
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // The error is logged before the destroyed check, so failures are recorded even
                // after the fragment is gone.
                ViseLog.e(e);
                if(isDestroyed) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToastUtils.show("添加到播放列表失败，请重试");
                    }
                });
            }

            @Override
            public void onComplete() {
                // Hides the loading state shown before the request; if the fragment is already
                // destroyed it is left to the activity.
                if(isDestroyed) return;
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
