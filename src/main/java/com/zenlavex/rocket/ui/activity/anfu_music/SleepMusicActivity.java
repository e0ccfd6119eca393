/*
 * Shows two horizontal lists, a paged server list of anfu music items and the draft list read
 * through AnfuMusicDraftListGetHelper, and reloads both from page one on every resume. Tapping a
 * server item plays it on the phone, sends a preview command to the current device and floats a
 * popup above the item; tapping that popup asks for confirmation before a second command sets the
 * item's url on the device. Either list can enter an editing mode where taps toggle deleteChecked
 * flags and the delete button removes the checked server items through an HTTP request or deletes
 * the checked drafts' files on a background thread. Network and helper callbacks post every
 * adapter change back through runOnUiThread.
 */
package com.zenlavex.rocket.ui.activity.anfu_music;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.base.BaseDialog;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.AnfuMusicDraftInfo;
import com.zenlavex.rocket.bean.AnfuMusicInfo;
import com.zenlavex.rocket.bean.BaseListJson;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.music_player.MyMusicPlayer;
import com.zenlavex.rocket.ui.adapter.AnfuMusicDraftListHorizonAdapter;
import com.zenlavex.rocket.ui.adapter.AnfuMusicListHorizonAdapter;
import com.zenlavex.rocket.ui.dialog.MessageDialog;
import com.zenlavex.rocket.utils.datahelper.AnfuMusicDraftListGetHelper;
import com.zenlavex.rocket.utils.datahelper.SendCmdHelper;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.zenlavex.rocket.widget.HorizonLoadMoreView;
import com.zenlavex.rocket.widget.MusicPopupWindow;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click and load-more listener for both lists, so onItemClick tells the adapters
 * apart by identity; only adapter1 is given the load-more listener.
 */
