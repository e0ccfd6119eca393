/*
 * Lists PermissionInfo entries in item_permission rows with title, description and a status text
 * chosen by granted: "已开启" when true and "未开启" when false.
 */
package com.calrevan.app.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.PermissionInfo;

public class PermissionAdapter extends BaseQuickAdapter<PermissionInfo, BaseViewHolder> {

    public PermissionAdapter() {
        super(R.layout.item_permission);
    }

    @Override
    protected void convert(BaseViewHolder helper, PermissionInfo item) {
        if (item.granted) {
            helper.setText(R.id.tv_status, "已开启");
        } else {
            helper.setText(R.id.tv_status, "未开启");
        }
        helper.setText(R.id.tv_title, item.title);
        helper.setText(R.id.tv_desc, item.desc);
    }
}
