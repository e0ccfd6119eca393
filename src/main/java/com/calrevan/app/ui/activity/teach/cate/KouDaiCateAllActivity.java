/*
 * Loads a two-level category tree from the server and shows it as a left list of categories plus a
 * right-hand column of content for the selected one. getCateInfo parses the "data" array into
 * LeftCateInfo objects. A "jx" tag becomes a LeftCateTagInfoJX or LeftCateTagInfoGF, depending on
 * the is_koudai value of its first matching detail, and a "search" tag becomes a
 * LeftCateTagInfoSearch. When parsing is done, the UI thread fills the left adapter and selects
 * position 0 through onItemClick. onItemClick and showContent share lastPostion. For each tag,
 * showContent clears every fragment and view and then adds a fresh container and a matching
 * fragment.
 */
package com.calrevan.app.ui.activity.teach.cate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.a1anwang.okble.common.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calrevan.app.MConfig;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.KouDaiWork;
import com.calrevan.app.bean.teach.news.cate.LeftBaseCateTagInfo;
import com.calrevan.app.bean.teach.news.cate.LeftCateInfo;
import com.calrevan.app.bean.teach.news.cate.LeftCateTagInfoGF;
import com.calrevan.app.bean.teach.news.cate.LeftCateTagInfoJX;
import com.calrevan.app.bean.teach.news.cate.LeftCateTagInfoSearch;
import com.calrevan.app.bean.teach.news.gf.GFAudioInfo;
import com.calrevan.app.bean.teach.news.gf.GFMingXing;
import com.calrevan.app.bean.teach.news.koudai.KouDaiJXInfo;
import com.calrevan.app.common.BaseAppActivity;
import com.calrevan.app.ui.adapter.KouDaiCateLeftAdapter;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KouDaiCateAllActivity extends BaseAppActivity implements  BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recyclerView_category)
    RecyclerView recyclerView_category;
    @BindView(R.id.layout_content)
    LinearLayout layout_content;

    /**
     * Holds the parsed LeftCateInfo list; showContent reads the selected category back from it by
     * position.
     */
    KouDaiCateLeftAdapter leftAdapter;

    /**
     * Starts at -1 so the automatic first selection of position 0 is not mistaken for a repeat
     * tap.
     */
    int lastPostion = -1;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_koudai_cate_all;
    }

    @Override
    protected void initView() {
        // Transparent status bar, a yellow title bar and dark title text with a dark back icon to
        // match it.
        setStatusBarTransparent(true);
        setTitleBarBgColor(getResources().getColor(R.color.color_koudai_yellow));
        setTitleBarDark(); //深色文字模式
        setLeftIcon(R.drawable.icon_back_new_dark);

        leftAdapter = new KouDaiCateLeftAdapter();
        recyclerView_category.setLayoutManager(new LinearLayoutManager(this));
        leftAdapter.bindToRecyclerView(recyclerView_category);
        leftAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        getCateInfo();
    }



    @Override
    @OnClick({})
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before the switch, which has no cases besides default.
        if (MyUtils.isFastClick()) return;
        switch (v.getId()) {

            default:
                break;
        }

    }

    private void getCateInfo() {
        // The request carries no parameters; all parsing and UI work happens inside the callback.
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-koudai/get-second-cate-info-new", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject rootObject = new JSONObject(json);
                    JSONArray dataList = rootObject.optJSONArray("data");
                    // A missing or empty "data" array leaves the left list untouched and selects
                    // nothing.
                    int len = dataList == null ? 0 : dataList.length();
                    if (len > 0) {
                        final List<LeftCateInfo> leftCateInfoList = new ArrayList<>();
                        for (int index = 0; index < len; index++) {
                            JSONObject cateInfoObject = dataList.optJSONObject(index);
                            String title = cateInfoObject.optString("title");
                            String picture_url =  cateInfoObject.optString("picture_url");
                            String picture_unclick_url = cateInfoObject.optString("picture_unclick_url");
                            LeftCateInfo leftCateInfo = new LeftCateInfo();
                            // The object is added before its fields are set; since the list holds
                            // the same reference, the order makes no difference.
                            leftCateInfoList.add(leftCateInfo);
                            leftCateInfo.title = title;
                            leftCateInfo.picture_url = picture_url;
                            leftCateInfo.picture_unclick_url = picture_unclick_url;
                            JSONArray info = cateInfoObject.optJSONArray("info");
                            int infoLen = info == null ? 0 : info.length();
                            // info stays null when the server sends no tags; showContent then
                            // returns early for this category.
                            if (infoLen > 0) {
                                leftCateInfo.info = new ArrayList<>();
                                for (int infoIndex = 0; infoIndex < infoLen; infoIndex++) {
                                    JSONObject infoItem = info.optJSONObject(infoIndex);
                                    String tag = infoItem.optString("tag");
                                    String type = infoItem.optString("type");
                                    // optString gives an empty string for a missing type, so such
                                    // a tag matches neither "jx" nor "search" and is dropped.
                                    if (type.equals("jx")) {  //精选
                                        // Created lazily by the first detail whose is_koudai is 1
                                        // or 2, and that detail's value picks the class: 1 gives
                                        // LeftCateTagInfoJX, 2 gives LeftCateTagInfoGF. Later
                                        // details are appended to the same list.
                                        LeftBaseCateTagInfo tagInfoJx = null;
                                        JSONArray tag_detail = infoItem.optJSONArray("tag_detail");
                                        int tag_detailLen = tag_detail == null ? 0 : tag_detail.length();
                                        if (tag_detailLen > 0) {
                                            for (int detailIndex = 0; detailIndex < tag_detailLen; detailIndex++) {
                                                JSONObject detailInfoItem = tag_detail.optJSONObject(detailIndex);
                                                // optInt yields 0 when the field is missing; any
                                                // value other than 1 or 2 skips the detail entirely.
                                                int is_koudai = detailInfoItem.optInt("is_koudai");
                                                if (is_koudai == 1) {
                                                    if (tagInfoJx == null) {
                                                        tagInfoJx = new LeftCateTagInfoJX();
                                                        if (tagInfoJx.tag_detail == null) {
                                                            tagInfoJx.tag_detail = new ArrayList<>();
                                                        }
                                                    }
                                                    KouDaiJXInfo detailItem = new KouDaiJXInfo();
                                                    detailItem.is_koudai = is_koudai;
                                                    detailItem.jx_title = detailInfoItem.optString("jx_title");
                                                    detailItem.jx_all_title = detailInfoItem.optString("jx_all_title");
                                                    detailItem.jx_small_picture_url = detailInfoItem.optString("jx_small_picture_url");
                                                    detailItem.jx_big_picture_url = detailInfoItem.optString("jx_big_picture_url");
                                                    detailItem.jx_author = detailInfoItem.optString("jx_author");
                                                    detailItem.jx_intro = detailInfoItem.optString("jx_intro");
                                                    detailItem.jx_description = detailInfoItem.optString("jx_description");
                                                    detailItem.jx_updated_at = detailInfoItem.optLong("jx_updated_at");
                                                    detailItem.jx_intro = detailInfoItem.optString("jx_intro");
                                                    // Each jx_detail entry becomes a KouDaiWork whose id
                                                    // and name come from jx_detail_id and
                                                    // jx_detail_title.
                                                    JSONArray jx_detail = detailInfoItem.optJSONArray("jx_detail");
                                                    int jx_detailLen = jx_detail == null ? 0 : jx_detail.length();
                                                    if (jx_detailLen > 0) {
                                                        detailItem.jx_detail = new ArrayList<>();
                                                        for (int jx_detailIndex = 0; jx_detailIndex < jx_detailLen; jx_detailIndex++) {
                                                            JSONObject jx_detailItem = jx_detail.optJSONObject(jx_detailIndex);
                                                            KouDaiWork koudaiWork = new KouDaiWork();
                                                            koudaiWork.id = jx_detailItem.optString("jx_detail_id");
                                                            koudaiWork.name = jx_detailItem.optString("jx_detail_title");
                                                            detailItem.jx_detail.add(koudaiWork);
                                                        }
                                                    }
                                                    tagInfoJx.tag_detail.add(detailItem);
                                                } else if (is_koudai == 2) {   //明星
                                                    if (tagInfoJx == null) {
                                                        tagInfoJx = new LeftCateTagInfoGF();
                                                        if (tagInfoJx.tag_detail == null) {
                                                            tagInfoJx.tag_detail = new ArrayList<>();
                                                        }
                                                    }

                                                    GFMingXing gfMingXing = new GFMingXing();
                                                    gfMingXing.title = detailInfoItem.optString("title");
                                                    gfMingXing.work_id = detailInfoItem.optString("work_id");
                                                    gfMingXing.comment = detailInfoItem.optString("comment");
                                                    gfMingXing.description = detailInfoItem.optString("description");
                                                    gfMingXing.picture_url = detailInfoItem.optString("picture_url");
                                                    gfMingXing.updated_at = detailInfoItem.optLong("updated_at");
                                                    // With no audioinfo array the list stays null, and
                                                    // tapping the item in GFMingXingCateFragment then
                                                    // only shows a toast.
                                                    JSONArray audioinfo = detailInfoItem.optJSONArray("audioinfo");
                                                    int audioinfoLen = audioinfo == null ? 0 : audioinfo.length();
                                                    if (audioinfoLen > 0) {
                                                        gfMingXing.audioinfo = new ArrayList<>();
                                                        for (int audioindex = 0; audioindex < audioinfoLen; audioindex++) {
                                                            JSONObject audioInfoItem = audioinfo.optJSONObject(audioindex);
                                                            GFAudioInfo audioInfo = new GFAudioInfo();
                                                            audioInfo.audio_id = audioInfoItem.optString("audio_id");
                                                            audioInfo.title = audioInfoItem.optString("title");
                                                            audioInfo.author = audioInfoItem.optString("author");
                                                            audioInfo.duration = audioInfoItem.optString("duration");
                                                            audioInfo.play_url = audioInfoItem.optString("play_url");


                                                            gfMingXing.audioinfo.add(audioInfo);
                                                        }
                                                    }
                                                    tagInfoJx.tag_detail.add(gfMingXing);
                                                }
                                            }
                                        }
                                        // A "jx" tag is kept only if at least one of its details
                                        // had is_koudai 1 or 2; otherwise nothing is added for it.
                                        if (tagInfoJx != null) {
                                            tagInfoJx.tag = tag;
                                            tagInfoJx.type = type;
                                            leftCateInfo.info.add(tagInfoJx);
                                        }
                                    } else if (type.equals("search")) {
                                        // A search tag is always added, even with no titles. Its
                                        // tag_detail then stays null and showContent skips it.
                                        LeftBaseCateTagInfo tagInfoSearch = new LeftCateTagInfoSearch();
                                        tagInfoSearch.tag = tag;
                                        tagInfoSearch.type = type;

                                        JSONArray search_title = infoItem.optJSONArray("search_title");
                                        int search_titleLen = search_title == null ? 0 : search_title.length();
                                        if (search_titleLen > 0) {
                                            tagInfoSearch.tag_detail = new ArrayList<>();
                                            for (int detailIndex = 0; detailIndex < search_titleLen; detailIndex++) {
                                                // Each search title is taken as a plain string, in
                                                // array order.
                                                String title_item = search_title.optString(detailIndex);
                                                tagInfoSearch.tag_detail.add(title_item);
                                            }
                                        }
                                        leftCateInfo.info.add(tagInfoSearch);
                                    }
                                }
                            }
                        }
                        // The check runs after the whole parse, so a screen closed meanwhile gets
                        // no adapter update.
                        if(isFinishing()){
                            return;
                        }
                        // Adapter changes and the first selection are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                leftAdapter.setNewData(leftCateInfoList);
                                // Selects the first category with a null view. This works because
                                // lastPostion is still -1, so the repeat guard lets position 0
                                // through.
                                onItemClick(leftAdapter, null, 0);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A parse error drops the whole result, including categories parsed before it,
                    // so the left list stays as it was.
                    LogUtils.e("getCateInfo parse error: " + e.getMessage());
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


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // Only clicks from the left category list are handled; other adapters are ignored.
        if (adapter == leftAdapter) {
            // Tapping the category already shown does nothing, which avoids rebuilding the same
            // fragments.
            if (position == lastPostion) return;
            leftAdapter.setSelectedIndex(position);
            showContent(position);
            leftAdapter.setSelectedIndex(position);
        }
    }

    private void showContent(int position) {
        // Recorded before any view work, so the next tap on this position is treated as a repeat.
        lastPostion = position;
        // The old content is removed first, then every fragment the support manager holds.
        // Otherwise new tag fragments would stack on the previous category's.
        layout_content.removeAllViews();
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment item : fragmentList) {
                // commitAllowingStateLoss lets the removal go through even after the activity's
                // state has been saved.
                getSupportFragmentManager().beginTransaction().remove(item).commitAllowingStateLoss();
            }
        }

        LeftCateInfo leftCateInfo = leftAdapter.getItem(position);
        LogUtils.e("leftCateInfo title:" + leftCateInfo.title);
        // A category with no tags leaves the content area empty after the clearing above.
        if( leftCateInfo.info == null) return;

        LogUtils.e("    taginfo size:" + leftCateInfo.info.size());
        for (LeftBaseCateTagInfo leftBaseCateTagInfo : leftCateInfo.info) {
            // Tags with no detail list get no container and no fragment.
            if (leftBaseCateTagInfo.tag_detail == null) continue;
            leftBaseCateTagInfo.tag_detail.size();
            if (leftBaseCateTagInfo instanceof LeftCateTagInfoGF) {
                LogUtils.e("    taginfo name:" + leftBaseCateTagInfo.tag + "   这是官方明星");
                LeftCateTagInfoGF leftCateTagInfoGF = (LeftCateTagInfoGF) leftBaseCateTagInfo;
                // Each tag gets its own FrameLayout with a freshly generated id, so each fragment
                // is added into a distinct container. Tags appear top to bottom in server order.
                FrameLayout frameLayout = new FrameLayout(getActivity());
                int fragmentID =  View.generateViewId();
                frameLayout.setId(fragmentID);
                // Full width with height wrapped to content lets the tag sections stack vertically
                // in layout_content.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layout_content.addView(frameLayout,layoutParams);
                getSupportFragmentManager().beginTransaction().add(fragmentID, GFMingXingCateFragment.newInstance(leftCateTagInfoGF)).commitAllowingStateLoss();
            } else if (leftBaseCateTagInfo instanceof LeftCateTagInfoJX) {
                LogUtils.e("    taginfo name:" + leftBaseCateTagInfo.tag + "   这是口袋精选");
                LeftCateTagInfoJX leftCateTagInfoJX = (LeftCateTagInfoJX) leftBaseCateTagInfo;
                FrameLayout frameLayout = new FrameLayout(getActivity());
                int fragmentID =  View.generateViewId();
                frameLayout.setId(fragmentID);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layout_content.addView(frameLayout,layoutParams);
                // The picked fragment depends only on the tag's runtime class; for example, a
                // LeftCateTagInfoJX gets a KouDaiJXCateFragment here.
                getSupportFragmentManager().beginTransaction().add(fragmentID, KouDaiJXCateFragment.newInstance(leftCateTagInfoJX)).commitAllowingStateLoss();
            } else if (leftBaseCateTagInfo instanceof LeftCateTagInfoSearch) {
                LogUtils.e("    taginfo name:" + leftBaseCateTagInfo.tag + "   这是口袋搜索");
                LeftCateTagInfoSearch leftCateTagInfoSearch = (LeftCateTagInfoSearch) leftBaseCateTagInfo;
                FrameLayout frameLayout = new FrameLayout(getActivity());
                int fragmentID =  View.generateViewId();
                frameLayout.setId(fragmentID);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layout_content.addView(frameLayout,layoutParams);
                getSupportFragmentManager().beginTransaction().add(fragmentID, KouDaiSearchCateFragment.newInstance(leftCateTagInfoSearch)).commitAllowingStateLoss();
            }
        }


    }




    @Override
    public boolean needPlayFloating() {
        // Always returns true for this screen.
        return true;
    }
}
