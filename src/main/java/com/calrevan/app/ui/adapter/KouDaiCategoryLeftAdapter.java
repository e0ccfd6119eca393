/*
 * Shows left-side categories with one selected index, 0 at first. Each row shows its title and the
 * url-decoded picture_url icon, and the selected row gets the F6F5F8 background while the others
 * get white.
 */
package com.calrevan.app.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.KouDaiCategory;
import com.calrevan.image.ImageLoader;

public class KouDaiCategoryLeftAdapter extends BaseQuickAdapter<KouDaiCategory, BaseViewHolder> {

    private int selectedIndex;
    /**
     * Rebinds all rows, so the highlight moves from the old index to the new one.
     */
    public void setSelectedIndex(int index){
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public KouDaiCategoryLeftAdapter() {
        super(R.layout.item_koudai_category_left);
    }

    @Override
    protected void convert(BaseViewHolder helper, KouDaiCategory item) {
        int position = helper.getLayoutPosition();
        helper.setText(R.id.tv_name,item.title);
        // The icon URL is url-decoded before loading and is the same whether or not the row is
        // selected.
        ImageLoader.with(getRecyclerView().getContext()).load(EncodeUtils.urlDecode(item.picture_url)).into((ImageView) helper.getView(R.id.iv_head));

        // Both colors are set explicitly because holders are recycled; otherwise an old highlight
        // could remain.
        if (position == selectedIndex){
            helper.setBackgroundColor(R.id.layout_item,getRecyclerView().getResources().getColor(R.color.color_F6F5F8));
        }
        else{
            helper.setBackgroundColor(R.id.layout_item,getRecyclerView().getResources().getColor(R.color.white));
        }
    }
}
