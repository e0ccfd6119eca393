/*
 * Shows the user's stories from the server in a two-row horizontal grid and local drafts in a
 * one-row grid, and reloads both on every onResume. Tapping a story outside edit mode places a
 * popup above it; tapping the popup adds that story to the play list on the server and opens
 * PlayActivity. A manage button switches one list into edit mode, shows a cover and the delete
 * bar, and makes taps toggle deleteChecked. Delete then either posts the checked stories to the
 * server or removes the draft files on a background thread. Cancel ends edit mode for both lists.
 */
package com.zenlavex.rocket.ui.activity.story;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BaseListJson;
import com.zenlavex.rocket.bean.StoryDraftInfo;
import com.zenlavex.rocket.bean.StoryInfo;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.ui.adapter.StoryDraftListHorizonAdapter;
import com.zenlavex.rocket.ui.adapter.StoryListHorizonAdapter;
import com.zenlavex.rocket.utils.datahelper.StoryDraftListGetHelper;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onItemClick serves both grids and tells them apart by comparing the adapter reference.
 */
public class StoryActivity extends AdapterHeightActivity implements BaseQuickAdapter.OnItemClickListener {
    @BindView(R.id.recyclerView_1)
    RecyclerView recyclerView_1;
    @BindView(R.id.recyclerView_2)
    RecyclerView recyclerView_2;
    @BindView(R.id.layout_cover_1)
    View layout_cover_1;
    @BindView(R.id.layout_cover_2)
    View layout_cover_2;
    @BindView(R.id.layout_delete)
    View layout_delete;
    @BindView(R.id.layout_pop)
    View layout_pop;

    StoryListHorizonAdapter adapter1;
    StoryDraftListHorizonAdapter adapter2;

    /**
     * ButterKnife binds this to every listed id; taps on the two covers reach the default branch
     * and do nothing.
     */
    @OnClick({R.id.layout_pop,R.id.layout_create,R.id.layout_manager_1,R.id.layout_manager_2,R.id.layout_cover_1,R.id.layout_cover_2,R.id.btn_delete,R.id.btn_cancel})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_create:{
                //create new story
                startActivity(CreateStoryActivity.class);
                break;
            }
            case R.id.layout_manager_1:{
                //delete story
                adapter1.setEditing(true);
                layout_cover_2.setVisibility(View.VISIBLE);
                showDeleteLayout();
                layout_pop.setVisibility(View.GONE);
                break;
            }
            case R.id.layout_manager_2:{
                //delete draft
                adapter2.setEditing(true);
                layout_cover_1.setVisibility(View.VISIBLE);
                showDeleteLayout();
                layout_pop.setVisibility(View.GONE);
                break;
            }
            case R.id.layout_pop:{
                layout_pop.setVisibility(View.GONE);
                // previewStoryInfo is assigned in onItemClick before the popup is made visible, so
                // it is set whenever this branch runs.
                setCurrentMusic();
                break;
            }
            case R.id.btn_cancel:{
                hideDeleteLayout();
                // Both adapters are checked because cancel does not track which list was being
                // edited.
                if(adapter1.isEditing()){
                    adapter1.setEditing(false);
                }
                if(adapter2.isEditing()){
                    adapter2.setEditing(false);
                }
                layout_cover_1.setVisibility(View.GONE);
                layout_cover_2.setVisibility(View.GONE);
                break;
            }
            case R.id.btn_delete:{
               deleteCheckedInfo();
                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_story;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        setTitleBarTransparent();
        setTitleBarDark();

        setLeftIcon(R.drawable.icon_back_new_dark);
        // Also hides both covers, so one call resets the whole edit UI.
        hideDeleteLayout();

        adapter1 = new StoryListHorizonAdapter(null);
        // In a horizontal grid the span count is the number of rows: two for stories here and one
        // for drafts below.
        recyclerView_1.setLayoutManager(new GridLayoutManager(this,2,GridLayoutManager.HORIZONTAL,false));
        adapter1.bindToRecyclerView(recyclerView_1);
        adapter1.setOnItemClickListener(this);

        adapter2 = new StoryDraftListHorizonAdapter(1);
        recyclerView_2.setLayoutManager(new GridLayoutManager(this,1,GridLayoutManager.HORIZONTAL,false));
        adapter2.bindToRecyclerView(recyclerView_2);
        adapter2.setOnItemClickListener(this);
        layout_cover_1.setVisibility(View.GONE);
        layout_cover_2.setVisibility(View.GONE);
        layout_pop.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are fetched on every resume, so they are current again after returning from
        // CreateStoryActivity or PlayActivity.
        getServerData();
        getDrafts();
    }
    private void showDeleteLayout(){
        layout_delete.setVisibility(View.VISIBLE);
    }
    private void hideDeleteLayout(){
        layout_cover_1.setVisibility(View.GONE);
        layout_cover_2.setVisibility(View.GONE);
        layout_delete.setVisibility(View.GONE);
    }
    private void getServerData(){

        // Parses BaseListJson<StoryInfo>; a null data field leaves the current list as it is, and
        // failures are ignored.
        MyHttpUtil.doGet(MConfig.SERVER_URL + "user-cz-story/get-my-story", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<BaseListJson<StoryInfo>>() {}.getType();
                BaseListJson<StoryInfo> obj = GsonUtils.fromJson(response, type);

                List<StoryInfo> list = obj.data;
                if(list!=null){
                    StoryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter1.setNewData(list);
                        }
                    });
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
    private void getDrafts(){
        // The helper reports drafts through the callback once get() runs; a null list leaves the
        // adapter unchanged.
        new StoryDraftListGetHelper(this).setDraftListCallBack(new StoryDraftListGetHelper.StoryDraftListCallBack() {
            @Override
            public void onGet(List<StoryDraftInfo> draftInfoList) {
                if(draftInfoList!=null){
                    StoryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter2.setNewData(draftInfoList);
                        }
                    });
                }
            }

