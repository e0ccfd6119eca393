/*
 * Shows one device's anfu controls and sends each change to the device: power, the music and light
 * switches, the volume and brightness sliders, six light color modes, two timers, music selection,
 * and reset. The fragment holds a DeviceInfo taken from MyApp.currentDevice. Every user action
 * goes through sendSettingToDevice, which sends a command through SendCmdHelper, writes the new
 * values into deviceInfo only when the send succeeds, and redraws through updateStatus. EventBus
 * events for nickname, online state, anfu state and new messages also update deviceInfo and the
 * views. initView registers the EventBus subscriber and the AppStateMonitor callback, and
 * onDestroyView removes both.
 */
package com.calrevan.app.ui.activity.device;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.vise.log.ViseLog;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.app.bean.MusicCollectionInfo;
import com.calrevan.app.bean.MusicInfo;
import com.calrevan.app.bean.UnreadChatMsgInfo;
import com.calrevan.app.common.AlphaHelper;
import com.calrevan.app.common.MyFragment;
import com.calrevan.app.database.UnreadChatMsgDB;
import com.calrevan.app.event.DeviceAnfuStateChangedEvent;
import com.calrevan.app.event.DeviceNicknameChangedEvent;
import com.calrevan.app.event.DeviceOnlineStateChangedEvent;
import com.calrevan.app.event.NotificationNewMsgEvent;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.dialog.AlarmTimerDialog;
import com.calrevan.app.ui.dialog.MusicListDialog;
import com.calrevan.app.utils.AppStateMonitor;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.AnfuMusicListGetHelper;
import com.calrevan.app.utils.datahelper.DeviceInfoGetHelper;
import com.calrevan.app.utils.datahelper.SendCmdHelper;
import com.calrevan.base.BaseDialog;
import com.calrevan.widget.view.SwitchButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 安抚
 */
public class AnfuFragment extends MyFragment<DeviceMainActivity> implements AppStateMonitor.AppStateCallback {

    /**
     * Power image. A click toggles anfu_status through changeAnfuStatus. updateStatus shows the
     * off image whenever the device is off or offline.
     */
    @BindView(R.id.iv_anfu_power)
    ImageView iv_anfu_power;

    /**
     * Shows the current music name. Its Handler also runs the delayed sends posted from the music
     * dialog.
     */
    @BindView(R.id.tv_playing_name)
    TextView tv_playing_name;

    /**
     * Visible only while unread chat messages exist for devices other than this one.
     */
    @BindView(R.id.view_msg_dot)
    View view_msg_dot;
    /**
     * Undoes both registrations made in initView, so that neither the monitor nor EventBus calls
     * into a fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppStateMonitor.getInstance().removeStateCallback(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_anfu;
    }

    /**
     * Left empty; all setup happens in initView.
     */
    @Override
    protected void initData() {

    }

    /**
     * The home button leaves through the host activity's startActivityFinish, opening
     * MainActivity.
     */
    @Override
    public void onLeftClick(View v) {
        ((DeviceMainActivity) getAttachActivity()).startActivityFinish(MainActivity.class);
    }

    /**
     * Opens the settings screen and passes the current deviceInfo under the "DeviceInfo" extra.
     */
    @Override
    public void onRightClick(View v) {
        Intent intent = new Intent(getAttachActivity(), DeviceSettingActivity.class);
        intent.putExtra("DeviceInfo", deviceInfo);
        startActivity(intent);
    }

    /**
     * Music switch. updateStatus sets it from the effective music state, and a user change builds
     * an anfu_control command.
     */
    @BindView(R.id.switch_music)
    SwitchButton switch_music;
    @BindView(R.id.switch_light)
    SwitchButton switch_light;

    /**
     * Brightness slider. It is sent once per drag, when tracking stops.
     */
    @BindView(R.id.seek_light)
    SeekBar seek_light;
    @BindView(R.id.seek_volume)
    SeekBar seek_volume;

    @BindView(R.id.btn_light_alarm)
    Button btn_light_alarm;
    @BindView(R.id.btn_music_alarm)
    Button btn_music_alarm;

    @BindView(R.id.btn_select_music)
    Button btn_select_music;

