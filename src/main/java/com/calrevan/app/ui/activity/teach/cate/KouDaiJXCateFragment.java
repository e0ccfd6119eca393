/*
 * Shows one album category as a titled four-column grid, taking the category from the fragment's
 * arguments. A tapped album with several works opens an album screen. An album with one work is
 * played at once: the work's details are fetched by id, its audios are posted to the server
 * playlist for the current device, and then the player opens. The loading indicator of the
 * attached KouDaiCateAllActivity is shown before each asynchronous step and hidden again in that
 * step's callback.
 */
package com.calrevan.app.ui.activity.teach.cate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.KouDaiWork;
import com.calrevan.app.bean.teach.koudai.KouDaiWorkAudio;
import com.calrevan.app.bean.teach.news.cate.LeftCateTagInfoJX;
import com.calrevan.app.bean.teach.news.koudai.KouDaiJXInfo;
import com.calrevan.app.common.MyFragment;
import com.calrevan.app.ui.activity.PlayActivity;
import com.calrevan.app.ui.activity.teach.KouDaiJXInfoActivity;
import com.calrevan.app.ui.adapter.KouDaiJXCateAdapter;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.datahelper.koudai.KouDaiWorkDetailGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KouDaiJXCateFragment extends MyFragment<KouDaiCateAllActivity> implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    KouDaiJXCateAdapter cateAdapter;

    /**
     * Read from the arguments in initData and read again by the centring runnable posted there;
     * cleared in onDestroy.
     */
    LeftCateTagInfoJX cateTagInfoJX;

    /**
     * The tag travels as a Serializable under the key "LeftCateTagInfoJX", the same key initData
     * reads back, so both must change together.
     */
    public static KouDaiJXCateFragment newInstance(LeftCateTagInfoJX cateTagInfo) {
        KouDaiJXCateFragment fragment = new KouDaiJXCateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("LeftCateTagInfoJX", cateTagInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cateTagInfoJX = null;
        ViseLog.e(" KouDaiJXCateFragment  onDestroy");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cate_tag;
    }

    @Override
    protected void initView() {
        cateAdapter = new KouDaiJXCateAdapter();
        // Four fixed columns; the centring arithmetic in initData divides by the same 4, so change
        // both together.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        cateAdapter.bindToRecyclerView(recyclerView);
        cateAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {

        // Missing arguments or a missing tag leave the title and grid empty instead of failing.
        if (getArguments() == null) {
            return;
        }
        cateTagInfoJX = (LeftCateTagInfoJX) getArguments().getSerializable("LeftCateTagInfoJX");
        if (cateTagInfoJX == null) {
            return;
        }
        tv_title.setText(cateTagInfoJX.tag);
        cateAdapter.setNewData(cateTagInfoJX.tag_detail);

        // Rows with fewer than four items are centred. The work is posted because getWidth() is
        // still 0 before the first layout pass.
        if (cateTagInfoJX.tag_detail.size() < 4) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int itemWidth = recyclerView.getWidth() / 4;
                    int totalWidth = cateTagInfoJX.tag_detail.size() * itemWidth;
                    // Example: width 800 with 2 items gives itemWidth 200, totalWidth 400 and
                    // centerPadding 200. Left padding 200 plus right padding -200 keeps the
                    // content width at 800, so columns stay 200 wide and both items shift right
                    // into the middle. Integer division can lose a pixel.
                    int centerPadding = (recyclerView.getWidth() - totalWidth) / 2;
                    recyclerView.setPadding(centerPadding, 0, -centerPadding, 0);
                }
            });

        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        KouDaiJXInfo info = cateAdapter.getItem(position);
        clickItemAction(info);
    }

    private void clickItemAction(KouDaiJXInfo info) {
        // An album with no works shows a toast and goes nowhere.
        if (info.jx_detail == null || info.jx_detail.isEmpty()) {
            MyToastUtils.show("专辑内可播放音频为空");
            return;
        }
        // A single-work album skips the album screen: the work is re-fetched by id so that
        // startPlayAction gets its full audio list.
        if (info.jx_detail.size() == 1) {
            KouDaiWork work = info.jx_detail.get(0);

            getAttachActivity().showLoading();
            List<String> ids = new ArrayList<>();
            ids.add(work.id);
            new KouDaiWorkDetailGetHelper().setWorkIds(ids).setCallback(new KouDaiWorkDetailGetHelper.Callback() {
                @Override
                public void onGet(Map<String, KouDaiWork> workMap, List<KouDaiWork> workList) {
                    // The callback is moved onto the UI thread before it touches the activity;
                    // showComplete runs even when the fetch returns nothing, so the loading view
                    // is always cleared here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getAttachActivity().showComplete();
                            if (workList == null || workList.isEmpty()) {
                                return;
                            }
                            startPlayAction(workList.get(0));
                        }
                    });
                }
            }).get();
        } else {
            // With several works the whole album is handed to KouDaiJXInfoActivity under the key
            // "KouDaiJXInfo".
            Intent intent = new Intent(getAttachActivity(), KouDaiJXInfoActivity.class);
            intent.putExtra("KouDaiJXInfo", info);
            startActivity(intent);
        }
    }

    /**
     * Adds every audio of the work to the current device's playlist on the server, then opens
     * PlayActivity; a work without audios only shows a toast.
     */
    private void startPlayAction(KouDaiWork work) {
        if (work.audios == null || work.audios.isEmpty()) {
            MyToastUtils.show("专辑内可播放音频为空");
            return;
        }
        getAttachActivity().showLoading();
        Map params = new HashMap<>();
        params.put("work_id", work.id);
        // The first audio is sent as the current one, so playback starts there.
        params.put("current_audio_id", work.audios.get(0).id);
        JSONArray array = new JSONArray();
        // Each audio becomes an object with audio_id and play_url. An entry that throws
        // JSONException is printed and left out, so the array can be shorter than audios.
        for (KouDaiWorkAudio audio : work.audios) {
            JSONObject object = new JSONObject();
            try {
                object.put("audio_id", audio.id);
                object.put("play_url", audio.play_url);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("audio_info", array.toString());
        params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-koudai/add-audio-to-playlist", params,
                new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(String response) {
                        // The response body is not inspected: any reply opens the player unless
                        // the fragment has been destroyed, passing two true flags.
                        if (isDestroyed) return;
                        Intent intent = new Intent(getActivity(), PlayActivity.class);
                        intent.putExtra("AddMusicToPlayList", true);
                        intent.putExtra("PlayStyleYellow", true);
                        startActivity(intent);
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
                        // Hides the loading shown before the POST, skipped once the fragment is
                        // destroyed.
                        if (isDestroyed) return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getAttachActivity().showComplete();
                            }
                        });
                    }

                    @Override
                    public void noNetwork() {
                    }
                });
    }
}
