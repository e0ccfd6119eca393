/*
 * Builds the teaching home tab from one server call. getKouDaiDataInfoNew fetches a TeachData
 * object and, on the UI thread, fills up to two featured entries from cbsgf, a single-row grid of
 * top categories with a trailing "more" item, and one child OtherCateFragment for each remaining
 * category that has main_jx items. The fetched teachData is kept so the featured-entry clicks can
 * start playback later. startPlayGfMingXing sends an entry's audios to the playlist endpoint and
 * opens PlayActivity. A dot for unread chat messages is refreshed whenever the tab becomes visible
 * and whenever a NotificationNewMsgEvent arrives through EventBus, which is registered in initView
 * and unregistered in onDestroyView.
 */
package com.calrevan.app.ui.activity.teach;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseObjJson;
import com.calrevan.app.bean.BaseResponse;
import com.calrevan.app.bean.UnreadChatMsgInfo;
import com.calrevan.app.bean.teach.news.OtherCateInfo;
import com.calrevan.app.bean.teach.news.TeachData;
import com.calrevan.app.bean.teach.news.TopCateInfo;
import com.calrevan.app.bean.teach.news.gf.GFAudioInfo;
import com.calrevan.app.bean.teach.news.gf.GFMingXing;
import com.calrevan.app.common.MyFragment;
import com.calrevan.app.database.UnreadChatMsgDB;
import com.calrevan.app.event.NotificationNewMsgEvent;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.activity.PlayActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.activity.device.DeviceSettingActivity;
import com.calrevan.app.ui.activity.teach.cate.KouDaiCateAllActivity;
import com.calrevan.app.ui.activity.teach.cate.KouDaiTopCateInfoActivity;
import com.calrevan.app.ui.activity.teach.cate.OtherCateFragment;
import com.calrevan.app.ui.adapter.TeachTopCateAdapter;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教学最新样式
 */
public class TeachNewFragment extends MyFragment<DeviceMainActivity> implements BaseQuickAdapter.OnItemClickListener {


    @BindView(R.id.view_msg_dot)
    View view_msg_dot;

    @BindView(R.id.layout_gf_0)
    LinearLayout layout_gf_0;
    @BindView(R.id.layout_gf_1)
    LinearLayout layout_gf_1;

    @BindView(R.id.recyclerView_category)
    RecyclerView recyclerView_category;
    TeachTopCateAdapter cateAdapter;


    @BindView(R.id.layout_fragment)
    LinearLayout layout_fragment;





    /**
     * Null until the category request succeeds; the featured-slot click handlers check it before
     * use.
     */
    TeachData teachData;





    @Override
    public void onLeftClick(View view) {
        ((DeviceMainActivity) getAttachActivity()).startActivityFinish(MainActivity.class);
    }

    @Override
    public void onRightClick(View view) {
        startActivity(new Intent(getAttachActivity(), DeviceSettingActivity.class));
    }

