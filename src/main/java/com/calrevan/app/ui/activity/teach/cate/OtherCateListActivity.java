/*
 * Lists one category's works in a two-column grid and loads them page by page. Each page first
 * obtains a signature through KouDaiSignatureGetHelper, then issues a blocking POST to the
 * work/list endpoint from inside that callback. UI changes are posted back with runOnUiThread. The
 * offset is the number of items already in the adapter, so every successful page appends to the
 * list. initData loads the first page, and the adapter's load-more callback requests each later
 * one.
 */
package com.calrevan.app.ui.activity.teach.cate;

import com.calrevan.app.MConfig;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.a1anwang.okble.common.OKBLEDataUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.KouDaiOtherCate;
import com.calrevan.app.bean.teach.koudai.KouDaiSearchData;
import com.calrevan.app.bean.teach.koudai.KouDaiSearchResponse;
import com.calrevan.app.bean.teach.koudai.KouDaiSignatureInfo;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.adapter.KouDaiWorkListAdapter;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.KouDaiSignatureGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public final class OtherCateListActivity extends MyActivity implements
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private KouDaiOtherCate kouDaiOtherCate;

    @Override
    protected void initView() {
        // The "KouDaiOtherCate" extra must be present; its cate_name becomes the title and its
        // cate_id holds comma-separated category ids.
        kouDaiOtherCate = (KouDaiOtherCate) getIntent().getSerializableExtra("KouDaiOtherCate");
        setTitle(kouDaiOtherCate.cate_name);
        setStatusBarTransparent(true);
        setTitleBarBgColor(getResources().getColor(R.color.color_koudai_yellow));
        setTitleBarDark();
        setLeftIcon(R.drawable.icon_back_new_dark);

        workAdapter = new KouDaiWorkListAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        workAdapter.bindToRecyclerView(recyclerView);
        workAdapter.setOnItemClickListener(this);
        // Registers this activity for load-more, so scrolling to the end of recyclerView calls
        // onLoadMoreRequested.
        workAdapter.setOnLoadMoreListener(this, recyclerView);
    }

    @Override
    protected void initData() {
        queryWorks();
    }

    @Override
    @OnClick({})
    public void onClick(View v) {
        if (MyUtils.isFastClick()) {
            return;
        }
        v.getId();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onLoadMoreRequested() {
        queryWorks();
    }

    /**
     * Page size, also used as the threshold for detecting the last page.
     */
    private int Limit = 20;
    KouDaiWorkListAdapter workAdapter;

    private void queryWorks() {
        new KouDaiSignatureGetHelper().setCallback(new KouDaiSignatureGetHelper.Callback() {
            @Override
            public void onGet(KouDaiSignatureInfo signatureInfo) {
                Map<String, String> kvMaps = new HashMap<>();
                kvMaps.put("app_id", signatureInfo.koudai_app_id);
                kvMaps.put("device_id", MyApp.getInstance().currentDevice.deviceid);
                // The numeric uid is formatted to 8 characters using '0' as the fill character.
                String uidString = OKBLEDataUtils.formatStringLenth(8, "" + MyApp.getInstance().accountInfo.uid, '0');
                kvMaps.put("app_uid", uidString);
                kvMaps.put("timestamp", signatureInfo.timestamp);
                kvMaps.put("nonce", MyUtils.getCLZ(MyApp.getInstance().accountInfo.uid));
                kvMaps.put("sign_type", signatureInfo.koudai_sign_type);
                kvMaps.put("signature", signatureInfo.signature);
                kvMaps.put("limit", "" + Limit);
                // The offset equals the items already shown; after two full pages it is 40, so the
                // next request starts there.
                kvMaps.put("offset", "" + workAdapter.getData().size());
                JSONArray cat_ids = new JSONArray();
                // A cate_id of "12,15" is sent as the JSON array ["12","15"].
                String[] split = kouDaiOtherCate.cate_id.split(",");
                for (String s : split) {
                    cat_ids.put(s);
                }
                kvMaps.put("cat_ids", cat_ids.toString());
                kvMaps.put("valid_only", "1");
                kvMaps.put("sort_mode", "3");
                // This is a blocking call; a null body leaves ok false, so the adapter reports a
                // load failure.
                String string = MyHttpUtil.doSyncPost(MConfig.KOUDAI_URL + "work/list", kvMaps);
                boolean ok = false;
                if (string != null) {
                    KouDaiSearchResponse response = null;
                    try {
                        response = GsonUtils.fromJson(string, new TypeToken<KouDaiSearchResponse>() {
                        }.getType());
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    // Only retcode 0 counts as success; a parse error, a null response or a
                    // non-zero code leaves ok false.
                    if (response != null && response.retcode == 0) {
                        ok = true;
                        KouDaiSearchData searchData = response.data;
                        ViseLog.e(searchData);
                        // Stops before posting any UI work once the activity is finishing.
                        if (isFinishing()) {
                            return;
                        }
                        // A successful reply with no works only completes the load, so a later
                        // scroll can ask again.
                        if (searchData == null || searchData.works == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    workAdapter.loadMoreComplete();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    workAdapter.addData(searchData.works);
                                    // A short page ends paging: 13 of 20 calls loadMoreEnd. A full
                                    // page of 20 keeps paging open, and the next reply, if empty,
                                    // has size 0 and ends it.
                                    if (searchData.works.size() < Limit) {
                                        workAdapter.loadMoreEnd(true);
                                    } else {
                                        workAdapter.loadMoreComplete();
                                    }
                                }
                            });
                        }
                    }
                }
                // showComplete runs for every outcome, including a null body or a non-zero
                // retcode, unless the activity is finishing. The failed callback does the same.
                if (isFinishing()) {
                    return;
                }
                // ok is reassigned above, so it is copied into a final local that the Runnable can
                // capture.
                final boolean loaded = ok;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!loaded) {
                            workAdapter.loadMoreFail();
                        }
                        showComplete();
                    }
                });
            }

            @Override
            public void failed() {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        workAdapter.loadMoreFail();
                        showComplete();
                    }
                });
            }
        }).get();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other_cate_list;
    }

    @Override
    public boolean needPlayFloating() {
        return true;
    }
}
