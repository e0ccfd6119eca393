/*
 * Builds a teaching screen from server data. initData either fetches an access token first, when
 * the app has none, and then the category data, or fetches the category data directly. The
 * category response fills up to two preview slots, a one-row grid of top categories, and a column
 * of child fragments, one per section. Results are also written into shared MyApp fields that
 * other screens can read. noNetwork, onFailure and onComplete are empty in both requests, so a
 * request that does not succeed leaves the screen as laid out.
 */
package com.zenlavex.rocket.ui.activity.device;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BaseObjJson;
import com.zenlavex.rocket.bean.koudai.KouDaiCategory;
import com.zenlavex.rocket.bean.koudai.KouDaiDataInfo;
import com.zenlavex.rocket.bean.koudai.KouDaiInfo;
import com.zenlavex.rocket.bean.koudai.KouDaiMingXingDetail;
import com.zenlavex.rocket.bean.koudai.KouDaiOtherCate;
import com.zenlavex.rocket.common.MyFragment;
import com.zenlavex.rocket.ui.activity.teach.KouDaiCategoryActivity;
import com.zenlavex.rocket.ui.activity.teach.MingXingFragment;
import com.zenlavex.rocket.ui.activity.teach.OtherCateFragment;
import com.zenlavex.rocket.ui.adapter.KouDaiCategoryAdapter;
import com.zenlavex.rocket.utils.MyCacheDiskUtils;
import com.zenlavex.rocket.utils.MyUtils;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeachFragment extends MyFragment<DeviceMainActivity> implements BaseQuickAdapter.OnItemClickListener {
    @BindView(R.id.recyclerView_category)
    RecyclerView recyclerView_category;
    @BindView(R.id.layout_fragment)
    LinearLayout layout_fragment;
    @BindView(R.id.layout_gf_0)
    LinearLayout layout_gf_0;
    @BindView(R.id.layout_gf_1)
    LinearLayout layout_gf_1;

    /**
     * Created in initView; the category response calls setNewData on it, so it must exist before
     * that response is handled.
     */
    KouDaiCategoryAdapter categoryAdapter;

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        setStatusBarTransparent(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teach;
    }

    @OnClick(R.id.layout_search)
    @Override
    public void onClick(View view) {
        // Taps that MyUtils.isFastClick reports as too close together are dropped before the
        // switch.
        if (MyUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.layout_search:
                break;
        }
    }

    @Override
    protected void initView() {
        categoryAdapter = new KouDaiCategoryAdapter();
        // Item taps on the grid are routed to onItemClick below.
        categoryAdapter.bindToRecyclerView(recyclerView_category);
        categoryAdapter.setOnItemClickListener(this);

    }

    @Override
    protected void initData() {
        // Both branches end in getKouDaiDataInfo, because refreshToken calls it after storing a
        // new token.
        if (MyApp.getInstance().getKouDaiToken() == null) {
            refreshToken();
        } else {
            getKouDaiDataInfo();
        }
    }

    /**
     * Fills the preview slots from a list of one or two items; any other size changes nothing.
     * Each slot layout must hold an ImageView at child 0 and a TextView at child 1, or the casts
     * fail. Picture URLs are URL-decoded before loading.
     */
    private void updateKouDaiGfDetail(List<KouDaiMingXingDetail> gfMingXingDetails) {
        // With a single item, the second slot is hidden and only the first is filled.
        if (gfMingXingDetails.size() == 1) {
            layout_gf_1.setVisibility(View.GONE);

            KouDaiMingXingDetail detail_0 = gfMingXingDetails.get(0);
            ImageView imageView_0 = (ImageView) layout_gf_0.getChildAt(0);
            TextView textView_0 = (TextView) layout_gf_0.getChildAt(1);
            ImageLoader.with(this).load(EncodeUtils.urlDecode(detail_0.picture_url)).into(imageView_0);
            textView_0.setText(detail_0.title);
        } else if (gfMingXingDetails.size() == 2) {
            KouDaiMingXingDetail detail_0 = gfMingXingDetails.get(0);
            ImageView imageView_0 = (ImageView) layout_gf_0.getChildAt(0);
            TextView textView_0 = (TextView) layout_gf_0.getChildAt(1);
            ImageLoader.with(this).load(EncodeUtils.urlDecode(detail_0.picture_url)).into(imageView_0);
            textView_0.setText(detail_0.title);

            KouDaiMingXingDetail detail_1 = gfMingXingDetails.get(1);
            ImageView imageView_1 = (ImageView) layout_gf_1.getChildAt(0);
            TextView textView_1 = (TextView) layout_gf_1.getChildAt(1);
            ImageLoader.with(this).load(EncodeUtils.urlDecode(detail_1.picture_url)).into(imageView_1);
            textView_1.setText(detail_1.title);
        }
    }

    /**
     * Posts the current device's device_pid. From the response's data object it builds a
     * KouDaiInfo out of koudai_app_id, koudai_sign_type and the nested token's device_token and
     * expires_at. The result is stored on MyApp and in the disk cache, and then the category data
     * is loaded.
     */
    private void refreshToken() {
        Map<String, String> param = new HashMap<>();
        // Requires MyApp.currentDevice to be set, or this throws before any request is sent.
        param.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-koudai/get-appid-token", param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    // optJSONObject yields null when data is absent or not an object. In that case
                    // nothing is stored and no category request follows. A response that is not
                    // JSON at all ends in the ignored JSONException.
                    jsonObject = new JSONObject(response).optJSONObject("data");
                    if (jsonObject != null) {
                        String koudai_app_id = jsonObject.optString("koudai_app_id");
                        String koudai_sign_type = jsonObject.optString("koudai_sign_type");
                        JSONObject tokenObj = jsonObject.optJSONObject("token");
                        String device_token = tokenObj.optString("device_token");
                        long expires_at = tokenObj.optLong("expires_at");


                        KouDaiInfo kouDaiInfo = new KouDaiInfo();
                        kouDaiInfo.koudai_app_id = koudai_app_id;
                        kouDaiInfo.koudai_sign_type = koudai_sign_type;
                        kouDaiInfo.device_token = device_token;
                        kouDaiInfo.expires_at = expires_at;
                        MyApp.getInstance().kouDaiInfo = kouDaiInfo;

                        MyCacheDiskUtils.getInstance().cacheKouDaiInfo(kouDaiInfo);

                        // Called only after the new token is stored, so the category request
                        // follows the token update.
                        getKouDaiDataInfo();
                    }
                } catch (JSONException ignored) {
                }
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

    /**
     * Sends a GET to get-cate-info with no parameters and parses the response into
     * BaseObjJson<KouDaiDataInfo>. The payload is published on MyApp, and the view is built from
     * it inside a runnable passed to runOnUiThread.
     */
    private void getKouDaiDataInfo() {
        MyHttpUtil.doGet(MConfig.SERVER_URL + "user-koudai/get-cate-info", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // The anonymous subclass keeps the full generic type, which a plain class literal
                // would lose to erasure.
                Type type = new TypeToken<BaseObjJson<KouDaiDataInfo>>() {
                }.getType();
                BaseObjJson<KouDaiDataInfo> obj = GsonUtils.fromJson(response, type);
                if (obj != null) {
                    final KouDaiDataInfo kouDaiDataInfo = obj.data;
                    // Assigned before the null check, so a response with no data sets the shared
                    // field to null.
                    MyApp.getInstance().kouDaiDataInfo = kouDaiDataInfo;
                    if (kouDaiDataInfo != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<KouDaiMingXingDetail> mingXingDetails = kouDaiDataInfo.mingxing.detail;
                                List<KouDaiMingXingDetail> gfMingXingDetails = new ArrayList<>();
                                // Keeps the first items whose iskoudai equals 2 and stops at two.
                                // For example, iskoudai values 1,2,2,2 select the second and third
                                // items. mingxing and its detail list must be non-null.
                                for (KouDaiMingXingDetail detail : mingXingDetails) {
                                    if (detail.iskoudai != 2) {
                                        continue;
                                    }
                                    gfMingXingDetails.add(detail);
                                    if (gfMingXingDetails.size() == 2) {
                                        break;
                                    }
                                }
                                // With no matching items, both slots keep their layout defaults.
                                if (gfMingXingDetails.size() > 0) {
                                    updateKouDaiGfDetail(gfMingXingDetails);
                                }

                                List<KouDaiCategory> categoryList = kouDaiDataInfo.top;
                                if (categoryList != null) {
                                    // Lists longer than six become the first five entries plus a
                                    // "more" cell. For example, 9 categories become 6 cells, and
                                    // exactly 6 are kept as they are. The copy keeps the add from
                                    // writing into kouDaiDataInfo.top through the subList view.
                                    if (categoryList.size() > 6) {
                                        categoryList = new ArrayList<>(categoryList.subList(0, 5));
                                        KouDaiCategory kouDaiCategory = new KouDaiCategory();
                                        kouDaiCategory.title = "更多";
                                        kouDaiCategory.drawableResId = R.drawable.icon_category_more;
                                        categoryList.add(kouDaiCategory);
                                    }
                                    // The span count equals the item count, so every cell sits in
                                    // one row. Math.max keeps it at least 1 for an empty list,
                                    // since GridLayoutManager rejects smaller span counts.
                                    recyclerView_category.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, categoryList.size()), GridLayoutManager.VERTICAL, false));
                                    categoryAdapter.setNewData(categoryList);

                                    // Each child fragment needs its own container with a unique id
                                    // inside layout_fragment. generateViewId supplies that id
                                    // before the transaction refers to it.
                                    FrameLayout frameLayout = new FrameLayout(getContext());
                                    frameLayout.setId(View.generateViewId());
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    layout_fragment.addView(frameLayout, layoutParams);
                                    getFragmentManager().beginTransaction().add(frameLayout.getId(), MingXingFragment.newInstance(kouDaiDataInfo.mingxing)).commit();

                                    // kouDaiDataInfo.other must be non-null. Sections whose detail
                                    // is null or empty get no container and no fragment.
                                    for (KouDaiOtherCate otherCate : kouDaiDataInfo.other) {
                                        FrameLayout frameLayout2 = new FrameLayout(getContext());
                                        frameLayout2.setId(View.generateViewId());
                                        int size = otherCate.detail == null ? 0 : otherCate.detail.size();
                                        if (size > 0) {
                                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            layout_fragment.addView(frameLayout2, layoutParams2);
                                            getFragmentManager().beginTransaction().add(frameLayout2.getId(), OtherCateFragment.newInstance(otherCate)).commit();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }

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

    /**
     * Only a category whose isMoreType returns true opens KouDaiCategoryActivity; taps on other
     * categories do nothing here.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        KouDaiCategory category = categoryAdapter.getItem(position);
        if (category.isMoreType()) {
            Intent intent = new Intent(getContext(), KouDaiCategoryActivity.class);
            startActivity(intent);
        }

    }


}