    /**
     * The six color-mode icons, labels and tappable layouts. setLightMode highlights one mode by
     * its number, 1 to 6.
     */
    @BindView(R.id.imageview_mode_1)
    ImageView imageview_mode_1;

    @BindView(R.id.imageview_mode_2)
    ImageView imageview_mode_2;

    @BindView(R.id.imageview_mode_3)
    ImageView imageview_mode_3;

    @BindView(R.id.imageview_mode_4)
    ImageView imageview_mode_4;

    @BindView(R.id.imageview_mode_5)
    ImageView imageview_mode_5;

    @BindView(R.id.imageview_mode_6)
    ImageView imageview_mode_6;

    @BindView(R.id.tv_mode_1)
    TextView tv_mode_1;
    @BindView(R.id.tv_mode_2)
    TextView tv_mode_2;
    @BindView(R.id.tv_mode_3)
    TextView tv_mode_3;
    @BindView(R.id.tv_mode_4)
    TextView tv_mode_4;
    @BindView(R.id.tv_mode_5)
    TextView tv_mode_5;
    @BindView(R.id.tv_mode_6)
    TextView tv_mode_6;

    @BindView(R.id.layout_mode_1)
    View layout_mode_1;
    @BindView(R.id.layout_mode_2)
    View layout_mode_2;
    @BindView(R.id.layout_mode_3)
    View layout_mode_3;
    @BindView(R.id.layout_mode_4)
    View layout_mode_4;
    @BindView(R.id.layout_mode_5)
    View layout_mode_5;
    @BindView(R.id.layout_mode_6)
    View layout_mode_6;

    /**
     * Shown while the device is offline or the network is down. initView gives it a null click
     * listener, and that call still marks the view clickable, so it takes the touches meant for
     * the controls underneath.
     */
    @BindView(R.id.layout_error_cover)
    View layout_error_cover;

    /**
     * The six mode layouts in order. updateStatus dims and disables them as a group, so the array
     * must be built before the first updateStatus call.
     */
    View[] layoutModeArray;