    @OnClick({R.id.layout_search, R.id.layout_gf_0, R.id.layout_gf_1})
    @Override
    public void onClick(View v) {
        if (MyUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.layout_search:
                startActivity(new Intent(getContext(), KouDaiSearchActivity.class));
                break;
            case R.id.layout_gf_0:
                // Each featured slot is guarded by the list size, so tapping the second slot when
                // only one entry exists does nothing.
                if (teachData != null && teachData.cbsgf != null && teachData.cbsgf.size() > 0) {
                    startPlayGfMingXing(teachData.cbsgf.get(0));
                }

                break;
            case R.id.layout_gf_1:
                if (teachData != null && teachData.cbsgf != null && teachData.cbsgf.size() > 1) {
                    startPlayGfMingXing(teachData.cbsgf.get(1));
                }
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void initImmersionBar() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teach;
    }

    @Override
    protected void initView() {
        // EventBus throws when the same subscriber registers twice, so this check keeps a repeated
        // initView from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setLeftIcon(R.drawable.icon_home_dark);
        setRightIcon(R.drawable.icon_setting_dark);

        cateAdapter = new TeachTopCateAdapter();
        // Item clicks from this adapter arrive in onItemClick, which compares the adapter
        // reference to tell them apart.
        cateAdapter.bindToRecyclerView(recyclerView_category);
        cateAdapter.setOnItemClickListener(this);


        // A top padding equal to the status bar height keeps the content below the status bar,
        // since initImmersionBar does nothing here.
        getView().setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The unread lookup is repeated each time the tab becomes visible.
        refreshChatMsgDot();
    }

    @Override
    protected void initData() {
        //获取口袋数据
        getKouDaiDataInfoNew();


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationNewMsgEvent(NotificationNewMsgEvent event) {
        refreshChatMsgDot();
    }

    private void refreshChatMsgDot() {
        //更新消息红标
        view_msg_dot.setVisibility(View.GONE);
        List<UnreadChatMsgInfo> unreadChatMsgInfoList = new UnreadChatMsgDB().findExceptDevicePid(MyApp.getInstance().currentDevice.device_pid);
        if (unreadChatMsgInfoList != null && !unreadChatMsgInfoList.isEmpty()) {
            view_msg_dot.setVisibility(View.VISIBLE);
        }
    }

    private void updateGfDetail(List<GFMingXing> cbsgf)
    {
        // Only sizes 1 and 2 are handled; an empty list, or one with three or more entries, leaves
        // both slots unchanged.
        if (cbsgf.size() == 1) {
            layout_gf_1.setVisibility(View.GONE);
            GFMingXing info = cbsgf.get(0);
            // Each slot layout must keep an ImageView as child 0 and a TextView as child 1, or
            // these casts fail.
            ImageView thumb = (ImageView) layout_gf_0.getChildAt(0);
            TextView title = (TextView) layout_gf_0.getChildAt(1);
            // Picture URLs are URL-decoded before being loaded.
            ImageLoader.with(this).load(EncodeUtils.urlDecode(info.picture_url)).into(thumb);
            title.setText(info.title);

            ViseLog.e("灵犀头像：" + EncodeUtils.urlDecode(info.picture_url));

        } else if (cbsgf.size() == 2) {
            GFMingXing info = cbsgf.get(0);
            ImageView thumb = (ImageView) layout_gf_0.getChildAt(0);
            TextView title = (TextView) layout_gf_0.getChildAt(1);
            ImageLoader.with(this).load(EncodeUtils.urlDecode(info.picture_url)).into(thumb);
            title.setText(info.title);

            GFMingXing _info = cbsgf.get(1);
            ImageView _thumb = (ImageView) layout_gf_1.getChildAt(0);
            TextView _title = (TextView) layout_gf_1.getChildAt(1);
            ImageLoader.with(this).load(EncodeUtils.urlDecode(_info.picture_url)).into(_thumb);
            _title.setText(_info.title);
            ViseLog.e("灵犀头像：" + EncodeUtils.urlDecode(info.picture_url));

        }
    }


    private void getKouDaiDataInfoNew() {
        MyHttpUtil.doGet(MConfig.SERVER_URL + "user-koudai/get-cate-info-new", null, new MyHttpUtil.MyHttpCallBack() {


            @Override
            public void onResponse(BaseResponse response, String result) {
                //success
                BaseObjJson<TeachData> baseObjJson = GsonUtils.fromJson(result, new TypeToken<BaseObjJson<TeachData>>() {
                }.getType());
                // The views are touched only inside the runOnUiThread block below; teachData
                // itself is assigned on the callback's thread.
                if (baseObjJson != null) {
                    teachData = baseObjJson.data;
                    if (teachData != null) {
                        final List<GFMingXing> cbsgf = teachData.cbsgf;
                        final List<TopCateInfo> top = teachData.top;
                        final List<OtherCateInfo> other = teachData.other;
                        //UI
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (cbsgf != null) {
                                    updateGfDetail(cbsgf);
                                }

                                //顶部分类
                                if (top != null && top.size() > 0) {
                                    int count = top.size();
                                    List<TopCateInfo> topShows = new ArrayList<>(top);
                                    // At most five categories are shown, plus the appended "more"
                                    // entry: 8 categories give 6 cells, and 3 give 4.
                                    if (count >= 5) {
                                        topShows = new ArrayList<>(top.subList(0, 5));
                                    }
                                    TopCateInfo moreInfo = new TopCateInfo();
                                    moreInfo.title = "更多";
                                    moreInfo.drawableResId = R.drawable.icon_category_more;
                                    topShows.add(moreInfo);
                                    // The span count equals the item count, so every cell sits in
                                    // a single row.
                                    recyclerView_category.setLayoutManager(new GridLayoutManager(getContext(), topShows.size(), LinearLayoutManager.VERTICAL, false));
                                    cateAdapter.setNewData(topShows);
                                }


                                //各分类
                                if (other != null) {
                                    for (OtherCateInfo info : other) {
                                        FrameLayout frameLayout = new FrameLayout(getContext());
                                        // The generated id lets the fragment transaction target
                                        // this container.
                                        frameLayout.setId(View.generateViewId());

                                        int size = info.main_jx == null ? 0 : info.main_jx.size();
                                        // A category with null or empty main_jx gets no container
                                        // and no fragment.
                                        if (size > 0) {
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            layout_fragment.addView(frameLayout, params);
                                            // commitAllowingStateLoss lets the add go through even
                                            // if the fragment's state was already saved when the
                                            // response arrived.
                                            getFragmentManager().beginTransaction().add(frameLayout.getId(), OtherCateFragment.newInstance(info)).commitAllowingStateLoss();
                                        }
                                    }
                                }

                            }
                        });
                    }
                }
            }


            // On failure the tab is left without featured entries or categories, and teachData
            // keeps its previous value.
            @Override
            public void onFailure(Exception error) {

            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onComplete() {

            }

        });
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter == cateAdapter) {
            TopCateInfo cateInfo = cateAdapter.getItem(position);
            // isMoreType chooses between the all-categories screen and the detail screen for one
            // category, which receives the item as the "KouDaiTopCateInfo" extra.
            if (cateInfo.isMoreType()) {
                //跳转口袋全部分类
                startActivity(new Intent(getContext(), KouDaiCateAllActivity.class));
            } else {
                //跳转口袋对应分类 详情
                Intent it = new Intent(getAttachActivity(), KouDaiTopCateInfoActivity.class);
                it.putExtra("KouDaiTopCateInfo", cateInfo);
                startActivity(it);
            }
        }
    }


    private void startPlayGfMingXing(GFMingXing info) {

        // An entry without audio shows a toast and returns before the host's showLoading, so there
        // is nothing to clear.
        if (info.audioinfo == null || info.audioinfo.isEmpty()) {
            MyToastUtils.show("专辑内可播放音频为空");
            return;
        }

        getAttachActivity().showLoading();


        //添加到列表
        Map<String, String> params = new HashMap<>();
        params.put("work_id", info.work_id);

        // The first audio becomes the current one, and every audio is listed in audio_info.
        params.put("current_audio_id", info.audioinfo.get(0).audio_id);
        //audio_info
        JSONArray array = new JSONArray();
        for (GFAudioInfo audio : info.audioinfo) {
            JSONObject object = new JSONObject();
            try {
                object.put("audio_id", audio.audio_id);
                // Play URLs are URL-decoded before being sent; an audio whose JSON fails is left
                // out, and the rest are still sent.
                object.put("play_url", EncodeUtils.urlDecode(audio.play_url));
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
                // The response body is not checked; any response opens the player, here also with
                // NeedHideKoudaiInfo set.
                Intent intent = new Intent(getActivity(), PlayActivity.class);
                intent.putExtra("AddMusicToPlayList", true);
                intent.putExtra("PlayStyleYellow", true);
                intent.putExtra("NeedHideKoudaiInfo", true);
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
                // The loading shown on the host activity is cleared on the UI thread when the
                // request reports completion.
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
