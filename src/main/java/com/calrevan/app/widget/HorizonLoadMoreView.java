package com.calrevan.app.widget;

import com.calrevan.app.R;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

/**
 * Load-more footer for lists that scroll sideways: a narrow column at the end of the row with the
 * loading, failed and no-more states (layout view_horizon_load_more).
 */
public class HorizonLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_horizon_load_more;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.horizon_load_more_loading;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.horizon_load_more_fail;
    }

    @Override
    public int getLoadEndViewId() {
        return R.id.horizon_load_more_end;
    }
}
