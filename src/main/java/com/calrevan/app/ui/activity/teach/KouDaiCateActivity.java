/*
 * Shows a two-pane category browser: the left list holds the top-level categories from MyApp's
 * kouDaiDataInfo.top, and the right flexbox grid holds the detail entries of the selected one.
 * Selecting a left row goes through loadOrUpdateCategoryContentsUI, which shows a cached list from
 * categoryDetailMap or calls loadCategoryContents. That method gets a signature from
 * KouDaiSignatureGetHelper and posts a synchronous cat/list request with it. It then parses the
 * cats array and hops to the UI thread to cache the list and show it if the row is still selected.
 * Tapping a grid entry opens KouDaiWorkListFromCateActivity for that single entry.
 */
package com.calrevan.app.ui.activity.teach;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.a1anwang.okble.common.OKBLEDataUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.KouDaiCategory;
import com.calrevan.app.bean.teach.koudai.KouDaiCategoryDetail;
import com.calrevan.app.bean.teach.koudai.KouDaiSignatureInfo;
import com.calrevan.app.common.BaseAppActivity;
import com.calrevan.app.ui.adapter.KouDaiCategoryDetailAdapter;
import com.calrevan.app.ui.adapter.KouDaiCategoryLeftAdapter;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.KouDaiSignatureGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KouDaiCateActivity extends BaseAppActivity implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.push_big_bigtext_defaultView) RecyclerView recyclerView_category;
    @BindView(R.id.push_big_bigview_defaultView) RecyclerView recyclerView_content;
    KouDaiCategoryLeftAdapter leftAdapter;
    KouDaiCategoryDetailAdapter detailAdapter;

    /**
     * Maps a top-level cate_id to its parsed detail list. An entry is added only after a response
     * with retcode 0 and a cats array, and this class never removes one, so once a category has
     * loaded, later selections of it are served from here without a request.
     */
    Map<String, List<KouDaiCategoryDetail>> categoryDetailMap = new HashMap<>();//所有二级目录缓存

    /**
     * Set only from the launching intent; the selection that later code checks is the one kept in
     * leftAdapter.
     */
    private int selectedKouDaiCategoryIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_koudai_category;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent(true);
        setTitleBarBgColor(getResources().getColor(R.color.color_anfu_color_mode_normal));
        setTitleBarDark();
        setLeftIcon(R.drawable.icon_anfu_color_mode_3_checked);

        leftAdapter = new KouDaiCategoryLeftAdapter();
        recyclerView_category.setLayoutManager(new LinearLayoutManager(this));
        leftAdapter.bindToRecyclerView(recyclerView_category);
        // Reads the top-level categories from the app singleton, so kouDaiDataInfo must already be
        // set when this activity builds its views.
        leftAdapter.setNewData(MyApp.getInstance().kouDaiDataInfo.top);
        leftAdapter.setOnItemClickListener(this);

        detailAdapter = new KouDaiCategoryDetailAdapter();
        detailAdapter.bindToRecyclerView(recyclerView_content);
        detailAdapter.setOnItemClickListener(this);

        // Lays the detail cells out left to right and wraps them onto new lines, puts spare space
        // between cells, and stretches the cells in a line to equal height.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.SPACE_BETWEEN);
        layoutManager.setAlignItems(AlignItems.STRETCH);
        recyclerView_content.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData() {
        // Without the extra, the first row, index 0, is selected and loaded.
        selectedKouDaiCategoryIndex = getIntent().getIntExtra("KouDaiCategoryIndex", 0);
        leftAdapter.setSelectedIndex(selectedKouDaiCategoryIndex);
        loadOrUpdateCategoryContentsUI(selectedKouDaiCategoryIndex);
    }

    @OnClick({})
    @Override
    public void onClick(View view) {
        // Drops the click when MyUtils.isFastClick reports that it followed the previous one too
        // closely.
        if (MyUtils.isFastClick()) return;

        switch (view.getId()) {
        }
    }

    /**
     * Chooses between cache and network by the category's cate_id. A category whose earlier load
     * failed or returned no cats has no entry, so selecting it again sends a new request.
     */
    private void loadOrUpdateCategoryContentsUI(int position){
        KouDaiCategory category = leftAdapter.getItem(position);
        if (categoryDetailMap.containsKey(category.cate_id)){
            detailAdapter.setNewData(categoryDetailMap.get(category.cate_id));
        }else {
            loadCategoryContents(position);
        }
    }

    //加载所有二级目录
    private void loadAllCategorys(){
        Map<String, String> param = new HashMap<>();
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-koudai/get-second-cate-info", param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    //点击目录左边侧,根据目标索引，获取二级目录内容,
    private void loadCategoryContents(int position){
        KouDaiCategory category = leftAdapter.getItem(position);
        // The request is built only after the helper hands over signature data through onGet. The
        // callback is registered before the chained get() call, and if the helper reports failed()
        // nothing is loaded or shown.
        new KouDaiSignatureGetHelper().setCallback(new KouDaiSignatureGetHelper.Callback() {
            @Override
            public void onGet(KouDaiSignatureInfo signatureInfo) {
                Map<String, String> param = new HashMap<>();
                param.put("app_id", signatureInfo.koudai_app_id); //int，必填
                param.put("device_id", MyApp.getInstance().currentDevice.deviceid);  //string，序列号
                // The numeric uid is made a string and passed to formatStringLenth with width 8
                // and fill character '0'.
                param.put("app_uid", OKBLEDataUtils.formatStringLenth(8, "" + MyApp.getInstance().accountInfo.uid, '0'));  //string，固定为8位用户id
                param.put("timestamp", signatureInfo.timestamp);  //int，此次请求的时间戳
                String clz = MyUtils.getCLZ(MyApp.getInstance().accountInfo.uid);
                param.put("nonce", clz);//string，nonce字符串，固定为uid血缘校验码
                param.put("sign_type", signatureInfo.koudai_sign_type);  //string，签名方式
                param.put("signature", signatureInfo.signature);  //sign_type方式签名后的字符串

                JSONArray jsonArray = new JSONArray();
                // cat_ids is the JSON array text of this one category, so a cate_id of "12" is
                // sent as ["12"].
                jsonArray.put(category.cate_id);
                String cat_ids = jsonArray.toString();
                param.put("cat_ids", cat_ids);  //只取这些目录下的资源
                param.put("valid_only", "1"); //是否只取有效（已发布）的资源
                param.put("sort_mode", "3");
                // The post runs synchronously inside the callback. A null result skips parsing, so
                // nothing is cached and the next selection retries.
                String response = MyHttpUtil.doSyncPost(MConfig.KOUDAI_URL + "cat/list", param);
                ViseLog.e("口袋数据:" + response);
                if (response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing retcode reads as -1, so only an explicit 0 lets parsing go on.
                        int retcode = jsonObject.optInt("retcode", -1);
                        if (retcode != 0){
                            return;
                        }
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray array1 = data == null ? null : data.optJSONArray("cats");
                        if (array1 != null){
                            int len = array1.length();
                            List<KouDaiCategoryDetail> details = new ArrayList<>();
                            for (int i = 0; i < len; i++) {
                                JSONObject item = array1.optJSONObject(i);
                                // Absent fields fall back to the org.json defaults: 0 for the ints
                                // and an empty string for the strings.
                                int id = item.optInt("id");
                                String name = item.optString("name");
                                String icon = item.optString("icon");
                                String age_scope = item.optString("age_scope");
                                int works_num = item.optInt("works_num");
                                int audios_num = item.optInt("audios_num");
                                int parent = item.optInt("parent");
                                KouDaiCategoryDetail categoryDetail = new KouDaiCategoryDetail();
                                categoryDetail.id = id;
                                categoryDetail.name = name;
                                categoryDetail.icon = icon;
                                categoryDetail.age_scope = age_scope;
                                categoryDetail.works_num = works_num;
                                categoryDetail.audios_num = audios_num;
                                categoryDetail.parent = parent;
                                details.add(categoryDetail);
                            }
                            // Caching and display both run on the UI thread, so the plain HashMap
                            // is written on the same thread where the click handler reads it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    categoryDetailMap.put(category.cate_id, details);
                                    // The user may pick another row while the request runs. If row
                                    // 2 is tapped and then row 3 before row 2's reply arrives, row
                                    // 2's list is cached but the grid keeps row 3's.
                                    if (position == leftAdapter.getSelectedIndex()){
                                        detailAdapter.setNewData(details);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // On a parse error nothing is cached, so selecting the category again
                        // repeats the request.
                        ViseLog.e("口袋数据解析失败:" + e);
                    }
                }
            }

            @Override
            public void failed() {

            }
        }).get();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The two adapters are told apart by identity, because both report clicks to this one
        // listener.
        if (adapter == leftAdapter){//二级目录
            leftAdapter.setSelectedIndex(position);
            loadOrUpdateCategoryContentsUI(position);
        }else if (adapter == detailAdapter){//三级目录，可能为空
            //去目录内容
            KouDaiCategoryDetail categoryDetail = detailAdapter.getItem(position);
            Intent intent = new Intent(this, KouDaiWorkListFromCateActivity.class);
            intent.putExtra("KouDaiCateName", categoryDetail.name);
            // The detail's int id is passed as a one-element string array, so id 57 becomes
            // {"57"}.
            String[] cateIds = new String[]{""+categoryDetail.id};
            intent.putExtra("KouDaiCateIdArray", cateIds);
            startActivity(intent);
        }
    }
}
