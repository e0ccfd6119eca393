/*
 * Pages through guide images, one image per item, loaded with Glide into each page. The start
 * button is shown only on the last page. Tapping it calls the GuideClickListener's onGuideFinish,
 * if one is set.
 */
package com.calrevan.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.calrevan.app.R;
import com.calrevan.app.bean.GuideInfo;

import java.util.List;

/**
 * 引导页适配器
 */
public final class GuideAdapter extends MyRecyclerViewAdapter<GuideInfo> {

    /**
     * The context is kept in a field because the holders use it for Glide loads.
     */
    public GuideAdapter(Context context) {
        super(context);
        this.context = context;
    }

    private Context context;

    @Override
    public void setData(List<GuideInfo> data) {
        super.setData(data);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    /**
     * Every page uses the same item_guide layout, so onCreateViewHolder ignores the view type.
     */
    final class ViewHolder extends MyRecyclerViewAdapter.ViewHolder {

        private ImageView tv_content;
        private Button btn_start;

        ViewHolder() {
            super(R.layout.item_guide);
            tv_content = findViewById(R.id.tv_content);
            btn_start = findViewById(R.id.btn_start);
            // The click listener is set once per holder; it reads guideClickListener only when
            // tapped, so the listener can be set later.
            btn_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (guideClickListener!=null){
                        guideClickListener.onGuideFinish();
                    }
                }
            });
        }

        @Override
        public void onBindView(int position) {
            // placeholder(null) means nothing is drawn while the image loads.
            Glide.with(context).load(getItem(position).picURL).placeholder(null).into(tv_content);
            // Example: with 3 pages, only position 2 shows the button. It is hidden on the others
            // so a recycled page does not keep it.
            if (position == getItemCount()-1){
                btn_start.setVisibility(View.VISIBLE);
            }
            else{
                btn_start.setVisibility(View.GONE);
            }
        }
    }

    public interface GuideClickListener{
        void onGuideFinish();
    }
    private GuideClickListener guideClickListener;

    public void setGuideClickListener(GuideClickListener guideClickListener) {
        this.guideClickListener = guideClickListener;
    }
}
