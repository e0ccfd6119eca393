package com.zenlavex.rocket.widget;

import android.content.Context;
import android.view.View;

import com.zenlavex.rocket.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * Popup whose content is inflated from layout_music_pop.
 */
public class MusicPopupWindow extends BasePopupWindow {


    public MusicPopupWindow(Context context) {
        super(context);
    }


    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.layout_music_pop);
    }

    /**
     * The listener goes on the root content view, so it needs the content view to exist already.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        getContentView().setOnClickListener(onClickListener);
    }
}
