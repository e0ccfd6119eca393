package com.calrevan.app.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;

/**
 * Category names of one search tag (tag_detail), one name per cell; a tap opens the works of
 * that category.
 */
public class KouDaiSearchCateAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public KouDaiSearchCateAdapter() {
        super(R.layout.item_koudai_search_cate);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_name, item);
    }
}
