/*
 * Shows the user's devices in a list with three row kinds: unbound devices, bound but offline
 * devices, and bound online devices. getItemViewType picks the kind from each DeviceInfo,
 * onCreateViewHolder inflates the matching layout, and the inner ViewHolder looks up only the
 * views that layout has. Online rows show battery, music and light state, and can be expanded or
 * collapsed; that choice is stored on the item so it survives rebinding. Switch toggles in online
 * and offline rows reach the outside through the adapter-level OnCheckedChangeListener, together
 * with the row position.
 */
package com.calrevan.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calrevan.app.R;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.widget.view.SwitchButton;

/**
 * 设备列表适配器
 */
public final class DeviceListAdapter extends MyRecyclerViewAdapter<DeviceInfo> {

    /**
     * View type codes returned by getItemViewType. onCreateViewHolder and the ViewHolder
     * constructor both switch on them to choose a layout and the views to look up.
     */
    private final int ViewType_New_Device = 0;
    private final int ViewType_Bond_Device_Offline = 1;
    private final int ViewType_Bond_Device_Online = 2;
    /**
     * Stored device pid; setting it rebinds every row.
     */
    private String msgNotification_device_pid;

    public DeviceListAdapter(Context context) {
        super(context);
    }

    /**
     * Stores the pid and calls notifyDataSetChanged, so every visible row is rebound even if only
     * one device changed.
     */
    public void setMsgNotification(String device_pid){
        this.msgNotification_device_pid = device_pid;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Bond state is checked before online state, so an unbound device is always a new-device
        // row whatever its online flag says. Example: bond and online gives 2, bond and offline
        // gives 1, unbound gives 0.
        DeviceInfo device = getItem(position);
        if (device.isBond()){
            if (device.isOnline()){
                return ViewType_Bond_Device_Online;
            }
            else{
                return ViewType_Bond_Device_Offline;
            }
        }
        else{
            return ViewType_New_Device;
        }
    }

