/*
 * Shows one category's albums as up to six cards built from an OtherCateInfo passed in the
 * arguments, and routes taps either to a detail screen or straight to playback. initData depends
 * on the linearLayouts array built in initView. Tapping a card whose album holds exactly one work
 * fetches that work's details and posts its audios to the server playlist before opening
 * PlayActivity. Albums with several works open KouDaiJXInfoActivity instead, and the "more" view
 * passes the whole category to KouDaiJXMoreActivity.
 */
package com.calrevan.app.ui.activity.teach.cate;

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
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.KouDaiWork;
import com.calrevan.app.bean.teach.koudai.KouDaiWorkAudio;
import com.calrevan.app.bean.teach.news.OtherCateInfo;
import com.calrevan.app.bean.teach.news.koudai.KouDaiJXInfo;
import com.calrevan.app.common.MyFragment;
import com.calrevan.app.ui.activity.PlayActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.activity.teach.KouDaiJXInfoActivity;
import com.calrevan.app.ui.activity.teach.KouDaiJXMoreActivity;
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

public class OtherCateFragment extends MyFragment<DeviceMainActivity> {

    /**
     * Set from the arguments in initData and cleared in onDestroy; onClick reads it and its
     * main_jx list without a null check.
     */
    private OtherCateInfo otherCateInfo;

