/*
 * Lists the user's devices in three layouts chosen from each DeviceInfo: unbound, bound and
 * offline, or bound and online. getItemViewType picks the type, and onCreateViewHolder inflates
 * the matching layout and passes the type to the holder. The holder looks up only the views that
 * layout contains, and onBindView fills them in. The anfu switch reports changes to an outside
 * listener along with the row's position. The expand and close buttons toggle the details panel in
 * place and record the choice in the item's isExpand flag, so it survives rebinding.
 */
package com.zenlavex.rocket.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.DeviceInfo;
import com.zenlavex.widget.view.SwitchButton;

public final class DeviceListAdapter extends MyRecyclerViewAdapter<DeviceInfo> {

    /**
     * getItemViewType, onCreateViewHolder, the ViewHolder constructor and onBindView all switch on
     * these values, so all four must agree.
     */
    private final int ViewType_New_Device = 0,ViewType_Bond_Device_Offline = 1,ViewType_Bond_Device_Online = 2;

    public DeviceListAdapter(Context context) {
        super(context);
    }

    /**
     * Bond state is checked first, and online state matters only for bound devices, so an unbound
     * device always gets the new-device layout whatever its online flag says.
     */
    @Override
    public int getItemViewType(int position) {
        DeviceInfo deviceInfo = getItem(position);
        if (deviceInfo.isBond()) {
            if (deviceInfo.isOnline()) {
                return ViewType_Bond_Device_Online;
            }else {
                return ViewType_Bond_Device_Offline;
            }
        } else {
            return ViewType_New_Device;
        }
    }

    @NonNull
    @Override
    public MyRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int resLayoutId;
        switch (viewType) {
            case ViewType_New_Device:
                resLayoutId = R.layout.item_device_new;
                break;
            case ViewType_Bond_Device_Offline:
                resLayoutId = R.layout.item_device_bond_offline;
                break;
            case ViewType_Bond_Device_Online:
                resLayoutId = R.layout.item_device_bond_online;
                break;

            // An unknown type falls back to the offline layout. The holder's own switch has no
            // default, so it looks up no views for that type.
            default:
                resLayoutId = R.layout.item_device_bond_offline;
                break;
        }

