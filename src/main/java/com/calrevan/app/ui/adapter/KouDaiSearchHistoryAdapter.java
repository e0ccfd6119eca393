/*
 * Fills item_search_history rows with the content text of each SearchHistory entry and nothing
 * else.
 */
package com.calrevan.app.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.SearchHistory;

public class KouDaiSearchHistoryAdapter extends BaseQuickAdapter<SearchHistory, BaseViewHolder> {

    public KouDaiSearchHistoryAdapter() {
        super(R.layout.item_search_history);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchHistory item) {
        helper.setText(R.id.tv_name, item.content);
    }
}
