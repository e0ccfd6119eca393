/*
 * Binds each DeviceInfo to an item_my_device row, putting getNickname in tv_name and the raw
 * net_mac field in tv_mac; no click handling or selection state lives here.
 */
package com.zenlavex.rocket.ui.adapter;

import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.DeviceInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class MyDeviceListAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {

    public MyDeviceListAdapter() {
        super(R.layout.item_my_device);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfo item) {
        helper.setText(R.id.tv_name,item.getNickname());
        helper.setText(R.id.tv_mac,item.net_mac);
    }
}
