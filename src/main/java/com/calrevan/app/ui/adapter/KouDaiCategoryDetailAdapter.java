/*
 * Shows category detail items as plain rows with just their name.
 */
package com.calrevan.app.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.KouDaiCategoryDetail;

public class KouDaiCategoryDetailAdapter extends BaseQuickAdapter<KouDaiCategoryDetail, BaseViewHolder> {

    public KouDaiCategoryDetailAdapter() {
        super(R.layout.item_koudai_category_detail);
    }

    @Override
    protected void convert(BaseViewHolder helper, KouDaiCategoryDetail item) {
        // Only the name is bound; the layout's other views keep their default look.
        helper.setText(R.id.tv_name,item.name);
    }
}