            @Override
            public void onComplete() {

            }
        }).get();
    }

    /**
     * Story whose popup is showing; setCurrentMusic reads its ids.
     */
    private StoryInfo previewStoryInfo;
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        if(adapter == adapter1) {
            StoryInfo storyInfo = adapter1.getItem(position);
            if(adapter1.isEditing()){
                // Flips the checkbox state and redraws only that cell.
                storyInfo.deleteChecked = !storyInfo.deleteChecked;
                adapter1.notifyItemChanged(position);
            }else {
                //展示提示框，立即播放
                previewStoryInfo = storyInfo;
                showPopupWindow(view);
            }
        }else {
            // Draft taps outside edit mode do nothing.
            StoryDraftInfo storyDraftInfo = (StoryDraftInfo) adapter2.getItem(position);
            if(adapter2.isEditing()){
                storyDraftInfo.deleteChecked = !storyDraftInfo.deleteChecked;
                adapter2.notifyItemChanged(position);
            }
        }
    }
    private void showPopupWindow(View anchorView) {

        int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);

        // Horizontal centre of the anchor in screen coordinates.
        int x = anchorLoc[0] + anchorView.getWidth()/2;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout_pop.getLayoutParams();

        // Puts the popup's bottom edge at the anchor's top and centres it on x. For example, an
        // anchor at (100, 600) with width 200 gives x = 200; a 240x120 popup then gets topMargin
        // 480 and leftMargin 80. The margins are relative to the parent FrameLayout, so they line
        // up with screen coordinates only when that parent starts at the screen origin. The
        // popup's LayoutParams also need fixed width and height, because the code reads them as
        // pixels.
        layoutParams.topMargin = anchorLoc[1] - layoutParams.height;
        layoutParams.leftMargin = x - layoutParams.width/2;
        layout_pop.setLayoutParams(layoutParams);

        layout_pop.setVisibility(View.VISIBLE);
    }

    /**
     * Collects the checked items of the list in edit mode; if none are checked it just leaves edit
     * mode and hides the delete bar.
     */
    private void deleteCheckedInfo(){
        if(adapter1.isEditing()){
            List<StoryInfo> deleteInfos = new ArrayList<>();
            List<StoryInfo> infos = adapter1.getData();
            for (StoryInfo info:
            infos) {
                if(info.deleteChecked){
                    deleteInfos.add(info);
                }
            }
            if(deleteInfos.isEmpty()){
                adapter1.setEditing(false);
                hideDeleteLayout();
            }else {
                deleteStoryInfos(deleteInfos);

            }
        }else {
            List<StoryDraftInfo> deleteInfos = new ArrayList<>();
            List<StoryDraftInfo> drafts = adapter2.getData();
            for (StoryDraftInfo info:
                    drafts) {
                if(info.deleteChecked){
                    deleteInfos.add(info);
                }
            }
            if(deleteInfos.isEmpty()){
                adapter2.setEditing(false);
                hideDeleteLayout();
            }else {
                deleteDrafts(deleteInfos);
            }
        }
    }

    private void deleteDrafts(List<StoryDraftInfo> deleteInfos){
        if(deleteInfos!=null){
            // Draft files are deleted on a new thread, and the adapter is updated afterwards on
            // the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (StoryDraftInfo info
                            : deleteInfos) {
                        FileUtils.delete(info.filePath);
                    }
                    StoryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removes the deleted drafts from the adapter's backing list (matched
                            // with StoryDraftInfo.equals) before leaving edit mode.
                            adapter2.getData().removeAll(deleteInfos);
                            adapter2.setEditing(false);
                            hideDeleteLayout();
                        }
                    });
                }
            }).start();
        }
    }
    /**
     * Shows loading, then sends one JSON object per checked story in the "delinfo" form field.
     * Each object has issingle plus user_cate_id for item type 2 or user_story_id for item type 1;
     * other types send issingle alone.
     */
    private void deleteStoryInfos(final List<StoryInfo> deleteInfos){
        showLoading();

        JSONArray jsonArray = new JSONArray();
        for (StoryInfo info
        : deleteInfos) {
            if(info.deleteChecked){
                JSONObject object = new JSONObject();
                try {
                    object.put("issingle",info.issingle);
                    if (info.getItemType() == 2){
                        object.put("user_cate_id",info.user_cate_id);
                    }else if (info.getItemType() == 1){
                        object.put("user_story_id",info.user_story_id);
                    }
                } catch (JSONException e) {
                }
                jsonArray.put(object);
            }
        }

        Map<String, String> param = new HashMap<>();

        param.put("delinfo", jsonArray.toString());
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-cz-story/del-user-story", param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                StoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked stories are removed locally only in onResponse; onComplete hides
                        // loading, ends edit mode and hides the delete bar.
                        adapter1.getData().removeAll(deleteInfos);
                        adapter1.setEditing(false);
                    }
                });
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {
                StoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        adapter1.setEditing(false);
                        hideDeleteLayout();
                    }
                });
            }
        });
    }

    private void setCurrentMusic(){

        showLoading();

        Map<String, String> param = new HashMap<>();

        // System music sends type "3" with sys_story_id, and any other story sends type "1" with
        // user_story_id; +"" turns the id into the string the form map needs.
        param.put("music_type", previewStoryInfo.isSystemMusic()?"3":"1");
        param.put("music_id", (previewStoryInfo.isSystemMusic()?previewStoryInfo.sys_story_id:previewStoryInfo.user_story_id)+"");
        MyHttpUtil.doPost(MConfig.SERVER_URL + "play/add-music-to-list", param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // PlayActivity opens only in onResponse; onComplete only dismisses the loading
                // view.
                StoryActivity.this.startActivity(PlayActivity.class);
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {
                StoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }
}
