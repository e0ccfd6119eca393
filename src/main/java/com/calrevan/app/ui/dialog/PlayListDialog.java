/*
 * Builds a bottom sheet dialog that shows the play manager's current list and lets the user pick
 * an item to play. The constructor wires both tabs, fills the adapter from
 * playManager.playMusicInfoList and fills the header through updateUI. onShow registers the
 * builder as a play status listener and onDismiss removes it, so status callbacks reach it only
 * between the two. Those callbacks post header and adapter refreshes to the RecyclerView. Tapping
 * an item sends a POST that sets the device's current audio, then reinitializes the play manager's
 * state and list before the loading indicator is cleared.
 */
package com.calrevan.app.ui.dialog;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.CurrentPlayMusicInfo;
import com.calrevan.app.bean.PlayMusicInfo;
import com.calrevan.app.bean.PlayStateInfo;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.common.MyDialogFragment;
import com.calrevan.app.play_music.PlayManager;
import com.calrevan.app.ui.adapter.PlayListAdapter;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.base.BaseDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放列表
 */
public final class PlayListDialog {

    /**
     * Holds the views of both tabs and the shared PlayManager, and acts as status listener, item
     * click listener and tab click listener at once.
     */
    public static final class Builder
            extends MyDialogFragment.Builder<Builder>
            implements PlayManager.PlayStatusListener, BaseQuickAdapter.OnItemClickListener, View.OnClickListener {

        PlayListAdapter playListAdapter;
        RecyclerView recyclerView;
        TextView tv_title;
        TextView tv_desc;
        TextView tv_intro;
        TextView tv_bg;
        View layout_fragment_1;
        View layout_fragment_2;
        View view_cover_1;
        View view_cover_2;
        TextView tv_fragment_1;
        TextView tv_fragment_2;
        /**
         * Shared player state: its playMusicInfoList backs the adapter, and playListDetailInfo,
         * kouDaiWork and currentPlayMusicInfo feed the header text.
         */
        PlayManager playManager;

        /**
         * bIsCustomList is passed to the adapter and picks the yellow rather than the blue tab
         * underline; bScrollToDetail opens the dialog on the second tab instead of the first.
         */
        public Builder(FragmentActivity activity, PlayManager playManager, boolean bIsCustomList, boolean bScrollToDetail) {
            super(activity);
            setBackgroundDimEnabled(false);
            setContentView(R.layout.dialog_play_list2);
            setAnimStyle(BaseDialog.AnimStyle.BOTTOM);
            this.playManager = playManager;
            tv_title = findViewById(R.id.tv_title);
            tv_desc = findViewById(R.id.tv_desc);
            tv_intro = findViewById(R.id.tv_intro);
            tv_bg = findViewById(R.id.tv_bg);
            view_cover_1 = findViewById(R.id.view_cover_1);
            view_cover_2 = findViewById(R.id.view_cover_2);
            tv_fragment_1 = findViewById(R.id.tv_fragment_1);
            tv_fragment_2 = findViewById(R.id.tv_fragment_2);
            layout_fragment_1 = findViewById(R.id.layout_fragment_1);
            layout_fragment_2 = findViewById(R.id.layout_fragment_2);

            // The first tab's panel starts visible; onClick swaps both panels when a tab is
            // tapped, and INVISIBLE keeps the hidden panel's layout space.
            layout_fragment_1.setVisibility(View.VISIBLE);
            layout_fragment_2.setVisibility(View.INVISIBLE);


            // 设置RecyclerView的布局管理器
            recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));

            playListAdapter = new PlayListAdapter(bIsCustomList);
            playListAdapter.bindToRecyclerView(recyclerView);
            playListAdapter.setOnItemClickListener(this);
            playListAdapter.setNewData(playManager.playMusicInfoList);
            // The episode count on the second tab is taken once, from the list size at
            // construction; later status callbacks do not refresh it.
            tv_fragment_2.setText(String.format("共%d集",playManager.playMusicInfoList.size()));

            if(bIsCustomList){
                view_cover_1.setBackground(getDrawable(R.drawable.bg_solid_yellow_round_3dp));
                view_cover_2.setBackground(getDrawable(R.drawable.bg_solid_yellow_round_3dp));
            }else{
                view_cover_1.setBackground(getDrawable(R.drawable.bg_solid_blue_round_3dp));
                view_cover_2.setBackground(getDrawable(R.drawable.bg_solid_blue_round_3dp));
            }

