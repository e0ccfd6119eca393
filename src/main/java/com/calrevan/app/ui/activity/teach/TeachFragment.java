/*
 * A fragment that requests category data from the server, keeps it on the app instance, and builds
 * its screen from it: a row of top categories, up to two featured entries taken out of the
 * mingxing detail list, then a MingXingFragment and one OtherCateFragment per non-empty other
 * category, each placed in a FrameLayout appended to layout_fragment. Tapping a category either
 * opens KouDaiCategoryActivity for the added "more" entry, or gets a signature first, posts to the
 * KOUDAI_URL cat/list endpoint and opens the work list with the returned ids. Tapping a featured
 * entry posts its audios to the server playlist endpoint and then opens PlayActivity.
 * gfMingXingDetails and categoryList are written when the data response is applied inside
 * runOnUiThread and are read later by the click handlers.
 */
package com.calrevan.app.ui.activity.teach;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.a1anwang.okble.common.OKBLEDataUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseObjJson;
import com.calrevan.app.bean.BaseResponse;
import com.calrevan.app.bean.teach.koudai.GFWork;
import com.calrevan.app.bean.teach.koudai.KouDaiCategory;
import com.calrevan.app.bean.teach.koudai.KouDaiCategoryDetail;
import com.calrevan.app.bean.teach.koudai.KouDaiDataInfo;
import com.calrevan.app.bean.teach.koudai.KouDaiMingXingDetail;
import com.calrevan.app.bean.teach.koudai.KouDaiOtherCate;
import com.calrevan.app.bean.teach.koudai.KouDaiSignatureInfo;
import com.calrevan.app.common.MyFragment;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.activity.story.PlayActivity;
import com.calrevan.app.ui.adapter.KouDaiCategoryTopAdapter;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.KouDaiSignatureGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.image.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the item click listener of the category adapter, so onItemClick checks which
 * adapter sent the click.
 */
