/*
 * Builds a bottom dialog that lists voice effects fetched from the server in a four-column grid,
 * for previewing one on a recorded file. Picking an effect applies its rate, pitch and tempo to
 * the SoundTouchHelper singleton, processes the input file into a fixed output path and plays the
 * result in a player the builder owns. Either button closes the dialog, releases the player and
 * reports the chosen effect, or null on cancel. setInputFile must be called before an item is
 * tapped for any preview to happen.
 */
package com.calrevan.app.ui.dialog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.calrevan.app.MConfig;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseListJson;
import com.calrevan.app.bean.VoiceEffectInfo;
import com.calrevan.app.common.MyDialogFragment;
import com.calrevan.app.play_music.MyExoPlayer;
import com.calrevan.app.play_music.PlayerListener;
import com.calrevan.app.soundtouch.SoundTouchHelper;
import com.calrevan.app.ui.adapter.VoiceEffectAdapter;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.base.BaseDialog;

import java.io.File;
import java.util.List;

public final class SelectVoiceEffectDialog {

    public static final class Builder
            extends MyDialogFragment.Builder<Builder>
            implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener {

        private OnListener mListener;
        VoiceEffectAdapter voiceEffectAdapter;
        RecyclerView recyclerView;
        private File inputFile;
        /**
         * The last tapped effect, recorded even when no preview could be made; confirm reports
         * this value.
         */
        private VoiceEffectInfo selectedEffectInfo;
        private MyExoPlayer player;
        /**
         * Every preview is written to this same file in the chat audio folder, so a new effect
         * replaces the previous result.
         */
        private String outputFilePath;

        public Builder(FragmentActivity activity) {
            super(activity);

            setContentView(R.layout.dialog_select_voice_effect);
            setAnimStyle(BaseDialog.AnimStyle.BOTTOM);

            recyclerView=findViewById(R.id.recyclerView);

            voiceEffectAdapter=new VoiceEffectAdapter();
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
            voiceEffectAdapter.bindToRecyclerView(recyclerView);
            voiceEffectAdapter.setOnItemClickListener(this);

            findViewById(R.id.btn_cancel).setOnClickListener(this);
            findViewById(R.id.btn_confirm).setOnClickListener(this);

            // However the dialog closes, its views leave the window and the preview player is released.
            recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    releasePlayer();
                }
            });


            loadData();

            player=new MyExoPlayer(activity);
            outputFilePath = MConfig.getChatAudioFileDir(activity)+ File.separator+"aftereffect.wav";

            // When a preview ends, the selection stays but its flag goes back to false, the value
            // onItemClick sets to true when playback starts.
            player.setPlayerListener(new PlayerListener() {
                @Override
                public void onPlayFinish() {
                    voiceEffectAdapter.setSelectedPosition(voiceEffectAdapter.getSelectedPosition(),false);
                }
            });

        }


        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setInputFile(File inputFile) {
            this.inputFile = inputFile;
            return this;
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            selectedEffectInfo=voiceEffectAdapter.getItem(position);

            if(inputFile==null || !inputFile.exists()){
                return;
            }

            // Parameters are set on the shared helper right before processing, so they apply to
            // this run.
            SoundTouchHelper.getInstance().setParamer(selectedEffectInfo.rate,selectedEffectInfo.pitch,selectedEffectInfo.tempo);

            // 加工开始
            boolean bRet=SoundTouchHelper.getInstance().startProgress(inputFile.getAbsolutePath(),outputFilePath);
            // Only a successful run marks the item and plays it; a failed run leaves the previous
            // mark in place.
            if(bRet){
                voiceEffectAdapter.setSelectedPosition(position,true);
                player.startPlayFilePath(outputFilePath);
            }
        }


        /**
         *  加载
         */
        private void loadData() {
            MyHttpUtil.doGet(MConfig.SERVER_URL + "user-msg/get-sys-biansheng-info", null, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String result) {
                    // The reply is parsed as a BaseListJson of effects; a null data list leaves
                    // the grid unchanged, and the adapter is filled on the UI thread through post.
                    BaseListJson<VoiceEffectInfo> res= GsonUtils.fromJson(result,new TypeToken<BaseListJson<VoiceEffectInfo>>(){}.getType());

                    final List<VoiceEffectInfo> list = res.data;

                    if(list!=null){
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                voiceEffectAdapter.setNewData(list);
                            }
                        });
                    }
                }

                // Failure and no network are ignored, leaving the grid as it was.
                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void noNetwork() {

                }
            });
        }

        @Override
        public void onClick(View v) {
            // Any view other than cancel counts as confirm. Dismissal and release come before the
            // listener call, so the preview has stopped when the result is delivered.
            int id = v.getId();
            if (id == R.id.btn_cancel) {
                selectedEffectInfo=null;
            }

            dismiss();
            releasePlayer();

            if (mListener != null) {
                mListener.onEffectSelected(selectedEffectInfo);
            }
        }

        /**
         * The null check and reset let this run twice without harm, since both the detach listener
         * and onClick call it.
         */
        private void releasePlayer() {
            if (player != null) {
                player.destory();
                player = null;
            }
        }

    }

    public interface OnListener {

        /**
         * 选择了效果
         */
        void onEffectSelected(VoiceEffectInfo effectInfo);

    }
}
