package com.calrevan.app.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrevan.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanned Wi-Fi networks for the network spinner; each row shows the SSID.
 */
public class WiFiSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private final List<ScanResult> data = new ArrayList<>();

    public WiFiSpinnerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows with these networks (a copy of the list is kept) and redraws.
     */
    public void setData(List<ScanResult> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ScanResult getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_wifi_spinner, parent, false);
        } else {
            textView = (TextView) convertView;
        }
        textView.setText(getItem(position).SSID);
        return textView;
    }
}