            findViewById(R.id.btn_1).setOnClickListener(this);
            findViewById(R.id.btn_2).setOnClickListener(this);

            // Fills the header before the dialog shows; it is rerun on every status callback as
            // well.
            updateUI();

            // Reuses the tab click handler so the second tab looks exactly as if btn_2 had been
            // tapped.
            if(bScrollToDetail){
                onClick(findViewById(R.id.btn_2));
            }

        }

        /**
         * Fills title, description and intro from the play manager, and changes nothing while
         * playListDetailInfo is null. For is_koudai 1 the text comes from kouDaiWork, falling back
         * from intro to terms and from description to comment when the first is empty. Any other
         * value uses the current item's category name and the detail's comment and description.
         */
        private void updateUI(){

            if( playManager.playListDetailInfo==null){
                return;
            }

            // 口袋
            if(playManager.playListDetailInfo.is_koudai==1){
                // With no kouDaiWork loaded, the header keeps whatever text it already had.
                if(playManager.kouDaiWork!=null){
                    tv_title.setText(playManager.kouDaiWork.name);

                    if (!TextUtils.isEmpty(playManager.kouDaiWork.intro)) {
                        tv_desc.setText(playManager.kouDaiWork.intro);
                    } else {
                        tv_desc.setText(playManager.kouDaiWork.terms);
                    }

                    if (!TextUtils.isEmpty(playManager.kouDaiWork.description)) {
                        tv_intro.setText(playManager.kouDaiWork.description);
                    } else {
                        tv_intro.setText(playManager.kouDaiWork.comment);
                    }

                }
            }else{
                tv_title.setText(playManager.currentPlayMusicInfo.cate_name);
                tv_desc.setText(playManager.playListDetailInfo.comment);
                tv_intro.setText(playManager.playListDetailInfo.description);
            }
        }


        /**
         * Unregisters this builder so the manager stops calling into a closed dialog.
         */
        public void onDismiss() {
            playManager.removePlayStatusListener(this);
        }

        /**
         * Registers first and then calls playManager.onResume, so any status reported during that
         * call can reach this listener.
         */
        public void onShow() {
            playManager.addPlayStatusListener(this);
            playManager.onResume();
        }


        @Override
        public void onClick(View v) {
            // The tapped tab's panel and underline become visible and its label gets 14dp text,
            // while the other tab is hidden and drops to 13dp; the two label colours swap the same
            // way.
            switch (v.getId()){
                case R.id.btn_1:
                    layout_fragment_1.setVisibility(View.VISIBLE);
                    layout_fragment_2.setVisibility(View.INVISIBLE);

                    view_cover_1.setVisibility(View.VISIBLE);
                    view_cover_2.setVisibility(View.INVISIBLE);

                    tv_fragment_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    tv_fragment_2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                    tv_fragment_1.setTextColor(Color.parseColor("#5e6275"));
                    tv_fragment_2.setTextColor(Color.parseColor("#868A9D"));
                    break;

                case R.id.btn_2:
                    layout_fragment_2.setVisibility(View.VISIBLE);
                    layout_fragment_1.setVisibility(View.INVISIBLE);

                    view_cover_2.setVisibility(View.VISIBLE);
                    view_cover_1.setVisibility(View.INVISIBLE);

                    tv_fragment_2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    tv_fragment_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                    tv_fragment_2.setTextColor(Color.parseColor("#5e6275"));
                    tv_fragment_1.setTextColor(Color.parseColor("#868A9D"));
                    break;
            }
        }

        @Override
        public void refreshMusicInfo(CurrentPlayMusicInfo info) {
            ViseLog.e("----- 播放列表 refreshMusicInfo");
            if(info==null){
                return;
            }
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    updateUI();
                    playListAdapter.setPlayingId(info.listdetail_id);
                }
            });
        }

        @Override
        public void refreshPlayState(PlayStateInfo info) {
            ViseLog.e("----- 播放列表 refreshPlayState "+info);
            if(info==null){
                return;
            }
            // Only Resume and Start count as playing; every other status, including an unknown
            // one, marks the adapter as not playing.
            if(info.playstatus==PlayManager.PlayStatus_Resume || info.playstatus==PlayManager.PlayStatus_Start){
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                        playListAdapter.setPlaying(true);
                    }
                });
            }else{
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                        playListAdapter.setPlaying(false);
                    }
                });
            }
        }


        /**
         * Duration, progress and list-finish events are not used by this dialog.
         */
        @Override
        public void refreshMusicDuration(int duration) {

        }

        @Override
        public void refreshPlayProgress(float progress) {

        }

        @Override
        public void onPlayListFinish() {

        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            // Drops taps that isFastClick treats as too quick, so a double tap does not send two
            // requests.
            if (MyUtils.isFastClick()) {
                return;
            }

            PlayMusicInfo musicInfo = playListAdapter.getItem(position);

            // Without detail info the list type is unknown, so the tap is ignored. is_koudai 0
            // adds the item by music type and id; 1 and 2 both go through setCurrentMusic2, which
            // selects audio within a work; any other value does nothing.
            if(playManager.playListDetailInfo==null){
                return;
            }

            // 普通
            if(playManager.playListDetailInfo.is_koudai==0){

                ViseLog.e( "--- 点击：" + musicInfo.title + " url:" + musicInfo.header_url);
                setCurrentMusic(musicInfo);
            }
            // 口袋作品
            else if(playManager.playListDetailInfo.is_koudai==1){
                // Type 1 items log a field of kouDaiWorkAudio, so that object must be present for
                // them.
                ViseLog.e("--- 点击："+musicInfo.kouDaiWorkAudio.name);
                setCurrentMusic2(musicInfo);
            }
            else if(playManager.playListDetailInfo.is_koudai==2){
                ViseLog.e( "--- 点击：" + musicInfo.title + " url:" + musicInfo.header_url);
                setCurrentMusic2(musicInfo);
            }
        }

        /**
         *  设置本地正在播放音频
         */
        private void setCurrentMusic(final PlayMusicInfo musicInfo) {


            ((MyActivity)getActivity()).showLoading();
            // Tells the server which music to add for the current device; device_pid comes from
            // the app-wide current device.
            Map<String, String> params = new HashMap<>();
            params.put("music_type", musicInfo.music_type);
            params.put("music_id", musicInfo.music_id);
            params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);

            // On success the play manager reloads its state and list, and the loading indicator is
            // cleared only after that reload completes, posted to the UI thread. Failure and no
            // network clear it at once; onComplete does nothing, so every other path must clear it
            // itself.
            MyHttpUtil.doPost(MConfig.SERVER_URL + "play/add-music-to-list", params, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String result) {
                    playManager.initStateAndPlayList(true, new PlayManager.OperateInitCallback() {
                        @Override
                        public void complete() {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((MyActivity)getActivity()).showComplete();
                                }
                            });

                        }
                    });
                }

                @Override
                public void onFailure(Exception e) {
                    postShowComplete();
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void noNetwork() {
                    postShowComplete();
                }
            });
        }

        /**
         *  设置口袋正在播放音频
         */
        private void setCurrentMusic2( final PlayMusicInfo musicInfo) {

            ((MyActivity)getActivity()).showLoading();
            Map<String, String> params = new HashMap<>();
            // Identifies the work by the detail's koudai_work_id and the chosen audio by the
            // item's koudai_audio_id, for the current device.
            params.put("work_id", playManager.playListDetailInfo.koudai_work_id);
            params.put("current_audio_id", musicInfo.koudai_audio_id);
            params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);

            // Same completion handling as setCurrentMusic: reload the manager, then clear loading;
            // failure or no network clears loading directly.
            MyHttpUtil.doPost(MConfig.SERVER_URL + "user-koudai/set-audio-to-currentplay", params, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String result) {

                    playManager.initStateAndPlayList(true, new PlayManager.OperateInitCallback() {
                        @Override
                        public void complete() {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((MyActivity)getActivity()).showComplete();
                                }
                            });

                        }
                    });
                }

                @Override
                public void onFailure(Exception e) {
                    postShowComplete();
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void noNetwork() {
                    postShowComplete();
                }
            });
        }

        /**
         * Hides the loading indicator on the UI thread, for paths where no reload has to finish
         * first.
         */
        private void postShowComplete() {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    ((MyActivity)getActivity()).showComplete();
                }
            });
        }


    }

}
