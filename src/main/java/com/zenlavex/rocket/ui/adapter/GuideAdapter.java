/*
 * Shows a paged guide in which each GuideInfo item becomes one page whose image is loaded from its
 * picURL. Only the last page shows a start button, and tapping it calls the registered
 * GuideClickListener's onGuideFinish so the host can close the guide.
 */
package com.zenlavex.rocket.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.GuideInfo;

import java.util.List;

public final class GuideAdapter extends MyRecyclerViewAdapter<GuideInfo> {

    /**
     * Kept for ImageLoader.with in onBindView, which runs inside the inner holder and so reads
     * this outer field.
     */
    private Context context;
    public GuideAdapter(Context context) {
        super(context);
        this.context =context;
    }

    @Override
    public void setData(List<GuideInfo> data) {
        super.setData(data);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GuideAdapter.ViewHolder();
    }

    public interface GuideClickListener {

        /**
         * 引导页结束
         */
        void onGuideFinish();
    }

    /**
     * Read when the button is clicked rather than when a holder is built, so a listener set after
     * the pages exist still gets the call; it may be null.
     */
    private GuideClickListener guideClickListener;

    public void setGuideClickListener(GuideClickListener l) {
        guideClickListener = l;
    }
    final class ViewHolder extends MyRecyclerViewAdapter.ViewHolder {

        private ImageView tv_content;

        private Button btn_start;



        ViewHolder() {
            super(R.layout.item_guide);
            tv_content = (ImageView) findViewById(R.id.tv_content);
            btn_start = (Button) findViewById(R.id.btn_start);

            btn_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(guideClickListener != null) {
                        guideClickListener.onGuideFinish();
                    }
                }
            });
        }

        @Override
        public void onBindView(int position) {
            GuideInfo guideInfo = getItem(position);

            ImageLoader.with(context)
                    .load(guideInfo.picURL)
                    .placeholder(null)
                    .error(null)
                    .into(tv_content);

            // Both branches set visibility because holders are reused: with 3 items only position
            // 2 shows the button, and a holder moved from page 2 to page 0 hides it again.
            if(position == getItemCount() -1) {
                btn_start.setVisibility(View.VISIBLE);
            }
            else {
                btn_start.setVisibility(View.GONE);
            }
        }
    }
}