    @NonNull
    @Override
    public MyRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutType;
        // The default label falls through to the offline case, so any unknown view type gets the
        // offline layout.
        switch (viewType) {
            case ViewType_New_Device:
                layoutType = R.layout.item_device_new;
                break;
            default:
            case ViewType_Bond_Device_Offline:
                layoutType = R.layout.item_device_bond_offline;
                break;
            case ViewType_Bond_Device_Online:
                layoutType = R.layout.item_device_bond_online;
                break;
        }
        // The view type goes to the holder as well, because it decides which child views are
        // looked up.
        return new ViewHolder(layoutType,viewType);
    }

    /**
     * Holds the child views of one row; which fields are set depends on the view type given at
     * creation, and the rest stay null.
     */
    final class ViewHolder extends MyRecyclerViewAdapter.ViewHolder {
        private TextView tv_nickname,tv_battery_status,tv_battery,tv_playing_name,tv_music_status,tv_light_status,tv_music_alarm_status,tv_light_alarm_status;
        private SwitchButton switch_anfu;
        private ImageView imageview_battery, btn_close,btn_expand;
        private View layout_more,layout_expand,layout_music_alarm,layout_light_alarm,view_msg_dot;


        ViewHolder(int layoutType,int viewType) {
            super(layoutType);
            // Offline rows only need the name, the switch and the message dot. New-device rows
            // look up nothing, so onBindView binds nothing for them.
            switch (viewType){
                case ViewType_Bond_Device_Offline:
                    tv_nickname = findViewById(R.id.tv_nickname);
                    switch_anfu = findViewById(R.id.switch_anfu);
                    view_msg_dot = findViewById(R.id.view_msg_dot);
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
                    view_msg_dot = findViewById(R.id.view_msg_dot);
                    break;
                default:
                case ViewType_New_Device:
                    break;
            }
        }

        @Override
        public void onBindView(int position) {
            // Uses the holder's own view type, which matches the set of views looked up in the
            // constructor, instead of working it out again from the item.
            int viewType = getItemViewType();
            DeviceInfo beanInfo = getItem(position);
            switch (viewType){
                case ViewType_Bond_Device_Online:
                    // The message dot is set on every bind, both shown and hidden, because a
                    // recycled holder may still show it from an earlier item.
                    if (beanInfo.showMsgDot){//有消息推送
                        view_msg_dot.setVisibility(View.VISIBLE);
                    }
                    else{
                        view_msg_dot.setVisibility(View.GONE);
                    }
                    tv_nickname.setText(getItem(position).device_nickname);
                    // The switch is checked only when anfu_status is exactly 1; any other value
                    // shows it off.
                    switch_anfu.setChecked(beanInfo.anfu_status == 1, false);
                    // The position is stored as the tag on every bind because holders are
                    // recycled; checkListener and onClickListener read the tag back to find the
                    // item.
                    switch_anfu.setTag(position);
                    switch_anfu.setOnCheckedChangeListener(checkListener);

                    btn_close.setTag(position);
                    btn_close.setOnClickListener(onClickListener);

                    btn_expand.setTag(position);
                    btn_expand.setOnClickListener(onClickListener);

                    if (beanInfo.anfu_status == 1){
                        tv_playing_name.setText(beanInfo.anfu_music_name);
                    }
                    else{
                        tv_playing_name.setText("已关闭");
                    }

                    // isExpand decides which of the two sections is shown: expanded shows
                    // layout_more and hides layout_expand, collapsed does the reverse.
                    if (getItem(position).isExpand){
                        layout_more.setVisibility(View.VISIBLE);
                        layout_expand.setVisibility(View.GONE);
                    }
                    else{
                        layout_more.setVisibility(View.GONE);
                        layout_expand.setVisibility(View.VISIBLE);
                    }

                    // power is stored as a string; a value that is not an integer makes
                    // Integer.valueOf throw NumberFormatException here.
                    int power = Integer.valueOf(beanInfo.power);
                    tv_battery.setText(power+"%");
                    // Charging takes priority over the percent tiers, so a charging device always
                    // shows the charging icon and text, even at 10%.
                    if (beanInfo.charging_status == 1){
                        imageview_battery.setImageResource(R.drawable.icon_battery_black_status_charging);
                        tv_battery_status.setText(R.string.battery_charging);
                    }
                    else{
                        // Tiers by percent: under 20, under 30, under 50, under 60, under 80, and
                        // the rest. Example: power 45 while not charging fails the first two
                        // checks and passes power < 50, so it shows icon_battery_black_2 and
                        // battery_2.
                        if (power < 20){
                            imageview_battery.setImageResource(R.drawable.icon_battery_black_0);
                            tv_battery_status.setText(R.string.battery_0);
                        }
                        else if (power < 30){
                            imageview_battery.setImageResource(R.drawable.icon_battery_black_1);
                            tv_battery_status.setText(R.string.battery_1);
                        }
                        else if (power < 50){
                            imageview_battery.setImageResource(R.drawable.icon_battery_black_2);
                            tv_battery_status.setText(R.string.battery_2);
                        }
                        else if (power < 60){
                            imageview_battery.setImageResource(R.drawable.icon_battery_black_3);
                            tv_battery_status.setText(R.string.battery_3);
                        }
                        else if (power < 80){
                            imageview_battery.setImageResource(R.drawable.icon_battery_black_4);
                            tv_battery_status.setText(R.string.battery_4);
                        }
                        else{
                            imageview_battery.setImageResource(R.drawable.icon_battery_black_5);
                            tv_battery_status.setText(R.string.battery_4);
                        }
                    }

                    //音乐闹钟
                    if (beanInfo.anfu_music_flag.equals("1")){
                        // The on/off text follows anfu_status, not the alarm flag.
                        if (beanInfo.anfu_status == 0){//关闭
                            tv_music_status.setText(R.string.common_state_off);
                        }
                        else{
                            tv_music_status.setText(R.string.common_state_on);
                        }
                        layout_music_alarm.setVisibility(View.VISIBLE);

                        // Only timer values 1 to 6 set text; any other number leaves whatever text
                        // the recycled view already had. A non-numeric timer string throws
                        // NumberFormatException.
                        switch (Integer.valueOf(beanInfo.anfu_music_timer)) {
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
                    }
                    else{
                        tv_music_status.setText(R.string.common_state_off);
                        // INVISIBLE, not GONE, so the row keeps its space and the layout does not
                        // shift.
                        layout_music_alarm.setVisibility(View.INVISIBLE);//不可见
                    }

                    //灯光闹钟
                    if (beanInfo.anfu_light_flag.equals("1")){
                        if (beanInfo.anfu_status == 0){
                            tv_light_status.setText(R.string.common_state_off);
                        }
                        else{
                            tv_light_status.setText(R.string.common_state_on);
                        }
                        layout_light_alarm.setVisibility(View.VISIBLE);

                        switch (Integer.valueOf(beanInfo.anfu_light_timer)) {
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
                    }
                    else{
                        tv_light_status.setText(R.string.common_state_off);
                        layout_light_alarm.setVisibility(View.INVISIBLE);//不可见
                    }
                    break;
                case ViewType_Bond_Device_Offline:
                    tv_nickname.setText(getItem(position).device_nickname);
                    if (beanInfo.showMsgDot){//有消息推送
                        view_msg_dot.setVisibility(View.VISIBLE);
                    }
                    else{
                        view_msg_dot.setVisibility(View.GONE);
                    }
                    int anfuStatus = beanInfo.anfu_status;
                    // Offline rows always show the switch off and disabled, whatever anfu_status
                    // holds.
                    switch_anfu.setChecked(false,false);
                    switch_anfu.setTag(position);
                    switch_anfu.setOnCheckedChangeListener(checkListener);
                    switch_anfu.setEnabled(false);
                    break;
                default:
                case ViewType_New_Device:
                    break;
            }
        }

        /**
         * Shared by btn_close and btn_expand and told apart by view id. It writes isExpand on the
         * item so the state holds on the next bind, and it changes the visible views directly
         * without notifying the adapter.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag was set as an Integer in onBindView; it is unboxed back into the
                // position here.
                int position = (int) v.getTag();
                switch (v.getId()){
                    case R.id.btn_close:
                        getItem(position).isExpand = false;
                        layout_more.setVisibility(View.GONE);
                        layout_expand.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btn_expand:
                        getItem(position).isExpand = true;
                        layout_more.setVisibility(View.VISIBLE);
                        layout_expand.setVisibility(View.GONE);
                        break;
                }
            }
        };

        /**
         * Turns the switch's own callback into the adapter's OnCheckedChangeListener and adds the
         * position taken from the tag. If no listener is set, the toggle only changes the switch
         * itself.
         */
        private SwitchButton.OnCheckedChangeListener checkListener = new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean checked) {
                int pos = (int) button.getTag();
                if (onCheckedChangeListener != null){
                    onCheckedChangeListener.onCheckedChanged(button,checked,pos);
                }
            }
        };
    }

    /**
     * Outside callback for switch toggles; pos is the adapter position stored on the switch when
     * the row was last bound.
     */
    public interface OnCheckedChangeListener{
        void onCheckedChanged(SwitchButton button, boolean checked,int pos);
    }
    private OnCheckedChangeListener onCheckedChangeListener;

    /**
     * Can be called before or after rows are bound, because checkListener reads this field each
     * time it fires.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }
}
