/*
 * Shows a bottom-sheet dialog for picking background music, with optional playback and a start
 * offset. It loads music categories from the server, shows each category's tracks in a
 * horizontally scrolling grid, and plays the picked track through the player from MyApp. Dragging
 * the waveform sets the start offset. The Builder holds all state: the selected BgmInfo, the
 * duration reported by the player, the offset in milliseconds and the current tag index. create()
 * fetches tags, which builds one list helper per tag and loads the first tag. Item clicks drive
 * playback, and either button dismisses the dialog, detaches the player listener, mutes, and on
 * confirm reports the selection through OnListener.
 */
package com.zenlavex.rocket.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlavex.base.BaseDialog;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BgmInfo;
import com.zenlavex.rocket.bean.BgmTagInfo;
import com.zenlavex.rocket.common.MyDialogFragment;
import com.zenlavex.rocket.music_player.MyMusicPlayer;
import com.zenlavex.rocket.ui.adapter.BgmInfoAdapter;
import com.zenlavex.rocket.ui.adapter.BgmTagAdapter;
import com.zenlavex.rocket.utils.datahelper.GetBgmInfoListHelper;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.zenlavex.rocket.widget.AudioWaveView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SeletBgmDialog {

    /**
     * Serves as the click listener for both buttons and the item-click listener for both adapters;
     * onItemClick tells the adapters apart by reference.
     */
    public static final class Builder
            extends MyDialogFragment.Builder<SeletBgmDialog.Builder>
            implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

        private BgmTagAdapter tagAdapter;
        private BgmInfoAdapter infoAdapter;
        private RecyclerView recyclerView_1;
        private RecyclerView recyclerView_2;

        final int PagerLimit = 10;
        /**
         * Read by getTags when create() runs, so isStoryBgm must be called before create(); it
         * picks the tag endpoint and is passed to every list helper.
         */
        boolean storyBgm = false;


        /**
         * One helper per tag, index-aligned with the tag adapter's data; stays null until the tag
         * request returns a non-empty list.
         */
        List<GetBgmInfoListHelper> getBgmInfoListHelpers;

        /**
         * Index of the tag whose list is shown; async list callbacks compare against it to drop
         * results for a tag the user has left.
         */
        int tagPosition;

        private OnListener mListener;
        private BgmInfo selectedBgmInfo;
        /**
         * Duration in milliseconds from the player's onGetDuration; zero means nothing is loaded,
         * which makes waveform scrolling a no-op.
         */
        private int selectedBgmDuration;
        /**
         * Applied only when the user clicks a track; a track preselected through
         * setSelectedBgmInfo starts at volume 0.
         */
        private float volume;
        /**
         * Start offset in milliseconds; it is copied into selectedBgmInfo only when the confirm
         * button is pressed.
         */
        private int bgmStartTime;


        private AudioWaveView waveview;
        private TextView tv_starttime;

        public Builder(FragmentActivity activity) {
            super(activity);
            setContentView(R.layout.dialog_select_bgm);
            setAnimStyle(BaseDialog.AnimStyle.BOTTOM);

            recyclerView_1 = findViewById(R.id.recyclerView_1);
            recyclerView_2 = findViewById(R.id.recyclerView_2);
            waveview = findViewById(R.id.waveview);
            tv_starttime = findViewById(R.id.tv_starttime);

            tagAdapter = new BgmTagAdapter();
            infoAdapter = new BgmInfoAdapter();

            recyclerView_1.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            tagAdapter.bindToRecyclerView(recyclerView_1);
            tagAdapter.setOnItemClickListener(this);


            // Two rows that scroll sideways, filled column by column.
            recyclerView_2.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false));
            infoAdapter.bindToRecyclerView(recyclerView_2);
            infoAdapter.setOnItemClickListener(this);
            // The empty view stays visible while a tag's first page is loading.
            infoAdapter.setEmptyView(R.layout.empty_common, recyclerView_2);


            findViewById(R.id.btn_cancel).setOnClickListener(this);
            findViewById(R.id.btn_sure).setOnClickListener(this);


            // bgmStartTime is still 0 here, so the label starts at 00:00.
            updateStartTimeText(bgmStartTime);


            // Replaces the player's listener; onClick later installs a no-op listener so callbacks
            // stop reaching this dialog once it closes.
            MyApp.getInstance().getBgmPlayer().setPlayerListener(new MyMusicPlayer.PlayerListener() {
                @Override
                public void onGetDuration(int duration) {

                    selectedBgmDuration = duration;
                    waveview.setTotalDuration(selectedBgmDuration);

                    // Restores a saved offset on the waveform, for example a start of 30000 ms on
                    // a 120000 ms track seeks to progress 0.25.
                    if (selectedBgmInfo.bgmStartTime > 0) {
                        float progress = selectedBgmInfo.bgmStartTime * 1.0f / selectedBgmDuration;
                        waveview.seekTo(progress);
                    }

                }

                @Override
                public void onPlayFinish() {

                }
            });

            waveview.setOnScrollPositionProgressListener(new AudioWaveView.onScrollPositionProgressListener() {
                @Override
                public void onScrollTo(float progress) {

                    if (selectedBgmInfo == null || selectedBgmDuration == 0) //播放时才能设置开始播放的时间！
                        return;

                    ViseLog.e("waveview progress :" + progress + " " + selectedBgmDuration * progress);
                    // Progress is a fraction of the track, for example 0.5 of 180000 ms gives
                    // 90000 ms, shown as 01:30, and the player seeks there.
                    bgmStartTime = (int) (selectedBgmDuration * progress);

                    updateStartTimeText(bgmStartTime);
                    MyApp.getInstance().getBgmPlayer().seekToPlaying(bgmStartTime);
                }
            });
        }

        @Override
        public BaseDialog create() {
            // Tags are requested only now, so settings made on the builder beforehand, such as
            // storyBgm, are in effect.
            getTags();

            return super.create();
        }

        public Builder setVolume(float volume) {
            this.volume = volume;
            return this;
        }

        public Builder isStoryBgm(boolean storyBgm) {
            this.storyBgm = storyBgm;
            return this;
        }

        /**
         * A preselected track is played at volume 0 so the player reports its duration and the
         * waveform can seek to the saved offset without audible sound.
         */
        public Builder setSelectedBgmInfo(BgmInfo bgmInfo) {

            this.selectedBgmInfo = bgmInfo;
            infoAdapter.setSelectedBgmInfo(bgmInfo, null);
            if (bgmInfo != null) {
                bgmStartTime = bgmInfo.bgmStartTime;
                updateStartTimeText(bgmStartTime);
                MyApp.getInstance().getBgmPlayer().setVolume(0);
                MyApp.getInstance().getBgmPlayer().startPlay(bgmInfo.music_url);
            }

            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View v) {
            // Both buttons close the dialog; the switch below only decides what is reported.
            getDialog().dismiss();
            MyApp.getInstance().getBgmPlayer().setPlayerListener(new MyMusicPlayer.PlayerListener() {
                @Override
                public void onGetDuration(int duration) {
                }

                @Override
                public void onPlayFinish() {
                }
            });

            switch (v.getId()) {
                case R.id.btn_cancel:
                    MyApp.getInstance().getBgmPlayer().mute();
                    break;

                case R.id.btn_sure:
                    MyApp.getInstance().getBgmPlayer().mute();

                    if (selectedBgmInfo != null) {
                        // The offset from scrolling is written back here only, so cancelling keeps
                        // the item's previous bgmStartTime unless a track click already reset it.
                        selectedBgmInfo.bgmStartTime = bgmStartTime;
                    }

                    if (mListener != null) {
                        // Can deliver null when the blank first entry was chosen or nothing was
                        // ever selected.
                        mListener.onSelect(selectedBgmInfo);
                    }
                    break;
            }

        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            if (adapter == tagAdapter) {
                tagAdapter.setSelectedPosition(position);

                tagPosition = position;

                getBgmInfoList(tagPosition);
            } else {

                // Position 0 is the blank entry that getBgmInfoList inserts; choosing it clears
                // the selection, resets the waveform and label, and stops playback.
                if (position == 0) {
                    selectedBgmDuration = 0;
                    selectedBgmInfo = null;
                    waveview.seekTo(0);
                    waveview.setTotalDuration(0);
                    updateStartTimeText(0);
                    MyApp.getInstance().getBgmPlayer().stop();
                    infoAdapter.setSelectedBgmInfo(selectedBgmInfo, null);
                } else {


                    // Compared by reference: clicking the track already playing does nothing, so
                    // its offset and playback are kept.
                    if (selectedBgmInfo == infoAdapter.getData().get(position)) {
                        return;
                    }
                    selectedBgmInfo = infoAdapter.getData().get(position);


                    // A newly picked track always starts from zero, both on screen and in the item
                    // itself.
                    waveview.seekTo(0);
                    updateStartTimeText(0);
                    bgmStartTime = 0;
                    selectedBgmInfo.bgmStartTime = 0;

                    infoAdapter.setSelectedBgmInfo(selectedBgmInfo, selectedBgmInfo);
                    MyApp.getInstance().getBgmPlayer().stop();
                    MyApp.getInstance().getBgmPlayer().setVolume(volume);
                    MyApp.getInstance().getBgmPlayer().startPlay(selectedBgmInfo.music_url);

                    if (bgmStartTime > 0) {
                        MyApp.getInstance().getBgmPlayer().seekToPlaying(bgmStartTime);
                    }
                }
            }
        }


        @Override
        protected void dismiss() {
            super.dismiss();

        }

        /**
         * 更新时刻文本
         */
        private void updateStartTimeText(int startTime) {

            // Integer division drops milliseconds, for example 95000 ms becomes 95 s and shows
            // 01:35; minutes are not capped, so 3600000 ms shows 60:00.
            int second = startTime / 1000;

            int m = second / 60;
            int s = second % 60;
            tv_starttime.setText(String.format("%02d:%02d", m, s));
        }

        /**
         * 获取背景音乐分类
         */
        private void getTags() {

            // Relative path; MConfig.SERVER_URL is prepended in the request below.
            String apiUrl = "user-cz/get-background-music-tag";
            if (storyBgm) {
                apiUrl = "user-cz-story/get-background-story-tag";
            }

            MyHttpUtil.doGet(MConfig.SERVER_URL + apiUrl, null, new MyHttpUtil.MyHttpCallBack() {

                @Override
                public void onResponse(String json) {

                    try {

                        JSONObject jsonObject = new JSONObject(json);

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        List<BgmTagInfo> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            BgmTagInfo bgmTagInfo = new BgmTagInfo();
                            // getString throws if an entry lacks title, and the catch below then
                            // drops the whole tag list, not just that entry.
                            bgmTagInfo.title = item.getString("title");

                            if (item.has("cate_id"))
                                bgmTagInfo.cate_id = item.getString("cate_id");
                            if (item.has("back_cate_id"))
                                bgmTagInfo.back_cate_id = item.getString("back_cate_id");


                            // Entries carrying only back_cate_id use it as cate_id, so each helper
                            // still gets a category id.
                            if (bgmTagInfo.cate_id == null && bgmTagInfo.back_cate_id != null) {
                                bgmTagInfo.cate_id = bgmTagInfo.back_cate_id;
                            }

                            list.add(bgmTagInfo);
                        }

                        // An empty tag list leaves the helpers null and the dialog with no tags or
                        // music.
                        if (!list.isEmpty()) {

                            getBgmInfoListHelpers = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                getBgmInfoListHelpers.add(new GetBgmInfoListHelper(list.get(i).cate_id, storyBgm));
                            }

                            // Posting to the view runs adapter updates on the UI thread; the two
                            // posts run in order, so tags are shown before the first list is
                            // requested.
                            recyclerView_1.post(new Runnable() {
                                @Override
                                public void run() {
                                    tagAdapter.setNewData(list);
                                }
                            });

                            tagPosition = 0;


                            recyclerView_1.post(new Runnable() {
                                @Override
                                public void run() {
                                    getBgmInfoList(tagPosition);
                                }
                            });


                        }

                    } catch (JSONException e) {
                        ViseLog.e(e);
                    }

                }

                // Failure and no-network callbacks do nothing, so the tag row stays empty without
                // any message.
                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void noNetwork() {

                }

                @Override
                public void onComplete() {

                }
            });


        }

        /**
         * 获取背景音乐列表信息
         */
        private void getBgmInfoList(int tagPosition) {


            // Reuses data the helper already holds, so switching back to a tag shows its list
            // without a new request.
            List<BgmInfo> bgmInfoList = getBgmInfoListHelpers.get(tagPosition).getSearchedData();
            if (bgmInfoList != null && !bgmInfoList.isEmpty()) {

                infoAdapter.setNewData(bgmInfoList);

            } else {

                infoAdapter.setNewData(null);
                infoAdapter.getEmptyView().setVisibility(View.VISIBLE);

                // The listener is set before startQueryFirstPage so the first result is delivered
                // to it; it replaces any earlier listener on this helper.
                final GetBgmInfoListHelper getBgmInfoListHelper = getBgmInfoListHelpers.get(tagPosition);
                getBgmInfoListHelper.setOnGetBgmInfoListListener(new GetBgmInfoListHelper.OnGetBgmInfoListListener() {
                    @Override
                    public void onGet(final List<BgmInfo> totalList, final int pagerSize) {
                        recyclerView_2.post(new Runnable() {
                            @Override
                            public void run() {

                                // Leading blank entry lets the user pick "no music"
                                BgmInfo blankBgmInfo = new BgmInfo();
                                blankBgmInfo.title = "";
                                // The blank entry is inserted before the stale check, so the list
                                // is changed even when its result is then discarded.
                                totalList.add(0, blankBgmInfo);
                                // If the user switched tags while this page loaded, the result
                                // belongs to another helper and is ignored so it cannot overwrite
                                // the list now shown.
                                if (getBgmInfoListHelper != getBgmInfoListHelpers.get(Builder.this.tagPosition)) {
                                    return;
                                }

                                infoAdapter.getEmptyView().setVisibility(View.GONE);
                                infoAdapter.setNewData(totalList);
                            }
                        });
                    }
                });
                getBgmInfoListHelper.startQueryFirstPage();


            }
        }

        /**
         * 加载下一页
         */
        private void queryNextPager(int tagPosition) {
            // Replaces the helper's listener, so pages after this one replace the adapter data
            // with the helper's full accumulated list; no blank entry is added and no stale-tag
            // check is made here.
            final GetBgmInfoListHelper getBgmInfoListHelper = getBgmInfoListHelpers.get(tagPosition);
            getBgmInfoListHelper.setOnGetBgmInfoListListener(new GetBgmInfoListHelper.OnGetBgmInfoListListener() {
                @Override
                public void onGet(final List<BgmInfo> totalList, final int pagerSize) {
                    recyclerView_2.post(new Runnable() {
                        @Override
                        public void run() {

                            infoAdapter.setNewData(totalList);
                        }
                    });
                }
            });

            getBgmInfoListHelper.startQueryMore();
        }
    }

    /**
     * Receives the confirmed BgmInfo with its start offset set, or null when no track was chosen.
     */
    public interface OnListener {

        void onSelect(BgmInfo bgmInfo);

    }
}
