/*
 * Shows a floating button, pinned near the top right of a host view, that displays the current
 * track's header image and opens PlayActivity when tapped. It listens to PlayManager status
 * callbacks and posts each UI change to floatingView's queue. In that queue the playing cover is
 * shown or hidden and the image is reloaded. registerPlayManager must run before any tap, because
 * the click handler reads playManager. remove() both detaches the view and drops the listener.
 */
package com.calrevan.app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.EncodeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.vise.log.ViseLog;
import com.calrevan.app.R;
import com.calrevan.app.bean.CurrentPlayMusicInfo;
import com.calrevan.app.bean.PlayStateInfo;
import com.calrevan.app.bean.animation.PlayingAnimation;
import com.calrevan.app.play_music.PlayManager;
import com.calrevan.app.ui.activity.story.PlayActivity;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class PlayFloatingView implements PlayManager.PlayStatusListener  {


    private Context context;
    private View floatingView;
    private View layout_playing_cover;//显示正在播放时的覆盖图标

    private ImageView iv_head;//头像
    PlayingAnimation playingAnimation;


    /**
     * Stays null until registerPlayManager is called, and onClick dereferences it without a check.
     */
    private PlayManager playManager;



    public PlayFloatingView(Context context) {
        this.context = context;
        // Inflated with no parent, so the layout params it gets come from show().
        floatingView = LayoutInflater.from(context).inflate(R.layout.item_search_history, null);
        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlayActivity.class);

                // With no list info or is_koudai 0, PlayStyleYellow is false. With 1 it is true.
                // With 2 it is true and NeedHideKoudaiInfo is also set. Any other is_koudai value
                // adds neither extra.
                if(playManager.playListDetailInfo == null || playManager.playListDetailInfo.is_koudai == 0){
                    intent.putExtra("PlayStyleYellow",false);
                }else if(playManager.playListDetailInfo.is_koudai == 1){
                    intent.putExtra("PlayStyleYellow",true);
                }else if(playManager.playListDetailInfo.is_koudai == 2){
                    intent.putExtra("PlayStyleYellow",true);
                    intent.putExtra("NeedHideKoudaiInfo",true);
                }

                context.startActivity(intent);
            }
        });

        iv_head = floatingView.findViewById(R.id.iv_4);
        layout_playing_cover = floatingView.findViewById(R.id.layout_manager_2);
        playingAnimation = new PlayingAnimation(iv_head, 20000);
        // Hides the cover at once, so the view starts in the not-playing look until a state
        // callback arrives.
        stopPlayingAnimation();


    }


    public void registerPlayManager(PlayManager manager){//必须需要注册播放器
        playManager = manager;
        // Calling this twice adds the listener a second time, while remove() removes it only once
        // through removePlayStatusListener.
        playManager.addPlayStatusListener(this);
        // Calls onResume on the manager right after the listener is added.
        playManager.onResume();
    }

    /**
     * Guards against remove() being called before any manager was registered.
     */
    private void unRegisterPlayManager(){
        if(playManager != null){
            playManager.removePlayStatusListener(this);
        }
    }




    public void show(ViewGroup rootView) {
        // A null root does nothing, so the view stays detached.
        if (rootView != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Converts 100 dp to pixels for the current density, which places the button 100 dp
            // below the root's top edge.
            lp.topMargin = AutoSizeUtils.dp2px(context,100);
            lp.gravity = Gravity.RIGHT;
            rootView.addView(floatingView, lp);
        }
    }

    public void remove() {
        // The parent check lets remove() run before show() or a second time: it skips the detach
        // but still unregisters.
        if (floatingView != null && floatingView.getParent() != null) {
            ((ViewGroup)floatingView.getParent()).removeView(floatingView);
        }
        unRegisterPlayManager();
    }


    @Override
    public void refreshMusicDuration(int maxDuration) {

    }


    @Override
    public void refreshPlayProgress(float progress) {
        // View.post queues the change on the UI thread. Each progress tick shows the cover again,
        // even after an earlier stop.
        floatingView.post(new Runnable() {
            @Override
            public void run() {
                startPlayingAnimation();
            }
        });


    }

    @Override
    public void refreshPlayState(PlayStateInfo playStateInfo) {
        if(playStateInfo != null){
            // Statuses 0 and 2 hide the cover, while 1 and 3 show it. Any other value, or a null
            // info, leaves the cover unchanged.
            switch (playStateInfo.playstatus){
                case 0://播放结束
                    floatingView.post(new Runnable() {
                        @Override
                        public void run() {
                            stopPlayingAnimation();
                        }
                    });

                    break;
                case 1://正在播放

                    floatingView.post(new Runnable() {
                        @Override
                        public void run() {
                            startPlayingAnimation();
                        }
                    });

                    break;
                case 2://播放暂停

                    floatingView.post(new Runnable() {
                        @Override
                        public void run() {
                            stopPlayingAnimation();
                        }
                    });
                    break;

                case 3://正在缓冲数据

                    floatingView.post(new Runnable() {
                        @Override
                        public void run() {

                            startPlayingAnimation();
                        }
                    });

                    break;
            }

        }

    }


    @Override
    public void onPlayListFinish() {
        // When the whole list finishes, the cover is hidden just as it is for status 0.
        floatingView.post(new Runnable() {
            @Override
            public void run() {
                stopPlayingAnimation();
            }
        });

    }

    @Override
    public void refreshMusicInfo(final CurrentPlayMusicInfo musicInfo) {
        ViseLog.e(" ---- flaotingview 1111:");
        // A null musicInfo is ignored, so the old image stays.
        if(musicInfo != null){
            floatingView.post(new Runnable() {
                @Override
                public void run() {
                    updateImage(musicInfo);
                }
            });
        }

    }

    private void updateImage(CurrentPlayMusicInfo currentPlayMusicInfo){
        if(currentPlayMusicInfo !=null){
            String juheTitle = currentPlayMusicInfo.juheAudioTitle;
            // With no header URL the method returns without touching the image, so the previous
            // track's picture stays.
            if(currentPlayMusicInfo.juheHeaderUrl != null ){



                ViseLog.e(" ---- flaotingview 22222:" + currentPlayMusicInfo.juheHeaderUrl);
                // Looks up iv_4 again before each load and replaces the reference the constructor
                // stored.
                iv_head = floatingView.findViewById(R.id.iv_4);
                if(iv_head != null){
                    // The URL is percent-decoded before loading, so for example "a%2Fb.png" is
                    // requested as "a/b.png".
                    Glide.with(context)
                            .load(EncodeUtils.urlDecode(currentPlayMusicInfo.juheHeaderUrl))
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide treat the failure on the target
                                    // in its default way.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // A non-null drawable is also set by hand through a post.
                                    // Returning false below lets into(iv_head) set it as well.
                                    if(resource != null){
                                        iv_head.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                iv_head.setImageDrawable(resource);

                                            }
                                        });

                                    }
                                    return false;
                                }
                            })
                            .into(iv_head);

                }


            }
        }

    }


    private void startPlayingAnimation(){
        // VISIBLE shows the overlay that marks playback or buffering. That is all this method
        // does.
        layout_playing_cover.setVisibility(View.VISIBLE);
    }

    private void stopPlayingAnimation(){
        // GONE also takes the overlay out of layout, so the view collapses to the size of the
        // other children.
        layout_playing_cover.setVisibility(View.GONE);
    }







}
