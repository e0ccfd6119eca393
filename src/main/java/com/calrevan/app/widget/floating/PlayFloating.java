/*
 * Shows a 50dp floating play button inside a caller-supplied container and keeps it in step with a
 * PlayManager. The constructor inflates the view hidden, and registerPlayManager subscribes it to
 * status callbacks. Each callback posts its UI change onto the view's queue: music info reveals
 * the button and loads a cover through Glide, and play states show or hide a playing overlay.
 * show() places the view at a position kept in static fields, and remove() saves that position and
 * unsubscribes. Tapping the button opens PlayActivity, with extras chosen from the manager's
 * current playlist.
 */
package com.calrevan.app.widget.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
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
import com.calrevan.app.ui.activity.PlayActivity;

/**
 * 浮动的播放view
 */
public class PlayFloating implements PlayManager.PlayStatusListener {

    /**
     * The single view instance that show() adds to a container and remove() detaches, so it can be
     * re-added later.
     */
    private FloatingView floatingView;
    private Context context;

    //当前屏幕的宽高
    float ScreenWidth;
    /**
     * Screen size in pixels, read once in the constructor and used only for the default position
     * in show().
     */
    float ScreenHeight;

    //中心按钮view的宽高
    float viewWidth;
    /**
     * 50dp converted to pixels (150px at density 3); the view is square.
     */
    float viewHeight;
    boolean mounting;


    /**
     * Static so the last position survives between instances; -1 in both fields means no position
     * has been stored yet.
     */
    public static float OriginalMarginTop = -1;
    public static float OriginalMarginLeft = -1;

    private ImageView iv_head;
    private Target<Drawable> coverTarget;
    PlayingAnimation playingAnimation;
    private View layout_playing_cover;


    public PlayFloating(Context context) {
        this.context = context;

        //设置默认值
        viewWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        viewHeight = viewWidth;
        ScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        ScreenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // Inflated without a parent, so it has no layout params until show() supplies them; the
        // layout's root must be a FloatingView for this cast.
        floatingView = (FloatingView) LayoutInflater.from(context).inflate(R.layout.layout_floating, null);
        //默认不显示
        floatingView.setVisibility(View.INVISIBLE);

        //悬浮球点击事件
        floatingView.setOnFloatingClick(new FloatingView.OnFloatingClick() {
            @Override
            public void onClick(FloatingView v) {
                Intent intent = new Intent(context, PlayActivity.class);
                // playManager is read here, so registerPlayManager must run before the first tap;
                // a null playlist or is_koudai 0 gives false, 1 gives true, 2 also sets
                // NeedHideKoudaiInfo, and any other value sets no extra.
                if (playManager.playListDetailInfo == null || playManager.playListDetailInfo.is_koudai == 0) {
                    intent.putExtra("PlayStyleYellow", false);
                } else if (playManager.playListDetailInfo.is_koudai == 1) {
                    intent.putExtra("PlayStyleYellow", true);
                } else if (playManager.playListDetailInfo.is_koudai == 2) {
                    intent.putExtra("PlayStyleYellow", true);
                    intent.putExtra("NeedHideKoudaiInfo", true);
                }
                context.startActivity(intent);
            }
        });


        iv_head = floatingView.findViewById(R.id.iv_head);
        layout_playing_cover = floatingView.findViewById(R.id.layout_playing_cover);
        playingAnimation = new PlayingAnimation(iv_head, 20000);

        // The overlay starts hidden until a play state of 1 or 3 arrives.
        stopPlayingAnimation();


    }

    private PlayManager playManager;
    /**
     * Subscribes this object for status callbacks and then calls onResume on the manager; remove()
     * undoes the subscription.
     */
    public void registerPlayManager(PlayManager playManager){
        this.playManager = playManager;
        playManager.addPlayStatusListener(this);
        playManager.onResume();
    }

    private void unRegisterPlayManager(){
        if(playManager != null){
            playManager.removePlayStatusListener(this);
        }
    }


    float newX, newY;
    float oldX = -1, oldY = -1;


    /**
     * 将控件插入 根view中
     *
     * @param viewGroup
     */
    public void show(ViewGroup viewGroup) {
        if (viewGroup != null) {
            // Only when nothing is stored, the view goes at the right edge, three quarters down:
            // on a 1080x1920 screen with a 150px view, top is 1440 and left is 930.
            if (OriginalMarginLeft == -1 && OriginalMarginTop == -1) {
                OriginalMarginTop = 3 * ScreenHeight / 4;
                OriginalMarginLeft = ScreenWidth - viewWidth;
                ViseLog.e("默认显示在右下角");
            }

            // The position is expressed as FrameLayout margins, so it only takes effect in a
            // parent that honours FrameLayout params.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) viewWidth, (int) viewHeight);
            params.topMargin = (int) OriginalMarginTop;
            params.leftMargin = (int) OriginalMarginLeft;
            viewGroup.addView(floatingView, params);
        }
    }

