/*
 * Lists DeviceInfo entries in item_my_device rows with the nickname and the blue_mac value, and
 * registers btn_unbind so its clicks reach the adapter's child-click listener for that row.
 */
package com.calrevan.app.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.DeviceInfo;

public class MyDeviceListAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {

    public MyDeviceListAdapter() {
        super(R.layout.item_my_device);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfo item) {
        helper.setText(R.id.tv_name, item.getNickname());
        helper.setText(R.id.tv_mac, item.blue_mac);

        helper.addOnClickListener(R.id.btn_unbind);
    }
}
