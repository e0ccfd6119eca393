/*
 * Shows the user's stories, fetched from the server, and their local story drafts as two
 * horizontal lists, and lets either list be previewed, opened or bulk-deleted. Each onResume
 * reloads both lists, and each loader hands its result to its adapter on the UI thread. Tapping a
 * story plays its audio through musicPlayer and places layout_pop above the item. Tapping
 * layout_pop posts that story to the current device's play list and opens PlayActivity;
 * previewStoryInfo carries the story between those two steps. The manager buttons put one adapter
 * into editing mode, cover the other list and show the delete bar. btn_delete then removes the
 * checked stories through the server, or removes the checked drafts' files and database rows on a
 * background thread.
 */
package com.calrevan.app.ui.activity.story;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.AudioDraftInfo;
import com.calrevan.app.bean.BaseListJson;
import com.calrevan.app.bean.StoryDraftInfo;
import com.calrevan.app.bean.StoryInfo;
import com.calrevan.app.common.AlphaHelper;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.database.AudioDraftInfoDB;
import com.calrevan.app.database.BgmInfoDB;
import com.calrevan.app.database.LrcInfoDB;
import com.calrevan.app.play_music.MyMusicPlayer;
import com.calrevan.app.ui.activity.PlayActivity;
import com.calrevan.app.ui.adapter.StoryDraftListHorizonAdapter;
import com.calrevan.app.ui.adapter.StoryListHorizonAdapter;
import com.calrevan.app.utils.datahelper.StoryDraftListGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryActivity extends MyActivity implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Floating view placed over the previewed story. It is hidden when either list changes scroll
     * state, when a manager button is pressed or when it is tapped itself.
     */
    @BindView(R.id.layout_pop)
    View layout_pop;
    @BindView(R.id.recyclerView_1)
    RecyclerView recyclerView_1;
    @BindView(R.id.recyclerView_2)
    RecyclerView recyclerView_2;
    /**
     * layout_cover_2 is shown while the story list is editing and layout_cover_1 while the draft
     * list is editing. Their clicks reach onClick, which has no case for them, so a tap on a cover
     * does nothing.
     */
    @BindView(R.id.layout_cover_1)
    View layout_cover_1;
    @BindView(R.id.layout_cover_2)
    View layout_cover_2;
    @BindView(R.id.layout_delete)
    View layout_delete;

    /**
     * adapter1 holds StoryInfo items and adapter2 holds StoryDraftInfo items; onItemClick tells
     * them apart by reference.
     */
    StoryListHorizonAdapter adapter1;
    StoryDraftListHorizonAdapter adapter2;

    /**
     * Created in initData, stopped in onPause and released in onDestroy; the null checks cover the
     * case where it was never created.
     */
    MyMusicPlayer musicPlayer;

    @Override
    protected void onPause() {
        super.onPause();
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
        // Clearing the preview marker keeps the list from showing an item as playing after
        // playback was stopped here.
        adapter1.setPreviewMusicInfo(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (musicPlayer != null) {
            musicPlayer.destory();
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
        hideDeleteLayout();

        int[] pressAlphaIds = {R.id.layout_pop, R.id.layout_create, R.id.layout_manager_1, R.id.layout_manager_2};
        for (int id : pressAlphaIds) {
            AlphaHelper.setPressAlpha(findViewById(id));
        }

        // Starts with no data; getServerData fills it on each onResume.
        adapter1 = new StoryListHorizonAdapter(null);
        // A horizontal grid with span 2 lays stories out in two rows that scroll sideways; the
        // draft list below uses one row.
        recyclerView_1.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false));
        adapter1.bindToRecyclerView(recyclerView_1);
        adapter1.setOnItemClickListener(this);

        adapter2 = new StoryDraftListHorizonAdapter(1);
        recyclerView_2.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        adapter2.bindToRecyclerView(recyclerView_2);
        adapter2.setOnItemClickListener(this);

        layout_cover_1.setVisibility(View.GONE);
        layout_cover_2.setVisibility(View.GONE);
        layout_pop.setVisibility(View.GONE);

        // layout_pop's position comes from the item's screen location at tap time, so any scroll
        // makes it stale and it is hidden.
        recyclerView_1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                layout_pop.setVisibility(View.GONE);
            }
        });
        recyclerView_2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                layout_pop.setVisibility(View.GONE);
            }
        });

        // Deferred with post so the view has its parent's layout params; the cast requires a
        // FrameLayout parent. On a 1080 px wide screen the width is 892 and the height is 138.
        layout_delete.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout_delete.getLayoutParams();
                layoutParams.width = (int) (ScreenUtils.getScreenWidth() * 0.82666665f);
                layoutParams.height = (int) (layoutParams.width * 0.15483871f);
                layout_delete.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    protected void initData() {
        musicPlayer = new MyMusicPlayer();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up drafts and stories created in CreateStoryActivity.
        super.onResume();
        getServerData();
        getDrafts();
    }

    @OnClick({R.id.layout_pop, R.id.layout_create, R.id.layout_manager_1, R.id.layout_manager_2, R.id.layout_cover_1, R.id.layout_cover_2, R.id.btn_delete, R.id.btn_cancel})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Acts on whichever adapter is currently in editing mode.
            case R.id.btn_delete: {
                deleteCheckedInfo();
            }
            break;
            case R.id.btn_cancel: {
                // Cancel turns off editing on both adapters, because either one may be the active
                // list.
                hideDeleteLayout();
                if (adapter1.isEditing()) {
                    adapter1.setEditing(false);
                }
                if (adapter2.isEditing()) {
                    adapter2.setEditing(false);
                }
                layout_cover_1.setVisibility(View.GONE);
                layout_cover_2.setVisibility(View.GONE);
            }
            break;
            case R.id.layout_create: {
                startActivity(CreateStoryActivity.class);
            }
            break;
            case R.id.layout_manager_1: {
                adapter1.setEditing(true);
                // Covering the other list keeps the user from editing both lists at once.
                layout_cover_2.setVisibility(View.VISIBLE);
                showDeleteLayout();
                layout_pop.setVisibility(View.GONE);
            }
            break;
            case R.id.layout_manager_2: {
                adapter2.setEditing(true);
                layout_cover_1.setVisibility(View.VISIBLE);
                showDeleteLayout();
                layout_pop.setVisibility(View.GONE);
            }
            break;
            case R.id.layout_pop: {
                layout_pop.setVisibility(View.GONE);
                // Relies on previewStoryInfo from the last preview tap, since layout_pop is only
                // made visible when a preview starts.
                setCurrentMusic();
            }
            break;
        }
    }

    private void showDeleteLayout() {
        layout_delete.setVisibility(View.VISIBLE);
    }

    private void hideDeleteLayout() {
        layout_cover_1.setVisibility(View.GONE);
        layout_cover_2.setVisibility(View.GONE);
        layout_delete.setVisibility(View.GONE);
    }

    private void getServerData() {
        // GET with no parameters. The body is parsed as a BaseListJson of StoryInfo, and the
        // adapter is replaced only when data is non-null, so an empty or failed reply keeps the
        // current list.
        MyHttpUtil.doGet(MConfig.SERVER_URL + "user-cz-story/get-my-story", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String content) {
                // Skips the update when the activity is closing.
                if (isFinishing()) {
                    return;
                }
                BaseListJson<StoryInfo> baseListJson = GsonUtils.fromJson(content, new TypeToken<BaseListJson<StoryInfo>>() {
                }.getType());
                final List<StoryInfo> list = baseListJson.data;
                if (list != null) {
                    // Posted with runOnUiThread so the adapter is changed on the UI thread,
                    // whatever thread runs the callback.
                    runOnUiThread(new Runnable() {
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
            public void onComplete() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    private void getDrafts() {
        // The helper loads the drafts and reports them through onGet; a null list leaves adapter2
        // unchanged.
        new StoryDraftListGetHelper(this)

                .setDraftListCallBack(new StoryDraftListGetHelper.StoryDraftListCallBack() {
                    @Override
                    public void onGet(final List<StoryDraftInfo> draftInfoList) {
                        if (draftInfoList != null) {
                            runOnUiThread(new Runnable() {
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
                })
                .get();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter == adapter1) {
            final StoryInfo info = adapter1.getItem(position);
            ViseLog.e(info);
            if (adapter1.isEditing()) {
                info.deleteChecked = !info.deleteChecked;
                adapter1.notifyItemChanged(position);
            } else {
                // Reference comparison: tapping the story already playing stops it, hides
                // layout_pop and clears previewStoryInfo. Tapping a different story switches the
                // preview to it.
                if (info == adapter1.getPreviewMusicInfo()) {
                    musicPlayer.stop();
                    adapter1.setPreviewMusicInfo(null);
                    layout_pop.setVisibility(View.GONE);
                    previewStoryInfo = null;
                } else {
                    // The stored url is URL-decoded before it is played.
                    musicPlayer.startPlay(EncodeUtils.urlDecode(info.url));
                    adapter1.setPreviewMusicInfo(info);
                    showPopupWindow(view);
                    previewStoryInfo = info;
                }
            }
        } else {
            final StoryDraftInfo storyDraftInfo = adapter2.getItem(position);
            if (adapter2.isEditing()) {
                storyDraftInfo.deleteChecked = !storyDraftInfo.deleteChecked;
                adapter2.notifyItemChanged(position);
            } else {
                // The full draft is found by its audio file path. If no row matches, the tap does
                // nothing; otherwise CreateStoryActivity opens with IsEdited set and the draft
                // attached.
                final AudioDraftInfo audioDraftInfo = new AudioDraftInfoDB().findByAudioPath(storyDraftInfo.filePath);
                ViseLog.e(audioDraftInfo);
                if (audioDraftInfo != null) {
                    Intent intent = new Intent(this, CreateStoryActivity.class);
                    intent.putExtra("IsEdited", true);
                    intent.putExtra("AudioDraftInfo", audioDraftInfo);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Puts layout_pop's bottom edge at the item's top and centres it horizontally. For an item at
     * (100, 400) that is 200 wide, with a 160 by 80 pop: centerX is 200, topMargin is 320 and
     * leftMargin is 120. The pop's layout params must hold fixed pixel sizes for this arithmetic
     * to hold.
     */
    private void showPopupWindow(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int centerX = location[0] + view.getWidth() / 2;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout_pop.getLayoutParams();
        layoutParams.topMargin = location[1] - layoutParams.height;
        layoutParams.leftMargin = centerX - layoutParams.width / 2;

        layout_pop.setLayoutParams(layoutParams);

        layout_pop.setVisibility(View.VISIBLE);

    }

    /**
     * Works on the list whose adapter is editing. If nothing is checked, it only leaves editing
     * mode and hides the delete bar.
     */
    private void deleteCheckedInfo() {
        if (adapter1.isEditing()) {
            List<StoryInfo> list = new ArrayList<>();
            for (StoryInfo info : adapter1.getData()) {
                if (info.deleteChecked) {
                    list.add(info);
                }
            }
            if (list.isEmpty()) {
                adapter1.setEditing(false);
                hideDeleteLayout();
            } else {
                deleteStoryInfos(list);
            }
        } else {
            final List<StoryDraftInfo> list = new ArrayList<>();
            for (StoryDraftInfo info : adapter2.getData()) {
                if (info.deleteChecked) {
                    list.add(info);
                }
            }
            if (list.isEmpty()) {
                adapter2.setEditing(false);
                hideDeleteLayout();
            } else {
                deleteDrafts(list);
            }
        }
    }

    private void deleteDrafts(final List<StoryDraftInfo> deleteInfos) {
        if (deleteInfos != null) {
            // File and database work runs on a plain thread. The adapter is updated only
            // afterwards, on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AudioDraftInfoDB infoDB = new AudioDraftInfoDB();
                    BgmInfoDB bgmInfoDB = new BgmInfoDB();
                    LrcInfoDB lrcInfoDB = new LrcInfoDB();
                    for (StoryDraftInfo info : deleteInfos) {
                        // The audio file is deleted first. Its AudioDraftInfo row is then looked
                        // up by the same path, so it can still be found after the file is gone.
                        FileUtils.delete(info.filePath);
                        AudioDraftInfo audioDraftInfo = infoDB.findByAudioPath(info.filePath);
                        if (audioDraftInfo != null) {
                            // The background-music and lyric rows linked to the draft are removed
                            // with it, but only when the draft holds their ids.
                            if (audioDraftInfo.bgmId != null) {
                                bgmInfoDB.delete(bgmInfoDB.findByBgmId(audioDraftInfo.bgmId));
                            }
                            if (audioDraftInfo.lrcId != null) {
                                lrcInfoDB.delete(lrcInfoDB.findByLrcId(audioDraftInfo.lrcId));
                            }
                            infoDB.delete(audioDraftInfo);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removes exactly the deleted objects from the adapter's backing list,
                            // then leaves editing mode.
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
     * Sends the checked stories as a JSON array in the delinfo form field. Each entry has
     * issingle, plus user_cate_id for a group item or user_story_id for a single item.
     */
    private void deleteStoryInfos(final List<StoryInfo> deleteInfos) {
        showLoading();
        JSONArray array = new JSONArray();
        for (StoryInfo info : deleteInfos) {
            if (info.deleteChecked) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("issingle", info.issingle);
                    // item type 2 is a category, 1 a single story
                    if (info.getItemType() == StoryInfo.ViewType_Group) {
                        jsonObject.put("user_cate_id", info.user_cate_id);
                    } else if (info.getItemType() == StoryInfo.ViewType_Single) {
                        jsonObject.put("user_story_id", info.user_story_id);
                    }
                } catch (JSONException e) {
                }
                array.put(jsonObject);
            }
        }
        Map<String, String> param = new HashMap<>();
        param.put("delinfo", array.toString());
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-cz-story/del-user-story", param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String content) {
                if (isFinishing()) {
                    return;
                }
                // The response body is not inspected, so any response removes the items locally.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter1.getData().removeAll(deleteInfos);
                        adapter1.setEditing(false);
                    }
                });
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onComplete() {
                // Ends the loading state and hides the delete bar once the request finishes.
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        adapter1.setEditing(false);
                        hideDeleteLayout();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Set when a story preview starts and cleared when it stops; setCurrentMusic reads it.
     */
    private StoryInfo previewStoryInfo;

    private void setCurrentMusic() {
        showLoading();
        Map<String, String> param = new HashMap<>();
        // music_type is "3" for a system story and "1" for the user's own. music_id is the
        // matching sys_story_id or user_story_id, so the id and the type always agree.
        param.put("music_type", previewStoryInfo.isSystemMusic() ? "3" : "1");
        param.put("music_id", previewStoryInfo.isSystemMusic() ? previewStoryInfo.sys_story_id + "" : previewStoryInfo.user_story_id + "");
        // Targets the device held as currentDevice in the app instance.
        param.put("device_pid", MyApp.getInstance().currentDevice.device_pid);

        MyHttpUtil.doPost(MConfig.SERVER_URL + "play/add-music-to-list", param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String content) {
                if (isFinishing()) {
                    return;
                }
                // Any response opens PlayActivity, flagged so that it knows a track was just added
                // to the play list.
                Intent intent = new Intent(getActivity(), PlayActivity.class);
                intent.putExtra("AddMusicToPlayList", true);
                intent.putExtra("PlayStyleYellow", false);
                startActivity(intent);
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onComplete() {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses the loading state started in setCurrentMusic.
                        showComplete();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

}