public class SleepMusicActivity extends AdapterHeightActivity implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.recyclerView_1)
    RecyclerView recyclerView_1;
    @BindView(R.id.recyclerView_2)
    RecyclerView recyclerView_2;
    /**
     * Floating popup placed by showSetAnfuPopupWindow; its params are cast to
     * FrameLayout.LayoutParams, so its parent has to be a FrameLayout.
     */
    @BindView(R.id.layout_pop)
    View layout_pop;
    /**
     * Shown while adapter2 is editing, so it covers the server list during draft editing.
     */
    @BindView(R.id.layout_cover_1)
    View layout_cover_1;
    /**
     * Shown while adapter1 is editing, so it covers the draft list during server-list editing.
     */
    @BindView(R.id.layout_cover_2)
    View layout_cover_2;
    @BindView(R.id.layout_delete)
    View layout_delete;

    AnfuMusicListHorizonAdapter adapter1;
    AnfuMusicDraftListHorizonAdapter adapter2;
    MusicPopupWindow musicPopupWindow;

    /**
     * Created in initData; the null checks in onPause and onDestroy cover the case where it was
     * never created.
     */
    MyMusicPlayer musicPlayer;

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping playback and clearing the preview together keeps the highlighted item and the
        // popup from outliving the sound once the screen is left.
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
        adapter1.setPreviewMusicInfo(null);
        layout_pop.setVisibility(View.GONE);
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
        return R.layout.activity_sleep_music;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to page 1 makes getServerData replace adapter1's data with setNewData rather
        // than append to it; the drafts are re-read on every resume as well.
        PageNum = 1;
        getServerData();
        getDrafts();
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        setTitleBarTransparent();
        setTitleBarDark();
        setLeftIcon(R.drawable.icon_back_new_dark);

        hideDeleteLayout();

        adapter1 = new AnfuMusicListHorizonAdapter(2);
        // Server items scroll sideways in two rows; the draft list below uses a single row.
        recyclerView_1.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false));
        adapter1.bindToRecyclerView(recyclerView_1);
        adapter1.setOnItemClickListener(this);
        adapter1.setLoadMoreView(new HorizonLoadMoreView());
        // Passing recyclerView_1 lets the adapter call onLoadMoreRequested when that list is
        // scrolled to its end.
        adapter1.setOnLoadMoreListener(this, recyclerView_1);

        adapter2 = new AnfuMusicDraftListHorizonAdapter(1);
        recyclerView_2.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        adapter2.bindToRecyclerView(recyclerView_2);
        adapter2.setOnItemClickListener(this);

        layout_cover_1.setVisibility(View.GONE);
        layout_cover_2.setVisibility(View.GONE);
        layout_pop.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        musicPlayer = new MyMusicPlayer();
    }

    @Override
    @OnClick({2131296634, 2131296601, 2131296612, 2131296613, 2131296599, 2131296600, 2131296369, 2131296358})
    public void onClick(View view) {
        switch (view.getId()) {
            // Leaves editing on whichever list was editing and removes both covers and the delete
            // bar.
            case R.id.btn_cancel:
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
            // Stops any preview and hides the popup before editing starts, so from here on taps on
            // server items only toggle deleteChecked.
            case R.id.layout_manager_1:
                adapter1.setPreviewMusicInfo(null);
                musicPlayer.stop();
                adapter1.setEditing(true);
                layout_cover_2.setVisibility(View.VISIBLE);
                showDeleteLayout();
                layout_pop.setVisibility(View.GONE);
                break;
            case R.id.layout_create:
                startActivity(CreateMusicActivity.class);
                break;
            case R.id.layout_manager_2:
                adapter1.setPreviewMusicInfo(null);
                musicPlayer.stop();
                adapter2.setEditing(true);
                layout_cover_1.setVisibility(View.VISIBLE);
                showDeleteLayout();
                layout_pop.setVisibility(View.GONE);
                break;
            // The popup is hidden on every path that clears the previewed item, so while it is
            // visible getPreviewMusicInfo holds the item last tapped.
            case R.id.layout_pop:
                setAnfuMusicToDevice(adapter1.getPreviewMusicInfo());
                break;

            // Acts on whichever list is in editing mode; the delete bar is only shown after one of
            // the two manager buttons.
            case R.id.btn_delete:
                deleteCheckedInfo();
                break;
        }
    }

    private void showDeleteLayout() {
        layout_delete.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides both covers, so every exit from editing restores touch on both lists.
     */
    private void hideDeleteLayout() {
        layout_cover_1.setVisibility(View.GONE);
        layout_cover_2.setVisibility(View.GONE);
        layout_delete.setVisibility(View.GONE);
    }


    /**
     * One-based page of the server list; onLoadMoreRequested raises it and a failed load-more
     * lowers it again.
     */
    private int PageNum = 1;
    /**
     * Never sent to the server; a page with fewer items than this is taken as the last one.
     */
    final int PagerLimit = 20;

    private void getServerData() {
        Map<String, String> param = new HashMap<>();
        param.put("page", PageNum + "");
        // PageNum can change before the response arrives, so the callback keeps the page it asked
        // for to choose between setNewData and addData.
        final int page = PageNum;
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-cz/get-user-anfu-music-list", param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {

                Type type = new TypeToken<BaseListJson<AnfuMusicInfo>>() {
                }.getType();
                BaseListJson<AnfuMusicInfo> obj = GsonUtils.fromJson(response, type);
                List<AnfuMusicInfo> list = obj.data;
                // A null data field still ends the current load with loadMoreComplete, so the list
                // can ask again.
                if (list != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (page == 1)
                                adapter1.setNewData(list);
                            else
                                adapter1.addData(list);

                            // For example, 20 items calls loadMoreComplete and the next scroll
                            // asks for the next page, while 7 items calls loadMoreEnd(true), which
                            // stops further requests and hides the footer.
                            if (list.size() < PagerLimit)
                                adapter1.loadMoreEnd(true);
                            else
                                adapter1.loadMoreComplete();
                        }
                    });
                } else {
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
                        // Rolls back only for a load-more page that is still the newest request,
                        // so a retry asks for the same page: page 3 failing with PageNum at 3 sets
                        // it to 2, and the next load-more raises it back to 3; a page-1 failure
                        // leaves it at 1.
                        if (page > 1 && PageNum == page) {
                            PageNum--;
                        }
                        adapter1.loadMoreFail();
                    }
                });
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void noNetwork() {

            }
        });
    }

    private void getDrafts() {
        // The callback can arrive off the UI thread, hence runOnUiThread before touching adapter2.
        new AnfuMusicDraftListGetHelper(this)
                .setAnfuMusicDraftListCallBack(new AnfuMusicDraftListGetHelper.AnfuMusicDraftListCallBack() {
                    @Override
                    public void onGet(final List<AnfuMusicDraftInfo> anfuMusicDraftInfoList) {
                        // A null result leaves the drafts already shown untouched.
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

        if (adapter == adapter1) {
            final AnfuMusicInfo anfuMusicInfo = adapter1.getItem(position);
            // In editing mode a tap only flips the flag and redraws that one row; nothing is
            // played.
            if (adapter1.isEditing()) {
                anfuMusicInfo.deleteChecked = !anfuMusicInfo.deleteChecked;
                adapter1.notifyItemChanged(position);
                return;
            }
            // Tapping the item already being previewed acts as a toggle and ends the preview.
            if (anfuMusicInfo == adapter1.getPreviewMusicInfo()) {
                musicPlayer.stop();
                adapter1.setPreviewMusicInfo(null);
                layout_pop.setVisibility(View.GONE);
                return;
            }
            // The phone player gets the URL-decoded url, while previewAnfuMusicOnDevice sends the
            // url as stored.
            musicPlayer.startPlay(EncodeUtils.urlDecode(anfuMusicInfo.url));
            adapter1.setPreviewMusicInfo(anfuMusicInfo);
            showSetAnfuPopupWindow(view);
            previewAnfuMusicOnDevice(anfuMusicInfo);

        } else {
            // Draft taps have an effect only in editing mode.
            AnfuMusicDraftInfo anfuMusicDraftInfo = adapter2.getItem(position);
            if (adapter2.isEditing()) {
                anfuMusicDraftInfo.deleteChecked = !anfuMusicDraftInfo.deleteChecked;
                adapter2.notifyItemChanged(position);
                return;
            }
        }
    }

    // Places the popup layout just above the clicked item, centered horizontally on it
    private void showSetAnfuPopupWindow(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int centerXX = location[0] + view.getWidth() / 2;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout_pop.getLayoutParams();
        // Screen coordinates are used directly as margins, and height and width are read from the
        // params, so fixed pixel sizes are needed; e.g. an item at x=300, y=800 with width 200 and
        // a 160x120 popup gives centerXX 400, leftMargin 320 and topMargin 680.
        layoutParams.topMargin = location[1] - layoutParams.height;
        layoutParams.leftMargin = centerXX - layoutParams.width / 2;
        layout_pop.setLayoutParams(layoutParams);

        layout_pop.setVisibility(View.VISIBLE);
    }

    private void deleteCheckedInfo() {
        // Any state other than adapter1 editing falls to the draft branch.
        if (adapter1.isEditing()) {
            List<AnfuMusicInfo> deleteInfos = new ArrayList<>();
            for (AnfuMusicInfo anfuMusicInfo : adapter1.getData()) {
                if (anfuMusicInfo.deleteChecked) {
                    deleteInfos.add(anfuMusicInfo);
                }
            }
            // With nothing checked the delete button just leaves editing mode.
            if (deleteInfos.isEmpty()) {
                adapter1.setEditing(false);
                hideDeleteLayout();
            } else {
                deleteMusicInfos(deleteInfos);
            }
        } else {
            List<AnfuMusicDraftInfo> deleteInfos = new ArrayList<>();
            for (AnfuMusicDraftInfo anfuMusicDraftInfo : adapter2.getData()) {
                if (anfuMusicDraftInfo.deleteChecked) {
                    deleteInfos.add(anfuMusicDraftInfo);
                }
            }
            if (deleteInfos.isEmpty()) {
                adapter2.setEditing(false);
                hideDeleteLayout();
            } else {
                deleteDrafts(deleteInfos);
            }
        }
    }

    /**
     * Files are deleted off the UI thread; the list is changed on the UI thread only after every
     * file in the batch has been handled.
     */
    private void deleteDrafts(final List<AnfuMusicDraftInfo> deleteInfos) {
        if (deleteInfos != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (AnfuMusicDraftInfo anfuMusicDraftInfo : deleteInfos) {
                        FileUtils.delete(anfuMusicDraftInfo.filePath);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removes the deleted drafts from the adapter's backing list by
                            // equality before editing ends.
                            adapter2.getData().removeAll(deleteInfos);
                            adapter2.setEditing(false);
                            hideDeleteLayout();
                        }
                    });
                }
            }).start();
        }
    }

    private void deleteMusicInfos(final List<AnfuMusicInfo> deleteInfos) {
        // Paired with showComplete in onComplete, which runs after both success and failure.
        showLoading();
        String music_ids = "";
        for (AnfuMusicInfo anfuMusicInfo : deleteInfos) {
            if (!anfuMusicInfo.deleteChecked) {
                continue;
            }
            // Builds a comma-separated id list: ids 12 and 15 give "12,15," which the trim below
            // turns into "12,15".
            music_ids += anfuMusicInfo.user_music_id + ",";
        }
        // Guards the trim so an empty string never reaches substring with a negative end.
        if (music_ids.length() > 0) {
            music_ids = music_ids.substring(0, music_ids.length() - 1);
        }
        Map<String, String> param = new HashMap<>();
        param.put("user_music_id", music_ids);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-cz/del-user-anfu-music", param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Items leave the list only once the server has answered; onComplete then
                        // ends editing and loading either way.
                        adapter1.getData().removeAll(deleteInfos);
                        adapter1.setEditing(false);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {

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

            @Override
            public void noNetwork() {

            }
        });
    }

    /**
     * Fire-and-forget: every callback is empty, so the phone keeps playing whether or not the
     * device accepts the preview; it needs currentDevice set on MyApp.
     */
    private void previewAnfuMusicOnDevice(AnfuMusicInfo anfuMusicInfo) {
        // The same serial number value is sent with the set command in setAnfuMusicToDevice.
        String serial_number = "255";
        String music_url = anfuMusicInfo.url;
        new SendCmdHelper(MyApp.getInstance().currentDevice.device_pid, "audition_anfu_music", serial_number, music_url)
                .setSendCmdCallBack(new SendCmdHelper.SendCmdCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void failed(int code) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }).send();
    }

    private void setAnfuMusicToDevice(final AnfuMusicInfo anfuMusicInfo) {
        // setAutoDismiss(false) means each button dismisses the dialog itself, as both listeners
        // do.
        new MessageDialog.Builder(getActivity())
                .setCancelable(false)
                .setAutoDismiss(false)
                .setMessage("确定设置为安抚音乐？")
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        String serial_number = "255";
                        String music_url = anfuMusicInfo.url;
                        // The loading state is closed in onComplete; the popup is hidden only on
                        // success, so after a failure it stays for another try.
                        showLoading();
                        new SendCmdHelper(MyApp.getInstance().currentDevice.device_pid, "anfu_music_id", serial_number, music_url)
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
                                    public void failed(int code) {

                                    }

                                    @Override
                                    public void onComplete() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showComplete();
                                            }
                                        });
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
        // Raised before the request so getServerData captures the new page; onFailure lowers it if
        // that page fails.
        PageNum++;
        getServerData();
    }
}
