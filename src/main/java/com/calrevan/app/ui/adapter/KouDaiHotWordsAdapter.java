package com.calrevan.app.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;

/**
 * Hot search words on the KouDai search screen, one word per cell; a tap searches for it.
 */
public class KouDaiHotWordsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public KouDaiHotWordsAdapter() {
        super(R.layout.item_koudai_hot_word);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_name, item);
    }
}
