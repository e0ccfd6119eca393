/*
 * Shows a popup built from the layout_music_pop layout through BasePopupWindow, and lets a caller
 * attach one click listener to the popup's whole content view.
 */
package com.calrevan.app.widget;

import android.content.Context;
import android.view.View;

import com.calrevan.app.R;

import razerdp.basepopup.BasePopupWindow;

public class MusicPopupWindow extends BasePopupWindow {
    public MusicPopupWindow(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.layout_music_pop));
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        getContentView().setOnClickListener(onClickListener);
    }


}
