/*
 * Builds a bottom-sliding dialog for choosing background music and a start offset within it. On
 * create(), tags are fetched from the server and fill a horizontal tag list; choosing a tag fills
 * a two-row horizontal grid of tracks from that tag's GetBgmInfoListHelper. Picking a track plays
 * it on the app-wide bgm player, and scrolling the wave view sets a start offset in milliseconds
 * that is shown as mm:ss and seeked on the player. Both buttons mute the player and dismiss; Sure
 * also writes the offset into the chosen BgmInfo and passes it to OnListener. The dialog installs
 * its own PlayerListener on the shared player and swaps in a no-op one on close, and isStoryBgm
 * must be called before create() because the tag request reads it there.
 */
package com.calrevan.app.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.BgmInfo;
import com.calrevan.app.bean.BgmTagInfo;
import com.calrevan.app.common.MyDialogFragment;
import com.calrevan.app.play_music.PlayerListener;
import com.calrevan.app.ui.adapter.BgmInfoAdapter;
import com.calrevan.app.ui.adapter.BgmTagAdapter;
import com.calrevan.app.utils.datahelper.GetBgmInfoListHelper;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.app.widget.AudioWaveView;
import com.calrevan.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   : 选择背景音乐
 */
public final class SeletBgmDialog {

    /**
     * Holds all dialog state; list clicks, player callbacks and runnables posted to the
     * RecyclerViews all read and write these fields on the UI thread.
     */
    public static final class Builder
            extends MyDialogFragment.Builder<Builder>
            implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

        private AudioWaveView waveview;
        private TextView tv_starttime;
        private BgmTagAdapter tagAdapter;
        private BgmInfoAdapter infoAdapter;
        /**
         * Null means no background music; otherwise it is an item of the adapter's data, which
         * lets onItemClick detect a repeated click by identity.
         */
        private BgmInfo selectedBgmInfo;
        private OnListener mListener;
        /**
         * Only applied when the user picks a track from the list, not to a track preselected
         * through setSelectedBgmInfo.
         */
        private float volume;
        /**
         * Start offset in milliseconds, changed by wave scrolling and reset to 0 when another
         * track is picked.
         */
        private int bgmStartTime;
        /**
         * Zero until the player reports a duration, and reset to zero when the blank item is
         * picked, which disables wave scrolling.
         */
        private int selectedBgmDuration;

        private RecyclerView recyclerView_1;
        private RecyclerView recyclerView_2;

        final int PagerLimit = 10;
        /**
         * Index of the tag whose list is wanted on screen; late list responses for any other tag
         * are dropped.
         */
        int tagPosition;
        /**
         * One helper per tag in the same order as the tag list, so a tag position indexes it
         * directly; null until tags arrive.
         */
        List<GetBgmInfoListHelper> getBgmInfoListHelpers;
        /**
         * Switches both the tag endpoint and the helpers' queries to the story variants.
         */
        boolean storyBgm = false;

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

            recyclerView_1.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            tagAdapter.bindToRecyclerView(recyclerView_1);
            tagAdapter.setOnItemClickListener(this);

            // Two rows laid out horizontally, so tracks fill column by column.
            recyclerView_2.setLayoutManager(new GridLayoutManager(getContext(),2, RecyclerView.HORIZONTAL,false));
            infoAdapter.bindToRecyclerView(recyclerView_2);
            infoAdapter.setOnItemClickListener(this);
            // The empty view is also shown while a tag's first page is loading.
            infoAdapter.setEmptyView(R.layout.empty_common,recyclerView_2);

            findViewById(R.id.btn_cancel).setOnClickListener(this);
            findViewById(R.id.btn_sure).setOnClickListener(this);

            // bgmStartTime is still 0 here, so the label starts as 00:00.
            updateStartTimeText(bgmStartTime);

