/*
 * Shows a category screen with a left-hand category list and a content list. initView gives the
 * category list a vertical layout and attaches the left adapter to it. initData takes the first
 * top-level category from state held on the application instance and posts a request for its
 * contents. That request also reads app, device and account values from the same application
 * instance, so all of them must be set before this screen loads its data.
 */
package com.zenlavex.rocket.ui.activity.teach;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.koudai.KouDaiCategory;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.ui.adapter.KouDaiCategoryLeftAdapter;
import com.zenlavex.rocket.utils.MD5Util;
import com.zenlavex.rocket.utils.MyUtils;
import com.zenlavex.rocket.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/*所有分类*/
public class KouDaiCategoryActivity extends AdapterHeightActivity {
    KouDaiCategoryLeftAdapter leftAdapter;
    @BindView(R.id.recyclerView_category)
    RecyclerView recyclerView_category;
    @BindView(R.id.recyclerView_content)
    RecyclerView recyclerView_content;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_koudai_category;
    }

    @Override
    protected void initView() {
        // The adapter attaches itself to the list only after the layout manager is set on the line
        // below.
        leftAdapter=new KouDaiCategoryLeftAdapter();
        recyclerView_category.setLayoutManager(new LinearLayoutManager(this));
        leftAdapter.bindToRecyclerView(recyclerView_category);


    }

    @Override
    protected void initData() {

        // Fails with an exception if kouDaiDataInfo or top is null, or if top is empty, since
        // get(0) needs at least one entry.
        KouDaiCategory kouDaiCategory=MyApp.getInstance().kouDaiDataInfo.top.get(0);
        loadCategoryContents(kouDaiCategory);
    }

    @OnClick({})
    @Override
    public void onClick(View v) {
        // Taps that isFastClick reports as too quick are dropped before dispatching on the view
        // id.
        if (MyUtils.isFastClick()){
            return;
        }
        switch (v.getId()) {

        }
    }

    /**
     * Builds the form for one category from identity values on the application instance, two clock
     * readings and the category id, then posts it.
     */
    private void loadCategoryContents(KouDaiCategory kouDaiCategory) {
        Map<String,String> param=new HashMap<>();
        String appid= MyApp.getInstance().kouDaiInfo.koudai_app_id;
        param.put("app_id",appid);
        param.put("device_id", MyApp.getInstance().currentDevice.device_pid);
        // Concatenating with an empty string turns the numeric uid into its decimal text.
        param.put("app_uid", ""+MyApp.getInstance().accountInfo.uid);
        // The timestamp is in whole seconds and the nonce is in milliseconds. For example,
        // 1700000000123 ms gives timestamp 1700000000 and nonce 1700000000123. The two clock reads
        // are separate, so they can be up to a few milliseconds apart.
        String timestamp=""+System.currentTimeMillis()/1000;
        param.put("timestamp",timestamp);
        param.put("nonce",""+System.currentTimeMillis());
        param.put("koudai_sign_type", MyApp.getInstance().kouDaiInfo.koudai_sign_type);
        String secret="YOUR_KOUDAI_APP_SECRET";
        MD5Util.md5(appid+secret+timestamp).toLowerCase();
        // cat_ids is sent as a JSON array holding only this category's id, so a numeric id 5
        // becomes the text [5].
        JSONArray jsonArray=new JSONArray();
        jsonArray.put(kouDaiCategory.cate_id);
        String cat_ids=jsonArray.toString();
        param.put("cat_ids",cat_ids);

        MyHttpUtil.doPost("http://open.idaddy.cn/api/v3/cat/list", param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {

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
}