    public void remove() {
        if(floatingView!=null){
            if(floatingView.getParent()!=null){
                // Copies the current margins into the statics so the next show(), on any instance,
                // restores this spot; this cast relies on the params set in show().
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) floatingView.getLayoutParams();
                PlayFloating.OriginalMarginTop = layoutParams.topMargin;
                PlayFloating.OriginalMarginLeft = layoutParams.leftMargin;
                ((ViewGroup) (floatingView.getParent())).removeView(floatingView);
            }
        }
        // Unsubscribes even when the view was never attached.
        unRegisterPlayManager();
    }

    @Override
    public void refreshPlayProgress(float progress) {
    }

    @Override
    public void refreshPlayState(PlayStateInfo playStateInfo) {
        if(playStateInfo!=null){
            ViseLog.e("-----  floatingview playstatus:" + playStateInfo.playstatus);

            // States 0 and 2 hide the overlay and 1 and 3 show it; any other value is logged and
            // ignored. View.post runs the change on the view's UI thread.
            switch (playStateInfo.playstatus) {
                case 0:
                case 2:
                    floatingView.post(new Runnable() {
                        @Override
                        public void run() {
                            stopPlayingAnimation();
                        }
                    });
                    break;
                case 1:
                case 3:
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
    public void refreshMusicDuration(int duration) {

    }

    @Override
    public void onPlayListFinish() {
        // A finished playlist hides the overlay the same way as a stop state.
        floatingView.post(new Runnable() {
            @Override
            public void run() {
                stopPlayingAnimation();
            }
        });
    }

    @Override
    public void refreshMusicInfo(CurrentPlayMusicInfo musicInfo) {
        ViseLog.e(" ---- floatingview refreshMusicInfo:" + musicInfo);
        if(musicInfo != null){
            ViseLog.e(" ---- floatingview refreshMusicInfo:" + musicInfo.juheAudioTitle);
            // The button stays invisible from construction until the first non-null music info
            // arrives here.
            floatingView.post(new Runnable() {
                @Override
                public void run() {
                    floatingView.setVisibility(View.VISIBLE);
                    updateImage(musicInfo);
                }
            });
        }
    }



    private void updateImage(CurrentPlayMusicInfo currentPlayMusicInfo) {
        if (currentPlayMusicInfo != null) {
            String currentPlayMusicTitle = currentPlayMusicInfo.juheAudioTitle;
            String currentPlayMusicCoverImage = currentPlayMusicInfo.juheHeaderUrl;

            if (currentPlayMusicCoverImage != null) {
                iv_head = floatingView.findViewById(R.id.iv_head);
                if (iv_head != null) {
                    //如果是Activity内容的容器View，要判断下Activity有没有销毁；
                    if (!(context instanceof Activity)
                            || !((Activity) context).isFinishing()) {
                        // The cover URL is URL-decoded first; submit() loads into a separate
                        // target rather than the ImageView, so the listener below sets the
                        // drawable itself.
                        Glide.with(context)
                                .load(EncodeUtils.urlDecode(currentPlayMusicCoverImage))
                                .addListener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Returning false leaves failure handling to Glide, and
                                        // the current image stays as it is.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        if(resource!=null){
                                            iv_head.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    iv_head.setImageDrawable(resource);
                                                    // Only the newest cover target is kept; the previous
                                                    // one is cleared through the application context so
                                                    // its resource can be released, and a repeat of the
                                                    // same target is not cleared.
                                                    if (coverTarget != null && coverTarget != target) {
                                                        Glide.with(context.getApplicationContext()).clear(coverTarget);
                                                    }
                                                    coverTarget = target;
                                                }
                                            });
                                        }
                                        return false;
                                    }

                                })
                                .submit();
                    }
                }
            }
        }
    }


    private void startPlayingAnimation() {
        // Starting and stopping only toggle the overlay's visibility.
        layout_playing_cover.setVisibility(View.VISIBLE);
    }


    private void stopPlayingAnimation() {
        layout_playing_cover.setVisibility(View.GONE);
    }
}