            // Once the player knows the duration, the wave view gets its length and moves to the
            // stored start; for example, a start of 30000 in a 120000 track gives seekTo(0.25).
            MyApp.getInstance().getBgmPlayer().setPlayerListener(new PlayerListener() {
                @Override
                public void onGetDuration(int duration) {
                    selectedBgmDuration = duration;
                    waveview.setTotalDuration(selectedBgmDuration);
                    if (selectedBgmInfo.bgmStartTime > 0) {
                        float pro = selectedBgmInfo.bgmStartTime * 1f / selectedBgmDuration;
                        waveview.seekTo(pro);
                    }
                }

                @Override
                public void onPlayFinish() {

                }
            });
            // Converts wave progress from 0 to 1 into a start time; for example, 0.5 of 180000
            // gives 90000, shown as 01:30, and the player seeks there.
            waveview.setOnScrollPositionProgressListener(new AudioWaveView.onScrollPositionProgressListener() {
                @Override
                public void onScrollTo(float progress) {
                    if (selectedBgmInfo == null || selectedBgmDuration == 0)
                        return;
                    ViseLog.e("waveview progress :" + progress + " " + selectedBgmDuration * progress);
                    bgmStartTime = (int) (selectedBgmDuration * progress);
                    updateStartTimeText(bgmStartTime);
                    MyApp.getInstance().getBgmPlayer().seekToPlaying(bgmStartTime);
                }
            });

        }

        @Override
        public BaseDialog create() {
            // The tag request is asynchronous, so the dialog is created first and the lists fill
            // in when the response arrives.
            getTags();
            return super.create();
        }

        public Builder setVolume(float volume){
            this.volume = volume;
            return this;
        }

        public Builder isStoryBgm(boolean isb){
            this.storyBgm = isb;
            return this;
        }

        /**
         * For a preselected track, restores its saved start and starts it at volume 0; the
         * duration callback then moves the wave view to that start.
         */
        public Builder setSelectedBgmInfo(BgmInfo bgm){
            this.selectedBgmInfo = bgm;
            infoAdapter.setSelectedBgmInfo(selectedBgmInfo,null);
            if (selectedBgmInfo!=null){
                bgmStartTime = selectedBgmInfo.bgmStartTime;
                updateStartTimeText(bgmStartTime);
                MyApp.getInstance().getBgmPlayer().setVolume(0f);
                MyApp.getInstance().getBgmPlayer().startPlay(selectedBgmInfo.music_url);
            }
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View v) {
            // The no-op listener goes in before dismissing, so later player callbacks no longer
            // reach this dialog's views.
            releasePlayerListener();
            getDialog().dismiss();
            switch (v.getId()){
                case R.id.btn_cancel:
                    // Cancel leaves the selection and the listener untouched.
                    MyApp.getInstance().getBgmPlayer().mute();
                    break;
                case R.id.btn_sure:
                    MyApp.getInstance().getBgmPlayer().mute();
                    if (selectedBgmInfo!=null){
                        // The scrolled offset is copied into the BgmInfo only here; with no
                        // selection the listener receives null.
                        selectedBgmInfo.bgmStartTime = bgmStartTime;
                    }

                    if (mListener != null) {
                        mListener.onSelect(selectedBgmInfo);
                    }
                    break;
            }
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // A tag click highlights the tag and shows its cached or freshly queried track list.
            if (adapter == tagAdapter){
                tagAdapter.setSelectedPosition(position);
                tagPosition = position;
                getBgmInfoList(tagPosition);
            }else {
                // Position 0 is the blank header inserted by getBgmInfoList, meaning no music: it
                // clears the selection, resets the wave view and label, and stops playback.
                if (position==0){
                    selectedBgmDuration = 0;
                    selectedBgmInfo = null;
                    waveview.seekTo(0);
                    waveview.setTotalDuration(0);
                    updateStartTimeText(0);
                    MyApp.getInstance().getBgmPlayer().stop();
                    infoAdapter.setSelectedBgmInfo(selectedBgmInfo,null);
                }else {
                    // Clicking the already playing track keeps its playback and offset.
                    if (selectedBgmInfo == infoAdapter.getData().get(position))
                        return;
                    selectedBgmInfo = infoAdapter.getData().get(position);
                    waveview.seekTo(0);
                    updateStartTimeText(0);
                    // A newly picked track always starts from 0, overwriting any start stored on
                    // that BgmInfo.
                    bgmStartTime = 0;
                    selectedBgmInfo.bgmStartTime = bgmStartTime;
                    infoAdapter.setSelectedBgmInfo(selectedBgmInfo,selectedBgmInfo);
                    MyApp.getInstance().getBgmPlayer().stop();
                    // Playback is stopped first, so the new track starts fresh at the volume given
                    // to setVolume.
                    MyApp.getInstance().getBgmPlayer().setVolume(volume);
                    MyApp.getInstance().getBgmPlayer().startPlay(selectedBgmInfo.music_url);
                    if (bgmStartTime>0){
                        MyApp.getInstance().getBgmPlayer().seekToPlaying(bgmStartTime);
                    }
                }
            }

        }

        @Override
        protected void dismiss() {
            releasePlayerListener();
            super.dismiss();
        }

        /**
         * Installs an empty listener rather than clearing it, so the shared player still has a
         * listener to call.
         */
        private void releasePlayerListener() {
            MyApp.getInstance().getBgmPlayer().setPlayerListener(new PlayerListener() {
                @Override
                public void onGetDuration(int duration) {
                }

                @Override
                public void onPlayFinish() {
                }
            });
        }

        /**
         * 更新起始时间文本
         *
         * @param time 毫秒
         */
        private void updateStartTimeText(int time) {
            // Converts milliseconds to whole seconds and then to mm:ss; for example, 95500 gives
            // 95 s, shown as 01:35. Minutes are not capped, so 3700 s shows as 61:40.
            time = time / 1000;
            int m = time / 60;
            int s = time % 60;

            tv_starttime.setText(String.format("%02d:%02d", m, s));
        }

        /**
         * 获取标签
         */
        private void getTags() {
            String api;
            // Story mode asks a different endpoint for its tags.
            if (storyBgm){
                //给故事是本身加BGM
                api = "user-cz-story/get-background-story-tag";
            }else {
                api = "user-cz/get-background-music-tag";
            }
            MyHttpUtil.doGet(MConfig.SERVER_URL + api, null, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onResponse(String json) {
                    try {
                        JSONObject response = new JSONObject(json);
                        JSONArray jsonArray = response.optJSONArray("data");
                        // A response without a data array leaves the tag list empty; failure and
                        // no-network callbacks do nothing, with the same result.
                        if (jsonArray == null)
                            return;
                        final List<BgmTagInfo> tagInfos = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            BgmTagInfo tag = new BgmTagInfo();
                            tag.title = jsonObject.getString("title");
                            if (jsonObject.has("cate_id")) {
                                tag.cate_id = jsonObject.getString("cate_id");
                            }
                            if (jsonObject.has("back_cate_id")) {
                                tag.back_cate_id = jsonObject.getString("back_cate_id");
                            }
                            // back_cate_id stands in when cate_id is absent; with neither key the
                            // tag's cate_id stays null.
                            if (tag.cate_id == null && tag.back_cate_id != null)
                                tag.cate_id = tag.back_cate_id;
                            tagInfos.add(tag);
                        }

                        if (!tagInfos.isEmpty()) {
                            // Built in tag order, so tag position i and helper i refer to the same
                            // category.
                            getBgmInfoListHelpers = new ArrayList<>();
                            for (int j = 0; j < tagInfos.size(); j++) {
                                getBgmInfoListHelpers.add(new GetBgmInfoListHelper(tagInfos.get(j).cate_id,storyBgm));
                            }

                            // Both runnables are posted to the same view and run in order, so the
                            // tags are shown before the first tag's list is requested.
                            recyclerView_1.post(new Runnable() {
                                @Override
                                public void run() {
                                    tagAdapter.setNewData(tagInfos);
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
                        // If any item fails to parse, the whole batch is dropped, including tags
                        // already parsed.
                        ViseLog.e(e);
                    }
                }

                @Override
                public void noNetwork() {

                }
            });
        }

        /**
         * 获取列表
         */
        private void getBgmInfoList(final int position) {
            // If the helper already holds results, they are shown at once without querying again.
            final List<BgmInfo> cacheDatas = getBgmInfoListHelpers.get(position).getSearchedData();
            if (cacheDatas != null && !cacheDatas.isEmpty()) {
                infoAdapter.setNewData(cacheDatas);
            }else {
                // Clears the previous tag's tracks so they are not shown under the new tag while
                // loading.
                infoAdapter.setNewData(null);
                infoAdapter.getEmptyView().setVisibility(View.VISIBLE);
                GetBgmInfoListHelper helper = getBgmInfoListHelpers.get(position);
                helper.setOnGetBgmInfoListListener(new GetBgmInfoListHelper.OnGetBgmInfoListListener() {
                    @Override
                    public void onGet(final List<BgmInfo> totalList, final int pagerSize) {
                        recyclerView_2.post(new Runnable() {
                            @Override
                            public void run() {
                                // 首项为空白项，对应“无背景音乐”
                                BgmInfo headerInfo = new BgmInfo();
                                headerInfo.title = "";
                                // The header is inserted before the stale check, so the helper's
                                // list gains a blank first item even if it is then discarded.
                                totalList.add(0,headerInfo);
                                // Drops a response for a tag the user has left; for example, after
                                // switching from tag 0 to tag 2, tag 0's late result is ignored.
                                if (position != tagPosition)
                                    return;
                                infoAdapter.getEmptyView().setVisibility(View.GONE);
                                infoAdapter.setNewData(totalList);
                            }
                        });
                    }
                });
                helper.startQueryFirstPage();
            }
        }

        /**
         * 查询下一页
         *
         * @param position
         */
        private void queryNextPager(int position) {
            // Replaces the helper's listener with one that simply shows the returned list; unlike
            // getBgmInfoList, it adds no header and does not check tagPosition.
            GetBgmInfoListHelper helper = getBgmInfoListHelpers.get(position);
            helper.setOnGetBgmInfoListListener(new GetBgmInfoListHelper.OnGetBgmInfoListListener() {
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
            helper.startQueryMore();
        }
    }

    /**
     * onSelect receives the chosen track with its start offset set, or null when no music was
     * chosen.
     */
    public interface OnListener {
        /**
         * 选择背景音乐
         *
         * @param selectedBgm
         */
        void onSelect(BgmInfo selectedBgm);
    }

}