        // Passing viewType lets the holder fetch only the views that exist in the inflated layout.
        return new ViewHolder(resLayoutId,viewType);
    }

    /**
     * May stay null; switch changes are then dropped.
     */
    private OnCheckedChangeListener onCheckedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Receives the switch, its new checked state and the adapter position stored in the switch's
     * tag at bind time.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked,int position);
    }

    final class ViewHolder extends MyRecyclerViewAdapter.ViewHolder {

        /**
         * One listener per holder serves both buttons, telling them apart by view id and reading
         * the row's position from the tag set in onBindView. It updates the item's isExpand flag
         * and this holder's panels directly, with no redraw, so the flag is what restores the
         * state when the row is bound again.
         */
        private  View.OnClickListener onClickListener =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                int rid = v.getId();
                if (rid == R.id.btn_expand) {
                    getItem(position).isExpand = true;
                    layout_more.setVisibility(View.VISIBLE);
                    layout_expand.setVisibility(View.GONE);
                } else if (rid == R.id.btn_close) {
                    getItem(position).isExpand = false;
                    layout_more.setVisibility(View.GONE);
                    layout_expand.setVisibility(View.VISIBLE);
                }
            }
        };

        /**
         * Looks up the adapter-level listener at call time, so a listener set after binding still
         * receives the change.
         */
        private SwitchButton.OnCheckedChangeListener checkListener = new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                int position = (int) view.getTag();
                if (DeviceListAdapter.this.onCheckedChangeListener!=null) {
                    DeviceListAdapter.this.onCheckedChangeListener.onCheckedChanged(view, isChecked,position);
                }

            }
        };


        private TextView tv_nickname, tv_battery_status, tv_battery,tv_playing_name, tv_music_status,tv_light_status,
                tv_music_alarm_status,tv_light_alarm_status;
        private ImageView imageview_battery,btn_close,btn_expand;
        private SwitchButton switch_anfu;
        private View layout_expand,layout_more,layout_music_alarm,layout_light_alarm;

        /**
         * New-device rows look up no views, and offline rows find only the nickname and the
         * switch. Every field not found for a type stays null and is not used in that type's bind
         * branch.
         */
        ViewHolder(int resLayoutId,int viewType) {
            super(resLayoutId);

            switch (viewType) {
                case ViewType_New_Device:
                    break;
                case ViewType_Bond_Device_Offline:
                    tv_nickname = findViewById(R.id.tv_nickname);
                    switch_anfu = findViewById(R.id.switch_anfu);
                    break;
                case ViewType_Bond_Device_Online:
                    tv_nickname = findViewById(R.id.tv_nickname);
                    tv_battery_status = findViewById(R.id.tv_battery_status);
                    tv_battery = findViewById(R.id.tv_battery);
                    imageview_battery = findViewById(R.id.imageview_battery);
                    switch_anfu = findViewById(R.id.switch_anfu);
                    tv_playing_name = findViewById(R.id.tv_playing_name);
                    tv_music_status = findViewById(R.id.tv_music_status);
                    tv_light_status = findViewById(R.id.tv_light_status);
                    tv_music_alarm_status = findViewById(R.id.tv_music_alarm_status);
                    tv_light_alarm_status = findViewById(R.id.tv_light_alarm_status);

                    btn_close = findViewById(R.id.btn_close);
                    btn_expand = findViewById(R.id.btn_expand);

                    layout_more = findViewById(R.id.layout_more);
                    layout_expand = findViewById(R.id.layout_expand);
                    layout_music_alarm = findViewById(R.id.layout_music_alarm);
                    layout_light_alarm = findViewById(R.id.layout_light_alarm);
                    break;
            }

        }

        @Override
        public void onBindView(int position) {
            // Switches on the holder's own view type so the branch matches the lookups done in the
            // constructor.
            int viewType = getItemViewType();

            DeviceInfo deviceInfo = getItem(position);

            switch (viewType) {
                case ViewType_New_Device:
                    break;
                case ViewType_Bond_Device_Offline:
                    tv_nickname.setText(getItem(position).device_nickname);
                    // Offline rows treat a null anfu_status as off, and only "1" turns the switch
                    // on.
                    boolean checked = false;
                    if (deviceInfo.anfu_status!=null && deviceInfo.anfu_status.equals("1")) {
                        checked = true;
                    }
                    switch_anfu.setChecked(checked);
                    // The tag is refreshed on every bind because holders are reused at other
                    // positions, and checkListener reads the position from it.
                    switch_anfu.setTag(position);
                    switch_anfu.setOnCheckedChangeListener(checkListener);

                    break;
                case ViewType_Bond_Device_Online:
                    tv_nickname.setText(getItem(position).device_nickname);

                    switch_anfu.setChecked(deviceInfo.anfu_status.equals("1") ? true:false);
                    switch_anfu.setTag(position);
                    switch_anfu.setOnCheckedChangeListener(checkListener);


                    btn_close.setTag(position);
                    btn_close.setOnClickListener(onClickListener);

                    btn_expand.setTag(position);
                    btn_expand.setOnClickListener(onClickListener);

                    // Restores the expanded or collapsed panel from the item, since this holder
                    // may last have shown a different device.
                    if (getItem(position).isExpand) {
                        layout_more.setVisibility(View.VISIBLE);
                        layout_expand.setVisibility(View.GONE);
                    }else {
                        layout_more.setVisibility(View.GONE);
                        layout_expand.setVisibility(View.VISIBLE);
                    }

                    // power holds the percentage as a string, so "85" is shown as "85%".
                    tv_battery.setText(deviceInfo.power+"%");

                    // todo 每个电量区间 1 个状态
                    if (Integer.valueOf(deviceInfo.power) >80) {
                        tv_battery_status.setText(R.string.battery_enough);
                    } else {
                        tv_battery_status.setText("");
                    }

                    tv_playing_name.setText(deviceInfo.anfu_music_id);


                    // A music flag of "1" shows the on text and the timer row. anfu_music_timer is
                    // parsed as an integer, and values 1 to 6 each pick one time label, so "3"
                    // selects home_alarm_time_3. Any other value leaves the label's previous text.
                    if (deviceInfo.anfu_music_flag.equals("1")) {
                        tv_music_status.setText(R.string.common_state_on);

                        layout_music_alarm.setVisibility(View.VISIBLE);

                        switch (Integer.valueOf(deviceInfo.anfu_music_timer)) {
                            case 1:
                                tv_music_alarm_status.setText(R.string.home_alarm_time_1);
                                break;
                            case 2:
                                tv_music_alarm_status.setText(R.string.home_alarm_time_2);
                                break;
                            case 3:
                                tv_music_alarm_status.setText(R.string.home_alarm_time_3);
                                break;
                            case 4:
                                tv_music_alarm_status.setText(R.string.home_alarm_time_4);
                                break;
                            case 5:
                                tv_music_alarm_status.setText(R.string.home_alarm_time_5);
                                break;
                            case 6:
                                tv_music_alarm_status.setText(R.string.home_alarm_time_6);
                                break;
                        }

                    }else {
                        tv_music_status.setText(R.string.common_state_off);
                        // INVISIBLE keeps the timer row's space in the layout, unlike GONE.
                        layout_music_alarm.setVisibility(View.INVISIBLE);
                    }

                    // Light follows the same scheme as music: a flag of "1" shows the on text and
                    // a timer label chosen from anfu_light_timer values 1 to 6.
                    boolean lightOn = deviceInfo.anfu_light_flag.equals("1") ? true:false;

                    if (lightOn) {
                        tv_light_status.setText(R.string.common_state_on);

                        layout_light_alarm.setVisibility(View.VISIBLE);

                        switch (Integer.valueOf(deviceInfo.anfu_light_timer)) {
                            case 1:
                                tv_light_alarm_status.setText(R.string.home_alarm_time_1);
                                break;
                            case 2:
                                tv_light_alarm_status.setText(R.string.home_alarm_time_2);
                                break;
                            case 3:
                                tv_light_alarm_status.setText(R.string.home_alarm_time_3);
                                break;
                            case 4:
                                tv_light_alarm_status.setText(R.string.home_alarm_time_4);
                                break;
                            case 5:
                                tv_light_alarm_status.setText(R.string.home_alarm_time_5);
                                break;
                            case 6:
                                tv_light_alarm_status.setText(R.string.home_alarm_time_6);
                                break;
                        }


                    }else {
                        tv_light_status.setText(R.string.common_state_off);
                        layout_light_alarm.setVisibility(View.INVISIBLE);
                    }



                    break;
            }

        }
    }
}
