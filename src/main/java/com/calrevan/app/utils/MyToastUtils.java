/*
 * Shows short toasts from any thread by posting to the UI thread. There is a plain text variant
 * and two centered variants that inflate the play and error layouts. All three share one static
 * toast: each call cancels the one currently held before it creates and shows its own, so only the
 * latest toast stays on screen. Toasts are built on the application object supplied by the utility
 * library, so that library must be initialized first.
 */
package com.calrevan.app.utils;

import android.app.Application;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.calrevan.app.R;

public class MyToastUtils {

    private static Toast toast;

    public static void init(Application app){

    }

    public static void show(final CharSequence text){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hide();
                toast = Toast.makeText(Utils.getApp(),text,Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    //展示播放提示
    public static void showPlayToast(final String content){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hide();
                // A Toast built with new has no view, so the inflated layout must be set before
                // show or show fails.
                toast = new Toast(Utils.getApp());
                View playToast = LayoutInflater.from(Utils.getApp()).inflate(R.layout.layout_toast_play,null);
                TextView tv_content = playToast.findViewById(R.id.tv_content);
                tv_content.setText(content);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(playToast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });
    }

    //展示错误信息
    public static void showErrorToast(final String content){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hide();
                toast = new Toast(Utils.getApp());
                View playToast = LayoutInflater.from(Utils.getApp()).inflate(R.layout.layout_toast_error,null);
                TextView tv_content = playToast.findViewById(R.id.tv_content);
                tv_content.setText(content);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(playToast);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });
    }

    public static void hide(){
        // The reference is kept after cancel; cancelling a toast that is already gone has no
        // effect.
        if(toast != null){
            toast.cancel();
        }

    }

}
