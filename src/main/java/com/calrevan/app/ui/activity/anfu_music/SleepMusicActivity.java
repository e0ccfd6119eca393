/*
 * Shows two horizontal lists: anfu music items loaded page by page from the server, and anfu music
 * drafts read through AnfuMusicDraftListGetHelper. Tapping a server item plays it locally with
 * MyMusicPlayer and shows a pop-up that can send that item to the current device. Tapping a draft
 * opens CreateMusicActivity with its stored AudioDraftInfo. The two manager buttons put one
 * adapter into editing mode, cover the other list and show a delete bar, and deleteCheckedInfo
 * sends the checked items to the server or to local storage. onResume resets PageNum and reloads
 * both lists, onLoadMoreRequested advances PageNum, and each getServerData callback checks against
 * the page it asked for.
 */
package com.calrevan.app.ui.activity.anfu_music;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.calrevan.app.bean.AnfuMusicDraftInfo;
import com.calrevan.app.bean.AnfuMusicInfo;
import com.calrevan.app.bean.AudioDraftInfo;
import com.calrevan.app.bean.BaseListJson;
import com.calrevan.app.common.AlphaHelper;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.database.AudioDraftInfoDB;
import com.calrevan.app.database.BgmInfoDB;
import com.calrevan.app.database.LrcInfoDB;
import com.calrevan.app.play_music.MyMusicPlayer;
import com.calrevan.app.ui.adapter.AnfuMusicDraftListHorizonAdapter;
import com.calrevan.app.ui.adapter.AnfuMusicListHorizonAdapter;
import com.calrevan.app.ui.dialog.MessageDialog;
import com.calrevan.app.utils.datahelper.AnfuMusicDraftListGetHelper;
import com.calrevan.app.utils.datahelper.SendCmdHelper;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.app.widget.HorizonLoadMoreView;
import com.calrevan.base.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SleepMusicActivity extends MyActivity implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {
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

    /**
     * Server music list, laid out as a two-row horizontal grid with load-more; its preview item is
     * the one playing locally and the one the pop-up applies to.
     */
    AnfuMusicListHorizonAdapter adapter1;
    /**
     * Draft list, laid out as a single horizontal row with no paging, so each refresh replaces the
     * whole list.
     */
    AnfuMusicDraftListHorizonAdapter adapter2;
    /**
     * 1-based page number of the next or latest server request; onResume resets it to 1,
     * onLoadMoreRequested increments it, and a failed later page rolls it back.
     */
    private int PageNum = 1;
    /**
     * Page size threshold: a reply with fewer items than this is treated as the last page.
     */
    final int PagerLimit = 20;
    private AnfuMusicInfo previewMusic;//当前点击的音乐

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep_music;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();

        setTitleBarTransparent();
        setTitleBarDark();
        setLeftIcon(R.drawable.icon_back_new_dark);

        hideDeleteLayout();


        AlphaHelper.setPressAlpha(findViewById(R.id.layout_manager_1));
        AlphaHelper.setPressAlpha(findViewById(R.id.layout_manager_2));
        AlphaHelper.setPressAlpha(findViewById(R.id.layout_pop));
        AlphaHelper.setPressAlpha(findViewById(R.id.layout_create));

        // The constructor argument matches the span count of 2 given to the grid below; the draft
        // adapter gets 1 to match its single-row grid.
        adapter1 = new AnfuMusicListHorizonAdapter(2);
        recyclerView_1.setLayoutManager(new GridLayoutManager(this, 2, LinearLayoutManager.HORIZONTAL, false));
        adapter1.bindToRecyclerView(recyclerView_1);
        adapter1.setOnItemClickListener(this);

        // Load-more is wired only on the server list, because drafts are always loaded in full.
        adapter1.setLoadMoreView(new HorizonLoadMoreView());
        adapter1.setOnLoadMoreListener(this, recyclerView_1);

        adapter2 = new AnfuMusicDraftListHorizonAdapter(1);
        recyclerView_2.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));
        adapter2.bindToRecyclerView(recyclerView_2);
        adapter2.setOnItemClickListener(this);

        // Covers and pop-up start hidden; a cover is shown only over the list that is not being
        // edited.
        layout_cover_1.setVisibility(View.GONE);
        layout_cover_2.setVisibility(View.GONE);
        layout_pop.setVisibility(View.GONE);

        // The pop-up is placed from the tapped item's screen position at tap time, so any scroll
        // state change hides it rather than leaving it detached from the item.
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


        // Posted so that it runs after the view is attached and laid out, when its layout params
        // exist; the cast assumes the parent is a FrameLayout.
        layout_delete.post(new Runnable() {
            @Override
            public void run() {
                //按屏幕宽度比例设置删除栏尺寸
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout_delete.getLayoutParams();
                // Width is a fixed fraction of the screen width and height a fixed fraction of
                // that width, e.g. a 1080 px screen gives 892 px wide and 138 px high after
                // truncation.
                params.width = (int) (ScreenUtils.getScreenWidth() *0.82666665f);
                params.height = (int) (params.width*0.15483871f);
                layout_delete.setLayoutParams(params);
            }
        });
    }

    @Override
    protected void initData() {
        // The player is created here once and released in onDestroy; onPause only stops it.
        musicPlayer = new MyMusicPlayer();
    }

    @Override
    @OnClick({R.id.btn_cancel,R.id.btn_delete,R.id.layout_manager_1,R.id.layout_manager_2,R.id.layout_pop,R.id.layout_create,R.id.ivTitleBack,R.id.ivTitleLeft})
    public void onClick(View view) {
        switch (view.getId()) {
            // Leaves editing mode on whichever adapter had it and removes the delete bar and both
            // covers; checked flags on items are not cleared here.
            case R.id.btn_cancel://取消删除状态
                hideDeleteLayout();
                if (adapter1.isEditing()) {
                    adapter1.setEditing(false);
                }
                if (adapter2.isEditing()) {
                    adapter2.setEditing(false);
                }
                layout_cover_1.setVisibility(View.GONE);
                layout_cover_2.setVisibility(View.GONE);
                break;
            case R.id.btn_delete://确定删除
                deleteCheckedInfo();
                break;
            case R.id.layout_create://创作
                startActivity(CreateMusicActivity.class);
                break;
            case R.id.layout_manager_1://进入音乐管理
                // Clearing the preview item and stopping the player before editing keeps the list
                // from showing a playing item whose pop-up is gone.
                adapter1.setPreviewMusicInfo(null);//取消试听
                musicPlayer.stop();

                adapter1.setEditing(true);
                // Covers the draft list so that only the music list can be tapped while it is in
                // editing mode.
                layout_cover_2.setVisibility(View.VISIBLE);
                showDeleteLayout();
                layout_pop.setVisibility(View.GONE);
                break;
            case R.id.layout_manager_2://进入草稿管理
                adapter1.setPreviewMusicInfo(null);//取消试听
                musicPlayer.stop();
                adapter2.setEditing(true);
                // Covers the music list while the drafts are edited; the music list preview is
                // still cleared because it may be playing.
                layout_cover_1.setVisibility(View.VISIBLE);
                showDeleteLayout();
                layout_pop.setVisibility(View.GONE);
                break;
            case R.id.layout_pop:
                // The pop-up is only visible while a preview item is set, and onPause and
                // deselection clear both together, so the item passed here is the one shown as
                // playing.
                setAnfuMusicToDevice(adapter1.getPreviewMusicInfo());
                break;
        }
    }

    private void showDeleteLayout() {
        layout_delete.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides both covers, so every path that ends editing through this method unblocks both
     * lists.
     */
    private void hideDeleteLayout() {
        layout_cover_1.setVisibility(View.GONE);
        layout_cover_2.setVisibility(View.GONE);
        layout_delete.setVisibility(View.GONE);
    }

    private void getServerData() {
        Map<String,String> map = new HashMap<>();
        // The page number is sent as a string parameter, since the request map holds only strings.
        map.put("page",""+PageNum);
        // Captures the requested page so that callbacks compare against it, not against PageNum,
        // which onResume or another load-more may have changed by then.
        final int page = PageNum;
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-cz/get-user-anfu-music-list", map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                // Parses the reply as a BaseListJson and keeps only its data list; a null list is
                // treated as an empty page without ending load-more.
                final List<AnfuMusicInfo> list = ((BaseListJson<AnfuMusicInfo>) GsonUtils.fromJson(data, new TypeToken<BaseListJson<AnfuMusicInfo>>(){}.getType())).data;
                if (list != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Page 1 replaces the list (as on every onResume); later pages are
                            // appended.
                            if (page==1) {
                                adapter1.setNewData(list);
                            }else{
                                adapter1.addData(list);
                            }

                            // For example, 20 items leave load-more open for page 2, while 7 items
                            // end it and hide the load-more view.
                            if (list.size()<PagerLimit) {
                                adapter1.loadMoreEnd(true);
                            }else{
                                adapter1.loadMoreComplete();
                            }
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter1.loadMoreComplete();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rolls back a failed later page only if no newer request changed PageNum,
                        // so the next load-more asks for the same page again; e.g. page 3 fails,
                        // PageNum goes back to 2, and the retry increments it to 3.
                        if (page > 1 && PageNum == page) PageNum--;
                        adapter1.loadMoreFail();
                    }
                });
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void getDrafts() {
        // The helper delivers the draft list through the callback, and the result is moved to the
        // UI thread before it replaces the adapter data.
        new AnfuMusicDraftListGetHelper(this)
                .setAnfuMusicDraftListCallBack(new AnfuMusicDraftListGetHelper.AnfuMusicDraftListCallBack() {
                    @Override
                    public void onGet(final List<AnfuMusicDraftInfo> anfuMusicDraftInfoList) {
                        if (anfuMusicDraftInfoList != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter2.setNewData(anfuMusicDraftInfoList);
                                }
                            });
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }).get();
    }










    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Both adapters share this listener and are told apart by reference.
        if (adapter == adapter1) {
            AnfuMusicInfo model = adapter1.getItem(position);
            if (adapter1.isEditing()) {
                // In editing mode a tap only toggles the item's check flag and redraws that row;
                // deleteCheckedInfo later collects the flagged items.
                model.deleteChecked = !model.deleteChecked;
                adapter1.notifyItemChanged(position);
            }else{
                // Compared by reference, so tapping the item that is already playing stops it and
                // hides the pop-up, while tapping any other item switches playback to it.
                if (model == adapter1.getPreviewMusicInfo()) {//取消试听
                    musicPlayer.stop();

                    adapter1.setPreviewMusicInfo(null);
                    layout_pop.setVisibility(View.GONE);

                    previewMusic = null;
                }else{//试听自定义安抚音乐
                    // The stored URL is URL-decoded before playback.
                    musicPlayer.startPlay(EncodeUtils.urlDecode(model.url));
                    adapter1.setPreviewMusicInfo(model);
                    showSetAnfuPopupWindow(view);

                    previewMusic = model;
                }
            }
        }else{
            AnfuMusicDraftInfo model = adapter2.getItem(position);
            if (adapter2.isEditing()) {
                model.deleteChecked = !model.deleteChecked;
                adapter2.notifyItemChanged(position);
            }else{
                // A draft opens for editing only if a stored AudioDraftInfo matches its file path;
                // with no match the tap does nothing.
                AudioDraftInfoDB db = new AudioDraftInfoDB();
                AudioDraftInfo info = db.findByAudioPath(model.filePath);
                ViseLog.e(info);
                if (info != null) {//编辑
                    Intent intent = new Intent(this, CreateMusicActivity.class);
                    // The "IsEdited" flag and the AudioDraftInfo extra tell CreateMusicActivity to
                    // edit an existing draft rather than start a new one.
                    intent.putExtra("IsEdited", true);
                    intent.putExtra("AudioDraftInfo", info);
                    startActivity(intent);
                }
            }
        }
    }

    private void showSetAnfuPopupWindow(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Horizontal centre of the tapped item, in screen coordinates.
        int centerX = location[0]+anchor.getWidth()/2;

        // Uses the pop-up's layout param size, so it needs explicit width and height values in the
        // layout; the margins are screen coordinates and line up only if the parent frame begins
        // at the screen's top-left.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout_pop.getLayoutParams();
        // Places the pop-up just above the item and centred on it; e.g. an item at (100, 600) that
        // is 200 wide and a pop-up 160 by 80 give leftMargin 120 and topMargin 520.
        params.topMargin = location[1]-params.height;
        params.leftMargin = centerX-params.width/2;

        layout_pop.setLayoutParams(params);
        layout_pop.setVisibility(View.VISIBLE);
    }

    private void deleteCheckedInfo() {
        // Only one adapter is in editing mode at a time, so a music list that is not editing means
        // the drafts are being edited.
        if (adapter1.isEditing()) {
            List<AnfuMusicInfo> deleteInfos = new ArrayList<>();
            List<AnfuMusicInfo> list = adapter1.getData();
            for (AnfuMusicInfo model : list) {
                if (model.deleteChecked) {
                    deleteInfos.add(model);
                }
            }

            // With nothing checked, confirming simply leaves editing mode without a request.
            if (deleteInfos.isEmpty()) {
                adapter1.setEditing(false);
                hideDeleteLayout();
            }else{
                deleteMusicInfos(deleteInfos);
            }
        }else{
            List<AnfuMusicDraftInfo> deleteInfos = new ArrayList<>();
            List<AnfuMusicDraftInfo> list = adapter2.getData();
            for (AnfuMusicDraftInfo model : list) {
                if (model.deleteChecked) {
                    deleteInfos.add(model);
                }
            }

            if (deleteInfos.isEmpty()) {
                adapter2.setEditing(false);
                hideDeleteLayout();
            }else{
                deleteDrafts(deleteInfos);
            }
        }
    }

    private void deleteDrafts(List<AnfuMusicDraftInfo> deleteInfos) {
        // File and database work runs on a new thread, and the adapter is changed only back on the
        // UI thread.
        if (deleteInfos != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AudioDraftInfoDB db = new AudioDraftInfoDB();
                    BgmInfoDB bgmInfoDB = new BgmInfoDB();
                    LrcInfoDB lrcInfoDB = new LrcInfoDB();
                    for (AnfuMusicDraftInfo model : deleteInfos) {
                        // The audio file is deleted first; the draft record is still found
                        // afterwards because the lookup uses the stored path, not the file.
                        FileUtils.delete(model.filePath);//从手机删除安抚音乐音频文件
                        AudioDraftInfo audioDraftInfo = db.findByAudioPath(model.filePath);
                        if (audioDraftInfo != null) {
                            // Background music and lyric records linked by id are removed before
                            // the draft record that refers to them; a null id skips that lookup.
                            if (audioDraftInfo.bgmId!=null) {
                                bgmInfoDB.delete(bgmInfoDB.findByBgmId(audioDraftInfo.bgmId));//从数据库删除背景音乐
                            }
                            if (audioDraftInfo.lrcId!=null) {
                                lrcInfoDB.delete(lrcInfoDB.findByLrcId(audioDraftInfo.lrcId));//从数据库删除歌词
                            }
                            db.delete(audioDraftInfo);//从数据库删除AudioDraftInfo
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removes the deleted drafts from the adapter's backing list in place,
                            // then leaves editing mode and hides the bar.
                            adapter2.getData().removeAll(deleteInfos);//更新草稿列表
                            adapter2.setEditing(false);
                            hideDeleteLayout();
                        }
                    });
                }
            }).start();
        }
    }



    private void deleteMusicInfos(final List<AnfuMusicInfo> deleteInfos) {
        // The loading indicator is hidden again in onComplete.
        showLoading();

        String ids = "";
        for (AnfuMusicInfo musicInfo : deleteInfos) {
            if (musicInfo.deleteChecked) {
                // Builds a comma-separated id list; e.g. ids 5 and 9 give "5,9," and the trim
                // below makes it "5,9".
                ids += musicInfo.user_music_id+",";
            }
        }
        // Guards the trim so that an empty string never reaches substring with a negative end
        // index.
        if (ids.length()>0) {//去掉最后一个逗号
            ids = ids.substring(0,ids.length()-1);
        }

        Map<String,String> map = new HashMap<>();
        map.put("user_music_id",ids);

        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-cz/del-user-anfu-music", map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The checked items leave the local list only when the server responds; on
                        // failure they stay and a toast is shown.
                        adapter1.getData().removeAll(deleteInfos);//更新音乐列表
                        adapter1.setEditing(false);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter1.setEditing(false);
                        Toast.makeText(SleepMusicActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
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


    private void previewAnfuMusicOnDevice(AnfuMusicInfo model) {
        // Sends nothing while the current device is offline.
        if (MyApp.getInstance().currentDevice.isOnline()) {
            String url = model.url;

            Map<String,String> map = new HashMap<>();
            // ff_id is added to the command parameters only when the item carries one.
            if (model.ff_id != null) {
                map.put("ff_id",model.ff_id);
            }
            // Sends the item URL with the "audition_anfu_music" command and value "255" to the
            // current device.
            new SendCmdHelper(MyApp.getInstance().currentDevice.device_pid,"audition_anfu_music","255",url, map)
                    .setSendCmdCallBack(new SendCmdHelper.SendCmdCallBack() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void failed(int errcode) {
                        }
                    })
                    .send();
        }
    }

    private void stopPreviewAnfuMusicOnDevice(AnfuMusicInfo model) {
        if (MyApp.getInstance().currentDevice.isOnline()) {
            // Sends the "playoperate" command with value "3" and no URL; the callback ignores the
            // result.
            new SendCmdHelper(MyApp.getInstance().currentDevice.device_pid,"playoperate","3",null)
                    .setSendCmdCallBack(new SendCmdHelper.SendCmdCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void failed(int errcode) {

                        }
                    }).send();

            if (MyApp.getInstance().currentDevice.anfu_status == 1) {//如果正在执行安抚音乐。
                // The value is the string "1" followed by the device's music and light flags, e.g.
                // flags 1 and 0 give "110"; it is sent only while anfu_status is 1.
                sendSettingToDevice("anfu_control",
                                    "1"+MyApp.getInstance().currentDevice.anfu_music_flag+MyApp.getInstance().currentDevice.anfu_light_flag,
                                    null);

            }
        }
    }




    MyMusicPlayer musicPlayer;

    @Override
    protected void onPause() {
        super.onPause();

        // The null check covers a pause before initData has created the player.
        if (musicPlayer != null) musicPlayer.stop();

        // Preview and pop-up are cleared together, so on return no item is marked playing without
        // sound.
        adapter1.setPreviewMusicInfo(null);//取消试听
        layout_pop.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //停止播放
        if (musicPlayer != null) musicPlayer.destory();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading from page 1 here picks up changes made in CreateMusicActivity, such as a new
        // or edited draft.
        PageNum = 1;
        getServerData();

        getDrafts();
    }

    private void setAnfuMusicToDevice(final AnfuMusicInfo model) {
        new MessageDialog.Builder(getActivity())
                .setCancelable(false)
                .setAutoDismiss(false)
                .setMessage("确定设置为安抚音乐？")
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();

                        String url = model.url;
                        showLoading();

                        Map<String,String> map = new HashMap<>();
                        if (model.ff_id != null) {
                            map.put("ff_id",model.ff_id);
                        }
                        // Sends the "anfu_music_id" command with value "255", the item URL and an
                        // optional ff_id to the current device.
                        new SendCmdHelper(MyApp.getInstance().currentDevice.device_pid,"anfu_music_id","255",url, map)
                                .setSendCmdCallBack(new SendCmdHelper.SendCmdCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                layout_pop.setVisibility(View.GONE);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onComplete() {
                                        // Called on success and on failure alike, so the loading
                                        // indicator shown above is always hidden.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showComplete();
                                            }
                                        });
                                    }

                                    @Override
                                    public void failed(int errcode) {

                                    }
                                }).send();
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }




    @Override
    public void onLoadMoreRequested() {
        ViseLog.e("--- onLoadMoreRequested");
        // Increments before the request; getServerData rolls this back if the new page fails.
        PageNum++;
        getServerData();
    }



    private void sendSettingToDevice(String command,String value,String url) {
        // Shorthand for a command with no extra parameters.
        sendSettingToDevice(command,value,url,null);
    }

    private void sendSettingToDevice(String command, String value, String url, Map<String,String> mapParam) {
        // Sends any command to the current device with a callback that ignores every result.
        new SendCmdHelper(MyApp.getInstance().currentDevice.device_pid,command,value,url,mapParam)
                .setSendCmdCallBack(new SendCmdHelper.SendCmdCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void failed(int errcode) {

                    }
                }).send();
    }
}
