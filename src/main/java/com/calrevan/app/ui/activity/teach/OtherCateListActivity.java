/*
 * Lists the works of one KouDaiOtherCate in a two-column grid, loading them page by page from the
 * work/list endpoint. initData requests the first page, and each load-more request from the
 * adapter asks for the next; both go through queryWorks. Each call fetches a fresh signature,
 * posts a blocking request and appends any returned works on the main thread. It then tells the
 * adapter whether more pages remain or the load failed. The offset of each page is the number of
 * items already in the adapter.
 */
package com.calrevan.app.ui.activity.teach;

import com.calrevan.app.MConfig;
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
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.KouDaiOtherCate;
import com.calrevan.app.bean.teach.koudai.KouDaiSearchData;
import com.calrevan.app.bean.teach.koudai.KouDaiSearchResponse;
import com.calrevan.app.bean.teach.koudai.KouDaiSignatureInfo;
import com.calrevan.app.bean.teach.koudai.KouDaiWork;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.adapter.KouDaiWorkListAdapter;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.KouDaiSignatureGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public final class OtherCateListActivity extends MyActivity implements BaseQuickAdapter.OnItemClickListener ,BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.picture_tv_video)
    RecyclerView recyclerView;
    KouDaiWorkListAdapter workAdapter;
    /**
     * Category read from the launching intent in initView; its cate_name is the title and its
     * comma-separated cate_id feeds every request.
     */
    private KouDaiOtherCate kouDaiOtherCate;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch;
    }

    @Override
    protected void initView() {
        // The intent must carry this extra; a missing one fails on the next line.
        kouDaiOtherCate = (KouDaiOtherCate) getIntent().getSerializableExtra("KouDaiOtherCate");
        setTitle(kouDaiOtherCate.cate_name);
        setStatusBarTransparent(true);
        setTitleBarBgColor(getResources().getColor(R.color.color_anfu_color_mode_normal));
        setTitleBarDark();
        setLeftIcon(R.drawable.icon_anfu_color_mode_2_checked);
        workAdapter = new KouDaiWorkListAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        workAdapter.bindToRecyclerView(recyclerView);
        workAdapter.setOnItemClickListener(this);
        // Load-more is attached to this RecyclerView, and its callback, onLoadMoreRequested, calls
        // queryWorks again.
        workAdapter.setOnLoadMoreListener(this, recyclerView);


    }

    @Override
    protected void initData() {

        // First page: the adapter is still empty, so the offset sent is 0.
        queryWorks();
    }

    @OnClick({})
    @Override
    public void onClick(View view){
        if (MyUtils.isFastClick()){
            return;
        }
        switch (view.getId()) {

        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onLoadMoreRequested() {
        queryWorks();
    }

    /**
     * Page size, sent as limit and also used to detect the last page: a page with fewer than this
     * many works ends loading more.
     */
    private int Limit = 20;

    /**
     * Builds the signed work/list request from the current adapter size and feeds the result back
     * into the adapter's load-more state. A failed signature, a null response, a parse error or a
     * non-zero retcode all end in loadMoreFail. A successful response with no works list only
     * calls loadMoreComplete.
     */
    private void queryWorks() {

        new KouDaiSignatureGetHelper().setCallback(new KouDaiSignatureGetHelper.Callback() {
            @Override
            public void failed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        workAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onGet(KouDaiSignatureInfo signatureInfo) {
                Map<String, String> param = new HashMap<>();
                param.put("app_id", signatureInfo.koudai_app_id);
                param.put("device_id", MyApp.getInstance().currentDevice.deviceid);
                // The uid is sent formatted to eight characters with '0' as filler, and the same
                // uid feeds MyUtils.getCLZ for the nonce.
                param.put("app_uid", OKBLEDataUtils.formatStringLenth(8, "" + MyApp.getInstance().accountInfo.uid, '0'));
                param.put("timestamp", signatureInfo.timestamp);
                String clz = MyUtils.getCLZ(MyApp.getInstance().accountInfo.uid);
                param.put("nonce", clz);
                param.put("sign_type", signatureInfo.koudai_sign_type);
                param.put("signature", signatureInfo.signature);
                param.put("limit", Limit + "");
                // Offset equals the items already shown: after two full pages of 20 it is 40, so
                // the third request starts where the second ended.
                param.put("offset", workAdapter.getData().size() + "");
                JSONArray jsonArray = new JSONArray();
                // cate_id may hold several ids; "3,7" becomes the JSON array ["3","7"] in cat_ids.
                String[] catIds = kouDaiOtherCate.cate_id.split(",");
                for(String id:catIds){
                    jsonArray.put(id);
                }
                param.put("cat_ids", jsonArray.toString());
                param.put("valid_only", "1");
                param.put("sort_mode", "3");

                String response = MyHttpUtil.doSyncPost(MConfig.KOUDAI_URL + "work/list", param);
                if(response!=null){
                    Type type = new TypeToken<KouDaiSearchResponse>() {
                    }.getType();
                    KouDaiSearchResponse obj = null;
                    try {
                        obj = GsonUtils.fromJson(response, type);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if(obj!=null && obj.retcode==0){
                        final KouDaiSearchData searchData = obj.data;
                        ViseLog.e(searchData);
                        if(searchData!=null && searchData.works!=null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    workAdapter.addData((Collection<? extends KouDaiWork>) (Collection) searchData.works);
                                    // A short page marks the end: with Limit 20, a page of 12
                                    // calls loadMoreEnd(true), while a full page of 20 calls
                                    // loadMoreComplete so another page can be requested.
                                    if (searchData.works.size() < Limit) {
                                        workAdapter.loadMoreEnd(true);
                                    } else {
                                        workAdapter.loadMoreComplete();
                                    }
                                }
                            });

                        }else {
                            OtherCateListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    workAdapter.loadMoreComplete();
                                }
                            });

                        }

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                workAdapter.loadMoreFail();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            workAdapter.loadMoreFail();
                        }
                    });
                }

                // Posted after whichever branch ran, so the loading state is cleared on every path
                // that reaches onGet.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();

                    }
                });

            }
        }).get();

    }

}