    /**
     * Binds listeners and draws the first state. deviceInfo, layoutModeArray and alarmTimerIds are
     * all set before updateStatus(false) reads them.
     */
    @Override
    protected void initView() {

        // Guarded so that running initView again does not register the subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        AlphaHelper.setPressAlpha(findViewById(R.id.btn_reset));

        // Shares the object held by MyApp. It must be non-null here, because the nickname is read
        // from it two lines below.
        deviceInfo = MyApp.getInstance().currentDevice;
        setStatusBarTransparent(true);
        setLeftIcon(R.drawable.icon_home);
        setRightIcon(R.drawable.icon_devicemain_setting);
        setTitle(deviceInfo.getNickname());
        setTitleBarBackgroundColor(getResources().getColor(R.color.colorPrimary));

        // A null listener still makes the cover clickable, so it swallows clicks instead of
        // passing them to the controls.
        layout_error_cover.setOnClickListener(null);

        AppStateMonitor.getInstance().addStateCallback(this);

        layoutModeArray = new View[]{layout_mode_1, layout_mode_2, layout_mode_3, layout_mode_4, layout_mode_5, layout_mode_6};

        ViseLog.e(" music id:"+deviceInfo.anfu_music_id);

        deviceInfo.getAnfuMusicId();

        // Timer values 1 to 6 index this array minus one. For example, a timer value of 2 reads
        // home_alarm_time_2 at index 0+1.
        alarmTimerIds = new int[]{R.string.home_alarm_time_1, R.string.home_alarm_time_2,R.string.home_alarm_time_3,R.string.home_alarm_time_4,R.string.home_alarm_time_5, R.string.home_alarm_time_6};

        // Draws from local data only; no network fetch.
        updateStatus(false);



        // Builds a three-character command of status, music flag and light flag. Turning the
        // switch on while the device is off (anfu_status 0) gives "110": power on with music only.
        // Turning it off while light is disabled gives "01" plus the light flag, so power goes off
        // and the music flag stays 1. For example, with a light flag of "0" the result is "010".
        switch_music.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean checked) {

                String status;
                String music_flag;
                String light_flag;

                if (checked) {
                    status = "1";
                    music_flag = "1";
                    light_flag = deviceInfo.anfu_light_flag;
                    if(deviceInfo.anfu_status==0)
                        light_flag="0";
                } else {
                    status = deviceInfo.anfu_status + "";
                    music_flag = "0";
                    light_flag = deviceInfo.anfu_light_flag;
                    if(!deviceInfo.isAnfuLightEnable()){
                        music_flag = "1";
                        status = "0";
                    }
                }

                // The order must match the parsing in the anfu_control success branch: char 0 is
                // status, char 1 is music, char 2 is light.
                String content = status + music_flag + light_flag;

                sendSettingToDevice("anfu_control", content,null);
            }
        });


        // Mirror of the music switch. Turning it on while the device is off gives "101". Turning
        // it off while music is disabled gives "0" plus the music flag plus "1", which powers the
        // device off and keeps the light flag set.
        switch_light.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean checked) {

                String status;
                String music_flag;
                String light_flag;

                if (checked) {
                    status = "1";
                    music_flag =deviceInfo.anfu_music_flag;
                    light_flag = "1";
                    if(deviceInfo.anfu_status==0)
                        music_flag="0";
                } else {
                    status = deviceInfo.anfu_status + "";
                    music_flag = deviceInfo.anfu_music_flag;
                    light_flag = "0";
                    if(!deviceInfo.isAnfuMusicEnable()){
                        status = "0";
                        light_flag="1";
                    }
                }

                String content = status + music_flag + light_flag;

                sendSettingToDevice("anfu_control", content, null);
            }
        });

        // Only onStopTrackingTouch sends, so one drag produces a single command. The progress is
        // sent as a decimal string.
        seek_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendSettingToDevice("anfu_light_brightness", seekBar.getProgress() + "",null);
            }
        });

        // Same pattern as brightness: one anfu_volume command per drag.
        seek_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendSettingToDevice("anfu_volume", seekBar.getProgress() + "", null);
            }
        });
    }

    /**
     * Messages may have arrived while the fragment was hidden, so the dot is rechecked whenever it
     * becomes visible.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        refreshChatMsgDot();
    }

    /**
     * Redraws every control from deviceInfo. When updateFromNet is true, it also fetches a fresh
     * DeviceInfo from the network.
     */
    private void updateStatus(boolean updateFromNet) {

        // Returns early while the bound views are null, since every step below writes to them.
        if (seek_volume == null) return;

        ViseLog.e("设置音量：" + deviceInfo.getAnfuVolume()+"设置颜色："+ deviceInfo.getAnfuLightColor());
        seek_volume.setProgress(deviceInfo.getAnfuVolume());
        seek_light.setProgress(deviceInfo.getAnfuLightBrightness());

        // The stored color string is parsed as an integer. A non-numeric value throws here, and a
        // number outside 1 to 6 leaves every mode unhighlighted.
        setLightMode(Integer.valueOf(deviceInfo.getAnfuLightColor()));

        // Each timer value, from 1 to 6, becomes an array index by subtracting one.
        btn_light_alarm.setText(getString(R.string.home_light_status) + getString(alarmTimerIds[deviceInfo.getAnfuLightTimer() - 1]));
        btn_music_alarm.setText(getString(R.string.home_music_status) + getString(alarmTimerIds[deviceInfo.getAnfuMusicTimer() - 1]));

        // The effective switch states start from the device flags. They are forced to false below
        // when the device is powered off or offline.
        boolean isMusicChecked=deviceInfo.isAnfuMusicEnable();
        boolean isLightChecked=deviceInfo.isAnfuLightEnable();

        if (deviceInfo.anfu_status == 1) {
            iv_anfu_power.setImageResource(R.drawable.image_power_status_on);
        } else {
            iv_anfu_power.setImageResource(R.drawable.image_power_status_off);
            isMusicChecked=false;
            isLightChecked=false;
        }

            // When the device is offline, the cover is shown and the power image is forced to off,
            // whatever anfu_status says.
            if (deviceInfo.isOnline()) {
                layout_error_cover.setVisibility(View.GONE);
            } else {
                iv_anfu_power.setImageResource(R.drawable.image_power_status_off);
                layout_error_cover.setVisibility(View.VISIBLE);

                isMusicChecked=false;
                isLightChecked=false;
            }

        // Volume can be changed only while music is effectively on.
        if (isMusicChecked) {
            seek_volume.setEnabled(true);
        } else {
            seek_volume.setEnabled(false);
        }

        // Light controls are enabled at full alpha when light is effectively on; otherwise they
        // are disabled and dimmed to 0.3.
        if(isLightChecked){
            seek_light.setEnabled(true);
            for (View v : layoutModeArray) {
                v.setAlpha(1f);
                v.setEnabled(true);
            }
        }else{
            seek_light.setEnabled(false);
            for (View v : layoutModeArray) {
                v.setAlpha(0.3f);
                v.setEnabled(false);
            }
        }

            // The switches are set last, from the final effective values.
            switch_music.setChecked(isMusicChecked, false);
            switch_light.setChecked(isLightChecked, false);


        ViseLog.e(" anfu_music_name:"+deviceInfo.anfu_music_name);
        tv_playing_name.setText(deviceInfo.anfu_music_name);

        // Looks the device up by devuserid. On success, the fetched object replaces both
        // deviceInfo and MyApp.currentDevice, but only the playing name is redrawn; the other
        // controls keep the values drawn above. A failure changes nothing.
        if (updateFromNet) {
            new DeviceInfoGetHelper(deviceInfo.devuserid).setDeviceInfoCallBack(new DeviceInfoGetHelper.DeviceInfoCallBack() {
                @Override
                public void onGet(DeviceInfo device) {
                    if (device != null) {
                        deviceInfo = device;
                        MyApp.getInstance().currentDevice = device;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_playing_name.setText(deviceInfo.anfu_music_name);
                            }
                        });
                    }
                }

                @Override
                public void failed(int code) {

                }
            }).get();
        }
    }

    /**
     * Matches on device_pid. Only the nickname and the title change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onDeviceNicknameChangedEvent(DeviceNicknameChangedEvent e) {

        if (e.getDeviceInfo().device_pid.equals(this.deviceInfo.device_pid)) {
            this.deviceInfo.device_nickname = e.getDeviceInfo().device_nickname;
            setTitle(this.deviceInfo.device_nickname);
        }
    }

    /**
     * Writes the new online flag to both this.deviceInfo and MyApp.currentDevice, then redraws,
     * which shows or hides the cover and the controls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onDeviceOnlineStateChangedEvent(DeviceOnlineStateChangedEvent e) {

        if (this.deviceInfo.device_pid.equals(e.getDevice_pid())) {
            this.deviceInfo.isonline = e.getIsonline();
            MyApp.getInstance().currentDevice.isonline = e.getIsonline();
            updateStatus(false);
        }
    }

    /**
     * A state pushed for this device overwrites every anfu field. Numbers become strings, except
     * anfu_status, which stays an int. The views are then redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onDeviceAnfuStateChangedEvent(DeviceAnfuStateChangedEvent e) {
        if (this.deviceInfo.device_pid.equals(e.getDevice_pid())) {

            deviceInfo.anfu_status = e.anfu_status;
            deviceInfo.anfu_music_id = e.anfu_music_id + "";
            deviceInfo.anfu_music_flag = e.anfu_music_flag + "";
            deviceInfo.anfu_volume = e.anfu_volume + "";
            deviceInfo.anfu_light_flag = e.anfu_light_flag + "";
            deviceInfo.anfu_light_brightness = e.anfu_light_brightness + "";
            deviceInfo.anfu_light_color = e.anfu_light_color + "";
            deviceInfo.anfu_music_timer = e.anfu_music_timer + "";
            deviceInfo.anfu_light_timer = e.anfu_light_timer + "";
            deviceInfo.anfu_music_name =e.anfu_music_name;

            updateStatus(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onNotificationNewMsgEvent(NotificationNewMsgEvent e) {
        refreshChatMsgDot();
    }

    /**
     * Hides the dot first, then shows it if the database holds any unread message for a device
     * other than this one. A null or empty list keeps it hidden.
     */
    private void refreshChatMsgDot(){
        view_msg_dot.setVisibility(View.GONE);
        List<UnreadChatMsgInfo> listInDeviceMain = new UnreadChatMsgDB().findExceptDevicePid(deviceInfo.device_pid);
        if (listInDeviceMain != null && !listInDeviceMain.isEmpty()) {
            view_msg_dot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * String resources for the six timer choices, filled in initView.
     */
    int[] alarmTimerIds;

    /**
     * One handler for all tapped controls, dispatched by view id.
     */
    @OnClick({R.id.btn_reset, R.id.btn_light_alarm, R.id.iv_anfu_power, R.id.btn_music_alarm,
            R.id.layout_mode_1, R.id.layout_mode_2, R.id.layout_mode_3, R.id.layout_mode_4, R.id.layout_mode_5, R.id.layout_mode_6,
            R.id.btn_select_music})
    @Override
    public void onClick(View view) {

        // Drops taps that arrive too soon after the previous one.
        if (MyUtils.isFastClick()) return;

        int id = view.getId();

        switch (id) {
            case R.id.iv_anfu_power:
                changeAnfuStatus();
                break;
            case R.id.btn_reset:

                reset();
                break;
            case R.id.btn_light_alarm:

                // The dialog opens on the stored timer minus one. A confirmed index is sent plus
                // one; for example, the third row (index 2) sends "3".
                AlarmTimerDialog.Builder alarmBuild = new AlarmTimerDialog.Builder(getAttachActivity());
                alarmBuild.setTitle(getString(R.string.anfu_light_timer))
                        .setCurrentIndex(Integer.valueOf(deviceInfo.anfu_light_timer)-1)
                        .setListener(new AlarmTimerDialog.OnListener() {
                            @Override
                            public void onConfirm(int index) {
                                sendSettingToDevice("anfu_light_timer", index + 1 + "",null);
                            }
                        })
                        .create()
                        .show();
                break;

            case R.id.btn_music_alarm:
                AlarmTimerDialog.Builder alarmBuild2 = new AlarmTimerDialog.Builder(getAttachActivity());
                alarmBuild2.setTitle(getString(R.string.anfu_music_timer))
                        .setCurrentIndex(Integer.valueOf(deviceInfo.anfu_music_timer)-1)
                        .setListener(new AlarmTimerDialog.OnListener() {
                            @Override
                            public void onConfirm(int index) {
                                sendSettingToDevice("anfu_music_timer", index + 1 + "",null);
                            }
                        })
                        .create()
                        .show();
                break;
            case R.id.btn_select_music:

                // The music list is fetched once and cached. Later taps reuse it. If onGet never
                // runs, the field stays null and the next tap fetches again. onComplete hides the
                // loading indicator.
                if (musicCollectionInfoList == null) {
                    getAttachActivity().showLoading();
                    new AnfuMusicListGetHelper(deviceInfo.device_pid).setMusicListCallBack(new AnfuMusicListGetHelper.MusicListCallBack() {
                        @Override
                        public void onGet(List<MusicCollectionInfo> list) {
                            musicCollectionInfoList = list;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMusicListDialog();
                                }
                            });
                        }

                        @Override
                        public void onComplete(){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getAttachActivity().showComplete();
                                }
                            });
                        }

                        @Override
                        public void failed(int code) {

                        }
                    }).get();

                } else {
                    showMusicListDialog();
                }
                break;

            // Each mode tap highlights the mode locally before sending. anfu_light_color changes
            // only on success, so a failed send redraws the old mode through updateStatus.
            case R.id.layout_mode_1:
                setLightMode(1);
                sendSettingToDevice("anfu_light_color", "1", null);
                break;
            case R.id.layout_mode_2:
                setLightMode(2);
                sendSettingToDevice("anfu_light_color", "2", null);
                break;
            case R.id.layout_mode_3:
                setLightMode(3);
                sendSettingToDevice("anfu_light_color", "3", null);
                break;
            case R.id.layout_mode_4:
                setLightMode(4);
                sendSettingToDevice("anfu_light_color", "4", null);
                break;
            case R.id.layout_mode_5:
                setLightMode(5);
                sendSettingToDevice("anfu_light_color", "5", null);
                break;
            case R.id.layout_mode_6:
                setLightMode(6);
                sendSettingToDevice("anfu_light_color", "6", null);
                break;
        }
    }

    /**
     * Cached result of the first music list fetch.
     */
    List<MusicCollectionInfo> musicCollectionInfoList;
    /**
     * Reset each time the dialog opens. Any confirm, preview or cancel sets it, and the dismiss
     * listener checks it to decide whether to send anfu_control again.
     */
    boolean musicChanged;
    /**
     * Set before the anfu_music_id send. The success branch reads its title.
     */
    MusicInfo confirmedMusicInfo;
    /**
     * Opens the music picker. Each action inside it is sent 200 ms later through tv_playing_name's
     * Handler.
     */
    private void showMusicListDialog(){
        musicChanged = false;
        BaseDialog bd = new MusicListDialog.Builder(getAttachActivity())
                .setMusicList(musicCollectionInfoList)
                .setListener(new MusicListDialog.OnListener() {
                    @Override
                    public void onConfirm(MusicInfo musicInfo) {
                        musicChanged = true;
                        confirmedMusicInfo=musicInfo;
                        ViseLog.e("onConfirm:" + musicInfo.title);

                        // ff_id is added only when it is non-empty. Otherwise the params map goes
                        // out empty.
                        Map params = new HashMap();
                        if (musicInfo.ff_id != null && musicInfo.ff_id.length() > 0) {
                            params.put("ff_id", musicInfo.ff_id);
                        }
                        // Uses the four-argument overload, which also passes the track url. The
                        // success branch stores the id and the confirmed title.
                        tv_playing_name.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendSettingToDevice("anfu_music_id", musicInfo.anfu_music_id + "", musicInfo.url,params);
                            }
                        },200);
                    }

                    @Override
                    public void onPreview(MusicInfo musicInfo) {
                        musicChanged = true;

                        ViseLog.e("onPreview:" + musicInfo.title);
                        // Built the same way as for a confirm. The audition_anfu_music success
                        // branch leaves deviceInfo unchanged.
                        Map params = new HashMap();
                        if (musicInfo.ff_id != null && musicInfo.ff_id.length() > 0) {
                            params.put("ff_id", musicInfo.ff_id);
                        }

                        tv_playing_name.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendSettingToDevice("audition_anfu_music", musicInfo.anfu_music_id + "", musicInfo.url,params);
                            }
                        },200);

                    }
                    @Override
                    public void onCancelPreview(MusicInfo musicInfo) {
                        musicChanged = true;

                        ViseLog.e("onCancelPreview:" + musicInfo.title);

                        // Sends playoperate "3" to end the preview.
                        tv_playing_name.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendSettingToDevice("playoperate", "3",null);
                            }
                        },200);
                    }
                }).create();

        // The listener is added after show(); it runs once on each dismissal.
        bd.show();
        bd.addOnDismissListener(new BaseDialog.OnDismissListener() {
            @Override
            public void onDismiss(BaseDialog dialog) {

                ViseLog.e("---- dismiss musicChanged:" + musicChanged);

                // Every dismissal sends playoperate "3", whether or not a track was previewed.
                sendSettingToDevice("playoperate", "3",null);

                // Only when the device is powered on and something changed in the dialog: the
                // current flags are sent again 400 ms later, a longer delay than the 200 ms dialog
                // sends use. For example, music flag "1" and light flag "0" give "110".
                if (deviceInfo.anfu_status == 1) {
                    String status = "1";
                    String music_flag = deviceInfo.anfu_music_flag;
                    String light_flag = deviceInfo.anfu_light_flag;

                    final String content = status + music_flag + light_flag;

                    if(musicChanged) {
                        tv_playing_name.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendSettingToDevice("anfu_control", content,null);
                            }
                        }, 400);
                    }
                }
            }
        });

    }

    /**
     * Visual only; it sends nothing. All six icons and labels are reset to normal, then the one
     * matching mode is switched to its checked state.
     */
    private void setLightMode(int mode) {

        imageview_mode_1.setImageResource(R.drawable.icon_anfu_color_mode_1_normal);
        imageview_mode_2.setImageResource(R.drawable.icon_anfu_color_mode_2_normal);
        imageview_mode_3.setImageResource(R.drawable.icon_anfu_color_mode_3_normal);
        imageview_mode_4.setImageResource(R.drawable.icon_anfu_color_mode_4_normal);
        imageview_mode_5.setImageResource(R.drawable.icon_anfu_color_mode_5_normal);
        imageview_mode_6.setImageResource(R.drawable.icon_anfu_color_mode_6_normal);

        tv_mode_1.setTextColor(getResources().getColor(R.color.color_anfu_color_mode_normal));
        tv_mode_2.setTextColor(getResources().getColor(R.color.color_anfu_color_mode_normal));
        tv_mode_3.setTextColor(getResources().getColor(R.color.color_anfu_color_mode_normal));
        tv_mode_4.setTextColor(getResources().getColor(R.color.color_anfu_color_mode_normal));
        tv_mode_5.setTextColor(getResources().getColor(R.color.color_anfu_color_mode_normal));
        tv_mode_6.setTextColor(getResources().getColor(R.color.color_anfu_color_mode_normal));

        switch (mode) {
            case 1:
                imageview_mode_1.setImageResource(R.drawable.icon_anfu_color_mode_1_checked);
                tv_mode_1.setTextColor(getResources().getColor(R.color.color_anfu_color_mode_checked));
                break;
            case 2:
                imageview_mode_2.setImageResource(R.drawable.icon_anfu_color_mode_2_checked);
                tv_mode_2.setTextColor(getResources().getColor(R.color.color_anfu_color_mode_checked));
                break;
            case 3:
                imageview_mode_3.setImageResource(R.drawable.icon_anfu_color_mode_3_checked);
                tv_mode_3.setTextColor(getResources().getColor(R.color.color_anfu_color_mode_checked));
                break;
            case 4:
                imageview_mode_4.setImageResource(R.drawable.icon_anfu_color_mode_4_checked);
                tv_mode_4.setTextColor(getResources().getColor(R.color.color_anfu_color_mode_checked));
                break;
            case 5:
                imageview_mode_5.setImageResource(R.drawable.icon_anfu_color_mode_5_checked);
                tv_mode_5.setTextColor(getResources().getColor(R.color.color_anfu_color_mode_checked));
                break;
            case 6:
                imageview_mode_6.setImageResource(R.drawable.icon_anfu_color_mode_6_checked);
                tv_mode_6.setTextColor(getResources().getColor(R.color.color_anfu_color_mode_checked));
                break;

        }
    }

    /**
     * The working copy of the device's state. It is initially the same object as
     * MyApp.currentDevice. Events and successful sends write into it, and updateStatus reads it.
     */
    DeviceInfo deviceInfo;

    /**
     * Losing the network always shows the cover. When the network returns, the cover is hidden
     * only if the device is also online.
     */
    @Override
    public void onNetworkStateChanged(boolean active) {
        if (!active) {
            layout_error_cover.setVisibility(View.VISIBLE);
        } else {
            if (deviceInfo.isOnline()) {
                layout_error_cover.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBluetoothStateChanged(boolean openOrClosed) {

    }

    @Override
    public void onLocationServiceChanged(boolean openOrClosed) {

    }

    /**
     * Toggles power and keeps both flags. An offline device gets a toast instead of a command. For
     * example, status 1 with flags "1" and "1" sends "011".
     */
    private void changeAnfuStatus() {

        if (!deviceInfo.isOnline()) {
            MyToastUtils.show("设备未连接");
            return;
        }

        String status;
        String music_flag;
        String light_flag;

        if (deviceInfo.anfu_status == 0) {
            status = "1";
            music_flag = deviceInfo.anfu_music_flag;
            light_flag = deviceInfo.anfu_light_flag;
        } else {
            status = "0";
            music_flag = deviceInfo.anfu_music_flag;
            light_flag = deviceInfo.anfu_light_flag;
        }

        String content = status + music_flag + light_flag;

        sendSettingToDevice("anfu_control", content,null);

    }

    /**
     * Offline devices get a toast and no command. The content is always "011": power off, music
     * flag 1, light flag 1.
     */
    private void reset() {

        if (!deviceInfo.isOnline()) {
            MyToastUtils.show("设备未连接");
            return;
        }
        String content = 0 + "" + 1 + "" + 1;
        sendSettingToDevice("reset_anfu", content,null);
    }

    /**
     * Convenience overload that passes no extra params.
     */
    private void sendSettingToDevice(final String settingType, final String content, String urlParam) {
        sendSettingToDevice(settingType, content, urlParam,null);
    }

    /**
     * Central sender. It shows the loading indicator, sends the command, and on success writes the
     * sent value into deviceInfo; onComplete hides the indicator. Because deviceInfo changes only
     * on success, the failed callback can redraw from it and undo switch or slider moves that the
     * device rejected.
     */
    private void sendSettingToDevice(final String settingType, final String content, String urlParam, Map<String, String> params) {

        getAttachActivity().showLoading();

        SendCmdHelper mh = new SendCmdHelper(deviceInfo.device_pid, settingType, content, urlParam,params);
        mh.setSendCmdCallBack(new SendCmdHelper.SendCmdCallBack() {

            @Override
            public void onSuccess() {

                // Parses the three characters back into state. For example, "101" gives status 1,
                // music flag "0" and light flag "1". The content must be at least three characters
                // long.
                if (settingType.equals("anfu_control")) {
                    int index = 0;
                    int anfu_status = Integer.valueOf(content.charAt(index) + "");
                    deviceInfo.anfu_music_flag = content.charAt(++index) + "";
                    deviceInfo.anfu_light_flag = content.charAt(++index) + "";
                    deviceInfo.anfu_status = anfu_status;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateStatus(false);
                        }
                    });

                }else if (settingType.equals("reset_anfu")) {
                    // Writes the reset values locally, then parses the "011" flags.
                    // updateStatus(true) redraws and also refetches the device from the network.
                    deviceInfo.anfu_music_id = "1";
                    deviceInfo.anfu_volume = "50";
                    deviceInfo.anfu_light_brightness = "100";
                    deviceInfo.anfu_light_color = "1";
                    deviceInfo.anfu_music_timer = "2";
                    deviceInfo.anfu_light_timer = "2";

                    int index = 0;
                    int anfu_status = Integer.valueOf(content.charAt(index) + "");
                    deviceInfo.anfu_music_flag = content.charAt(++index) + "";
                    deviceInfo.anfu_light_flag = content.charAt(++index) + "";
                    deviceInfo.anfu_status = anfu_status;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyToastUtils.show("重置完成");
                            updateStatus(true);
                        }
                    });

                } else if (settingType.equals("anfu_light_brightness")) {
                    // Brightness, volume and color are stored without a redraw, because their
                    // controls already show the new value.
                    deviceInfo.anfu_light_brightness = content;
                } else if (settingType.equals("anfu_volume")) {
                    deviceInfo.anfu_volume = content;
                } else if (settingType.equals("anfu_music_timer")) {
                    // Stores the timer and relabels its button. For example, "3" reads
                    // alarmTimerIds[2].
                    deviceInfo.anfu_music_timer = content;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btn_music_alarm.setText(getString(R.string.home_music_status) + getString(alarmTimerIds[Integer.valueOf(deviceInfo.anfu_music_timer) - 1]));
                                }
                            });
                        }
                    });
                } else if (settingType.equals("anfu_light_timer")) {
                    // Same as the music timer, for the light timer button.
                    deviceInfo.anfu_light_timer = content;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btn_light_alarm.setText(getString(R.string.home_light_status) + getString(alarmTimerIds[Integer.valueOf(deviceInfo.anfu_light_timer) - 1]));
                                }
                            });
                        }
                    });
                } else if (settingType.equals("anfu_light_color")) {
                    deviceInfo.anfu_light_color = content;
                } else if (settingType.equals("audition_anfu_music")) {
                    // a preview does not change the stored state
                } else if (settingType.equals("anfu_music_id")) {
                    // Stores the id in deviceInfo and the confirmed title in both deviceInfo and
                    // MyApp.currentDevice, then shows the title.
                    deviceInfo.anfu_music_id = content;
                    deviceInfo.anfu_music_name = confirmedMusicInfo.title;

                    MyApp.getInstance().currentDevice.anfu_music_name=confirmedMusicInfo.title;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_playing_name.setText(confirmedMusicInfo.title);
                        }
                    });
                }
            }

            // deviceInfo is unchanged, so the redraw puts the controls back to the last confirmed
            // state.
            @Override
            public void failed(int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatus(false);
                    }
                });
            }

            @Override
            public void onComplete(){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAttachActivity().showComplete();
                    }
                });
            }
        });
        // Starts the send; the callbacks above handle the result.
        mh.send();
    }
}