public class TeachFragment extends MyFragment<DeviceMainActivity> implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.layout_aspect_ratio)
    LinearLayout layout_fragment;

    @BindView(R.id.layout_bottom)
    LinearLayout layout_gf_0;

    @BindView(R.id.layout_change_pwd)
    LinearLayout layout_gf_1;

    @BindView(R.id.push_big_bigtext_defaultView) // 顶部的类别列表
            RecyclerView recyclerView_category;

    KouDaiCategoryTopAdapter categoryAdapter;
    /**
     * Holds at most six entries once the response trimming has run.
     */
    List<KouDaiCategory> categoryList;
    /**
     * Null until the data response is applied; the click handlers check both null and size before
     * reading it.
     */
    List<KouDaiMingXingDetail> gfMingXingDetails;

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        // Called after super so the transparent status bar setting is applied on top of the base
        // bar setup.
        setStatusBarTransparent(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mingxing;
    }

    @Override
    @OnClick({R.id.layout_music, R.id.layout_bottom, R.id.layout_change_pwd})
    public void onClick(View view){
        // Taps that come too quickly after a previous one are ignored, which keeps a double tap
        // from opening two screens or sending two playlist posts.
        if (MyUtils.isFastClick())
            return;
        switch (view.getId()){
            case R.id.layout_music: // 点击搜索
                Intent intent = new Intent(getContext(), KouDaiSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_bottom: // 两个伪灵犀套装中的第一个
                // Guards the tap that comes before the data arrives, when the list is still null
                // or empty.
                if (gfMingXingDetails != null && gfMingXingDetails.size() > 0)
                    startPlayGfMingXing(gfMingXingDetails.get(0));
                break;

            case R.id.layout_change_pwd: // 两个伪灵犀套装中的第二个
                // The second slot needs at least two featured entries.
                if (gfMingXingDetails != null && gfMingXingDetails.size() > 1)
                    startPlayGfMingXing(gfMingXingDetails.get(1));
                break;
        }
    }

    @Override
    protected void initView() {
        categoryAdapter = new KouDaiCategoryTopAdapter();
        // The layout manager is not set here; it is set when the data arrives, so its column count
        // can match the number of categories.
        categoryAdapter.bindToRecyclerView(recyclerView_category);
        categoryAdapter.setOnItemClickListener(this);

    }

    @Override
    protected void initData() {
        // Both requests start at once and may finish in any order; only the first builds the
        // screen, the second only writes the raw response text to a file.
        getKouDaiDataInfo();
        getKouDaiDataInfoNew();
    }


    // 更新两个伪灵犀
    final void updateGfDetail(List<KouDaiMingXingDetail> mingXingDetails) {
        if(mingXingDetails.size() == 1){ // 只有一个伪灵犀
            layout_gf_1.setVisibility(View.GONE);
            KouDaiMingXingDetail mingXingDetail = mingXingDetails.get(0);
            ImageView ivCover = (ImageView) layout_gf_0.getChildAt(0);
            TextView tvName = (TextView) layout_gf_0.getChildAt(1);
            ImageLoader.with(this)
                    .load(EncodeUtils.urlDecode(mingXingDetail.picture_url))
                    .into(ivCover);
            tvName.setText(mingXingDetail.title);
            ViseLog.e("灵犀头像："+EncodeUtils.urlDecode(mingXingDetail.picture_url));
        }else if(mingXingDetails.size() == 2){
            KouDaiMingXingDetail mingXingDetail = mingXingDetails.get(0);
            ImageView ivCover = (ImageView) layout_gf_0.getChildAt(0);
            TextView tvName = (TextView) layout_gf_0.getChildAt(1);
            ImageLoader.with(this)
                    .load(EncodeUtils.urlDecode(mingXingDetail.picture_url))
                    .into(ivCover);
            tvName.setText(mingXingDetail.title);

            mingXingDetail = mingXingDetails.get(1);
            ivCover = (ImageView) layout_gf_1.getChildAt(0);
            tvName = (TextView) layout_gf_1.getChildAt(1);
            ImageLoader.with(this)
                    .load(EncodeUtils.urlDecode(mingXingDetail.picture_url))
                    .into(ivCover);
            tvName.setText(mingXingDetail.title);
            ViseLog.e("灵犀头像："+EncodeUtils.urlDecode(mingXingDetails.get(0).picture_url));
        }
    }

    private void getKouDaiDataInfoNew(){
        MyHttpUtil.doGet(MConfig.SERVER_URL + "user-koudai/get-cate-info-new", null,
                new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(BaseResponse response, String originalResponse ) {
                        // Writes the unparsed response text to aaaaa.txt at the root of external
                        // storage.
                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/aaaaa.txt");
                        FileIOUtils.writeFileFromString(file, originalResponse);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onFailure(Exception e) {

                    }

                    @Override
                    public void noNetwork() {

                    }
                });
    }

    private void getKouDaiDataInfo(){
        MyHttpUtil.doGet(MConfig.SERVER_URL + "user-koudai/get-cate-info", null,
                new MyHttpUtil.MyHttpCallBack() {

                @Override
                public void onResponse(String response) {
                    // A TypeToken keeps the generic BaseObjJson<KouDaiDataInfo> type so Gson can
                    // fill the nested data field.
                    Type type = new TypeToken<BaseObjJson<KouDaiDataInfo>>(){}.getType();
                    BaseObjJson<KouDaiDataInfo> obj = GsonUtils.fromJson(response, type);
                    if(obj != null){
                        final KouDaiDataInfo kouDaiDataInfo = obj.data;
                        // Stored on the app instance before the null check, so a response with no
                        // data sets the shared value to null.
                        MyApp.getInstance().kouDaiDataInfo = kouDaiDataInfo;
                        if(kouDaiDataInfo != null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 提取伪灵犀套装显示到上方，并把它们从mingxing的detail中移除防止重复显示
                                    List<KouDaiMingXingDetail> mingXingDetails = kouDaiDataInfo.mingxing.detail;
                                    gfMingXingDetails = new ArrayList<>();
                                    for(KouDaiMingXingDetail detail : mingXingDetails){
                                        if(detail.iskoudai == 2){
                                            gfMingXingDetails.add(detail);
                                        }
                                    }
                                    if(gfMingXingDetails.size() > 0){
                                        // Removing the same objects from mingxing.detail keeps
                                        // them out of the MingXingFragment created below, which
                                        // receives this mingxing object.
                                        kouDaiDataInfo.mingxing.detail.removeAll(gfMingXingDetails);
                                        updateGfDetail(gfMingXingDetails);
                                    }

                                    if(kouDaiDataInfo.top != null){
                                        categoryList = new ArrayList<>(kouDaiDataInfo.top);
                                        // Trimming example: 8 categories become the first 5 plus a
                                        // "更多" entry, 6 in all; 7 also become 5 plus "更多"; 6 or
                                        // fewer are kept unchanged.
                                        if(categoryList.size() > 6){ // 类别过多时只保留前五个，最后一个为“更多”
                                            // subList returns a view backed by the copied
                                            // ArrayList, so adding the extra entry to it still
                                            // works.
                                            categoryList = categoryList.subList(0, 5);
                                            KouDaiCategory cmd = new KouDaiCategory();
                                            cmd.title = "更多";
                                            cmd.drawableResId = R.drawable.icon_battery_black_2;
                                            categoryList.add(cmd);
                                        }
                                        // The span count equals the item count, so all categories
                                        // share one row; Math.max keeps it at least 1 because
                                        // GridLayoutManager rejects a span count below 1.
                                        recyclerView_category.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, categoryList.size()), RecyclerView.VERTICAL, false));
                                        categoryAdapter.setNewData(categoryList);

                                        // 添加明星Fragment
                                        FrameLayout layout = new FrameLayout(getContext());
                                        // A generated unique id lets the fragment transaction
                                        // target this new container.
                                        layout.setId(View.generateViewId());
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        layout_fragment.addView(layout, layoutParams);
                                        // commitAllowingStateLoss lets the commit go through even
                                        // if the fragment state has already been saved by the time
                                        // the response arrives.
                                        getFragmentManager().beginTransaction()
                                                .add(layout.getId(), MingXingFragment.newInstance(kouDaiDataInfo.mingxing))
                                                .commitAllowingStateLoss();

                                        // 添加另外类型的故事等
                                        for(KouDaiOtherCate kouDaiOtherCate : kouDaiDataInfo.other){
                                            layout = new FrameLayout(getContext());
                                            layout.setId(View.generateViewId());
                                            int count = 0;
                                            if (kouDaiOtherCate.detail != null){
                                                count = kouDaiOtherCate.detail.size();
                                            }
                                            if(count > 0){
                                                layoutParams = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                                layout_fragment.addView(layout, layoutParams);
                                                getFragmentManager().beginTransaction()
                                                        .add(layout.getId(), OtherCateFragment.newInstance(kouDaiOtherCate))
                                                        .commitAllowingStateLoss();
                                            }
                                        }
                                    }

                                }
                            });

                        }
                    }
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void noNetwork() {

                }
            });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if(adapter == categoryAdapter){
            KouDaiCategory category = categoryAdapter.getItem(position);
            // The "more" entry opens the full category screen at index 0; any real category loads
            // its contents remotely.
            if(category.isMoreType()){
                Intent intent = new Intent(getContext(), KouDaiCategoryActivity.class);
                intent.putExtra("KouDaiCategoryIndex", 0);
                startActivity(intent);
            }else{
                loadCategoryContents(category);
            }
        }
    }

    private void loadCategoryContents(KouDaiCategory category){
        // The loading state shown here is dismissed on every path: after parsing in onGet and in
        // failed.
        getAttachActivity().showLoading();
        // 此请求要先获取签名，再请求口袋的网络接口，故使用回调的形式
        new KouDaiSignatureGetHelper().setCallback(new KouDaiSignatureGetHelper.Callback() {
            @Override
            public void onGet(KouDaiSignatureInfo info) {
                // The request body is built from the signature info together with the current
                // device id and account uid, so currentDevice and accountInfo must be set before a
                // category is tapped.
                Map<String, String> params = new HashMap<>();
                params.put("app_id", info.koudai_app_id);
                params.put("device_id", MyApp.getInstance().currentDevice.deviceid);
                // The uid is formatted to a fixed length of 8 characters using '0' as the fill
                // character.
                params.put("app_uid", OKBLEDataUtils.formatStringLenth(8, MyApp.getInstance().accountInfo.uid + "", '0'));
                params.put("timestamp", info.timestamp);
                String nonce = MyUtils.getCLZ(MyApp.getInstance().accountInfo.uid);
                params.put("nonce", nonce);
                params.put("sign_type", info.koudai_sign_type);
                params.put("signature", info.signature);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(category.cate_id);
                // cat_ids is sent as JSON array text holding just the tapped category id.
                String str = jsonArray.toString();
                params.put("cat_ids", str);
                params.put("valid_only", "1");
                params.put("sort_mode", "3");
                // This post is synchronous: its response string comes back to this callback, and
                // any screen change is then posted with runOnUiThread.
                String jsonStr = MyHttpUtil.doSyncPost(MConfig.KOUDAI_URL + "cat/list", params);
                ViseLog.e("口袋数据:"+jsonStr);
                int retcode = -1;
                if (jsonStr != null){ // 解析分类数据
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        retcode = jsonObject.optInt("retcode",-1);
                        // A missing retcode defaults to -1, so only an explicit 0 counts as
                        // success; on any other value nothing opens and only the loading state is
                        // dismissed.
                        if (retcode == 0){
                            JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                            JSONArray jsonArray1 = jsonObject1 == null ? null : jsonObject1.optJSONArray("cats");
                            if (jsonArray1 != null){
                                int size = jsonArray1.length();
                                final List<KouDaiCategoryDetail> details = new ArrayList<>();
                                // Category ids are kept as strings in the order the server
                                // returned them; this array and the tapped category title are what
                                // the next screen receives.
                                final  String[] cateidArray = new String[size];
                                JSONObject jsonObject2 = null ;
                                for(int i = 0; i < size; i++){
                                    jsonObject2 = jsonArray1.optJSONObject(i);
                                    int id = 0;
                                    // optInt returns 0 for a missing field, so absent numbers
                                    // become 0 in the detail.
                                    id =  jsonObject2.optInt("id");
                                    String name = jsonObject2.optString("name");
                                    String icon = jsonObject2.optString("icon");
                                    String age_scope = jsonObject2.optString("age_scope");
                                    int works_num = 0;
                                    works_num = jsonObject2.optInt("works_num");
                                    int audios_num = 0;
                                    audios_num = jsonObject2.optInt("audios_num");
                                    int parent = 0;
                                    parent =  jsonObject2.optInt("parent");
                                    KouDaiCategoryDetail detail = new KouDaiCategoryDetail(); // 添加数据
                                    detail.id = id;
                                    detail.name = name;
                                    detail.icon = icon;
                                    detail.age_scope = age_scope;
                                    detail.works_num = works_num;
                                    detail.audios_num = audios_num;
                                    detail.parent = parent;
                                    details.add(detail);
                                    cateidArray[i] = id + "";
                                }
                                // The work list opens whenever a cats array is present, even an
                                // empty one, which passes an empty id array.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(getAttachActivity(),KouDaiWorkListFromCateActivity.class);
                                        intent.putExtra("KouDaiCateName", category.title);
                                        intent.putExtra("KouDaiCateIdArray", cateidArray);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    }catch (JSONException e) {

                    }
                }
                // Runs after every outcome of parsing, so the loading state set in
                // loadCategoryContents is always cleared.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });
            }

            @Override
            public void failed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });
            }
        }).get();
    }

    // 把套装内的音频加入播放列表，再打开播放页
    private void startPlayGfMingXing(KouDaiMingXingDetail mingXingDetail){
        // An entry without audios shows a toast and sends no request, so the loading state is
        // never shown.
        if(mingXingDetail.cbsgf == null || mingXingDetail.cbsgf.isEmpty()){
            MyToastUtils.show("专辑内可播放音频为空");
            return;
        }
        ViseLog.e(mingXingDetail);
        getAttachActivity().showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("work_id", mingXingDetail.work_id);
        // The first audio in the list is sent as the one to play first.
        params.put("current_audio_id", mingXingDetail.cbsgf.get(0).audio_id);
        JSONArray jsonArray = new JSONArray();
        for(GFWork gfWork : mingXingDetail.cbsgf){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("audio_id", gfWork.audio_id);
                // Play URLs are URL-decoded before sending; a JSONException on one audio skips
                // only that entry and the others are still sent.
                jsonObject.put("play_url", EncodeUtils.urlDecode(gfWork.play_url));
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("audio_info", jsonArray.toString());
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-koudai/add-audio-to-playlist", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // The playlist post only needs to succeed; the response body is not read before
                // PlayActivity opens with these three flags.
                Intent intent =new Intent(getActivity(), PlayActivity.class);
                intent.putExtra("AddMusicToPlayList", true);
                intent.putExtra("PlayStyleYellow", true);
                intent.putExtra("NeedHideKoudaiInfo", true);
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
