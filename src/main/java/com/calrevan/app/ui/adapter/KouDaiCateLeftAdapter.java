/*
 * Shows left-side categories with one selected index, 0 at first. The selected row gets a light
 * F6F5F8 background and the picture_url image; the others get white and picture_unclick_url.
 */
package com.calrevan.app.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.news.cate.LeftCateInfo;

public class KouDaiCateLeftAdapter extends BaseQuickAdapter<LeftCateInfo,BaseViewHolder> {

    private int selectedIndex;
    /**
     * Rebinds all rows so both the old and the new selected row are redrawn.
     */
    public void setSelectedIndex(int index){
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public KouDaiCateLeftAdapter() {
        super(R.layout.item_koudai_category_left);
    }

    @Override
    protected void convert(BaseViewHolder helper, LeftCateInfo item) {
        // Uses the layout position, which matches the index stored by setSelectedIndex.
        int position = helper.getLayoutPosition();
        helper.setText(R.id.tv_name,item.title);

        ImageView ivHead = helper.getView(R.id.iv_head);
        String url;
        if (position == selectedIndex){
            helper.setBackgroundColor(R.id.layout_item,getRecyclerView().getResources().getColor(R.color.color_F6F5F8));
            url = item.picture_url;
        }
        else{
            helper.setBackgroundColor(R.id.layout_item,getRecyclerView().getResources().getColor(R.color.white));
            url = item.picture_unclick_url;
        }
        // Loads with Glide tied to the RecyclerView; because url is picked for each bind, a
        // recycled row changes image when its selection changes.
        Glide.with(getRecyclerView()).load(url).into(ivHead);
    }
}
