/*
 * Shows top categories as a title and an icon, where the icon is either a local drawable or a
 * picture loaded from a url-decoded address.
 */
package com.calrevan.app.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.KouDaiCategory;
import com.calrevan.image.ImageLoader;

public class KouDaiCategoryTopAdapter extends BaseQuickAdapter<KouDaiCategory, BaseViewHolder> {

    public KouDaiCategoryTopAdapter() {
        super(R.layout.item_koudai_category);
    }

    @Override
    protected void convert(BaseViewHolder helper, KouDaiCategory item) {
        helper.setText(R.id.tv_name,item.title);

        // A positive drawableResId wins over picture_url. Zero or a negative value means the image
        // is loaded from the decoded URL through ImageLoader instead.
        if (item.drawableResId>0){
            helper.setImageResource(R.id.iv_head,item.drawableResId);
        }
        else{
            ImageLoader.with(getRecyclerView().getContext()).load(EncodeUtils.urlDecode(item.picture_url)).into((ImageView) helper.getView(R.id.iv_head));
        }
    }
}