    /**
     * Stores the category under "KouDaiOtherCate", the key initData reads back and the "more"
     * intent reuses, so the bean must be Serializable.
     */
    public static OtherCateFragment newInstance(OtherCateInfo cateInfo) {
        OtherCateFragment fragment = new OtherCateFragment();
        Bundle args = new Bundle();
        args.putSerializable("KouDaiOtherCate", cateInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.tv_title)
    TextView tv_title;

    /**
     * Slot i shows main_jx entry i, which is what lets onClick map layout_i to a fixed index.
     */
    LinearLayout[] linearLayouts;

    @BindView(R.id.layout_0)
    LinearLayout layout_0;
    @BindView(R.id.layout_1)
    LinearLayout layout_1;
    @BindView(R.id.layout_2)
    LinearLayout layout_2;
    @BindView(R.id.layout_3)
    LinearLayout layout_3;
    @BindView(R.id.layout_4)
    LinearLayout layout_4;
    @BindView(R.id.layout_5)
    LinearLayout layout_5;

    @BindView(R.id.layout_bottom)
    LinearLayout layout_bottom;

    @Override
    public void onDestroy() {
        super.onDestroy();
        ViseLog.e("OtherCateFragment onDestroy");
        otherCateInfo = null;
    }

    @Override
    protected void initView() {
        // Every slot starts INVISIBLE rather than GONE, so the grid keeps its shape and only slots
        // with data are revealed later.
        linearLayouts = new LinearLayout[]{layout_0, layout_1, layout_2, layout_3, layout_4, layout_5};
        for (LinearLayout layout : linearLayouts) {
            layout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {
        if (getArguments() == null) {
            return;
        }
        otherCateInfo = (OtherCateInfo) getArguments().getSerializable("KouDaiOtherCate");
        if (otherCateInfo == null) {
            return;
        }
        tv_title.setText(otherCateInfo.title);
        if (otherCateInfo.main_jx == null) {
            return;
        }
        // Example: 8 entries show the bottom bar and fill slots 0 to 5; 2 entries hide the bar and
        // leave slots 2 to 5 invisible.
        int size = otherCateInfo.main_jx.size();
        if (size > 3) {
            layout_bottom.setVisibility(View.VISIBLE);
            if (size > 6) {
                // Only the first six are shown; the field keeps every entry for the "more" intent.
                size = 6;
            }
        } else {
            layout_bottom.setVisibility(View.GONE);
        }
        for (int i = 0; i < size; i++) {
            LinearLayout linearLayout = linearLayouts[i];
            linearLayout.setVisibility(View.VISIBLE);
            // Each slot must have a FrameLayout with the image at child 0, the title TextView at
            // child 1 and the intro at child 2; any other layout makes these casts throw
            // ClassCastException.
            FrameLayout frameLayout = (FrameLayout) linearLayout.getChildAt(0);
            ImageView imageView = (ImageView) frameLayout.getChildAt(0);
            // The picture URL is URL-decoded before being handed to the image loader.
            ImageLoader.with(this).load(EncodeUtils.urlDecode(otherCateInfo.main_jx.get(i).jx_big_picture_url)).into(imageView);
            TextView child1 = (TextView) linearLayout.getChildAt(1);
            child1.setText(otherCateInfo.main_jx.get(i).jx_all_title);
            TextView child2 = (TextView) linearLayout.getChildAt(2);
            child2.setText(otherCateInfo.main_jx.get(i).jx_intro);
        }
    }

    @Override
    @OnClick({R.id.layout_0, R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5, R.id.layout_more})
    public void onClick(View v) {
        // Each card reads a fixed index; invisible slots do not receive touches, so a tap only
        // reaches a slot that initData filled.
        switch (v.getId()) {
            case R.id.layout_0:
                clickItemAction(otherCateInfo.main_jx.get(0));
                break;
            case R.id.layout_1:
                clickItemAction(otherCateInfo.main_jx.get(1));
                break;
            case R.id.layout_2:
                clickItemAction(otherCateInfo.main_jx.get(2));
                break;
            case R.id.layout_3:
                clickItemAction(otherCateInfo.main_jx.get(3));
                break;
            case R.id.layout_4:
                clickItemAction(otherCateInfo.main_jx.get(4));
                break;
            case R.id.layout_5:
                clickItemAction(otherCateInfo.main_jx.get(5));
                break;
            case R.id.layout_more:
                Intent intent = new Intent(getContext(), KouDaiJXMoreActivity.class);
                intent.putExtra("KouDaiOtherCate", otherCateInfo);
                startActivity(intent);
                break;
        }
    }

    /**
     * Branches on the album's work count: none shows a toast, one goes to direct playback, and
     * more than one opens the album screen.
     */
    private void clickItemAction(KouDaiJXInfo info) {
        if (info.jx_detail == null || info.jx_detail.isEmpty()) {
            MyToastUtils.show("专辑内可播放音频为空");
            return;
        }
        if (info.jx_detail.size() == 1) {
            KouDaiWork kouDaiWork = info.jx_detail.get(0);
            // Shows a loading indicator; the callback hides it on the UI thread even when no
            // detail comes back.
            getAttachActivity().showLoading();
            List<String> workIds = new ArrayList<>();
            workIds.add(kouDaiWork.id);
            new KouDaiWorkDetailGetHelper().setWorkIds(workIds).setCallback(new KouDaiWorkDetailGetHelper.Callback() {
                @Override
                public void onGet(Map<String, KouDaiWork> map, List<KouDaiWork> kouDaiWorks) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getAttachActivity().showComplete();
                            if (kouDaiWorks == null || kouDaiWorks.isEmpty()) {
                                return;
                            }
                            // Only the first returned work is played; startPlayAction shows its
                            // own loading indicator again.
                            startPlayAction(kouDaiWorks.get(0));
                        }
                    });
                }
            }).get();
        } else {
            Intent intent = new Intent(getAttachActivity(), KouDaiJXInfoActivity.class);
            intent.putExtra("KouDaiJXInfo", info);
            startActivity(intent);
        }
    }

    /**
     * Queues every audio of the work on the current device's playlist, marking the first audio as
     * the current one. For two audios, audio_info becomes
     * [{"audio_id":a1,"play_url":u1},{"audio_id":a2,"play_url":u2}].
     */
    private void startPlayAction(KouDaiWork work) {
        if (work.audios == null || work.audios.isEmpty()) {
            MyToastUtils.show("专辑内可播放音频为空");
            return;
        }
        getAttachActivity().showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("work_id", work.id);
        params.put("current_audio_id", work.audios.get(0).id);
        JSONArray audio_info = new JSONArray();
        for (KouDaiWorkAudio audio : work.audios) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("audio_id", audio.id);
                jsonObject.put("play_url", audio.play_url);
                audio_info.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("audio_info", audio_info.toString());
        // Requires MyApp's currentDevice to be set, or this line throws.
        params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-koudai/add-audio-to-playlist", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // The isDestroyed guard keeps the response from opening a screen on a fragment
                // that has already been torn down.
                if (isDestroyed) {
                    return;
                }
                Intent intent = new Intent(getActivity(), PlayActivity.class);
                intent.putExtra("AddMusicToPlayList", true);
                intent.putExtra("PlayStyleYellow", true);
                startActivity(intent);
            }

            @Override
            public void onFailure(Exception e) {
                if (isDestroyed) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToastUtils.show("添加到播放列表失败");
                    }
                });

            }

            @Override
            public void onComplete() {
                // Hides the loading indicator shown at the start of startPlayAction.
                if (isDestroyed) {
                    return;
                }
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

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_other_cate;
    }

}
