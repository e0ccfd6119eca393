/*
 * Shows and edits the current device's settings: volume, light brightness, music and light on/off
 * switches, two timers, a six-way light color mode and the selected music track. initView copies
 * the stored values from MyApp's currentDevice into the widgets and then attaches listeners. Every
 * user change goes out through sendSettingToDevice as a setting key with a string value. After a
 * successful send of a timer or the music id, the new value is written back into deviceInfo and
 * the matching label is refreshed on the UI thread. The music list is fetched in initData and
 * cached; it resolves the playing title and feeds the selection dialog. The fragment registers
 * with AppStateMonitor in initView, removes itself in onDestroyView, and covers the controls while
 * the network is unavailable.
 */
package com.zenlavex.rocket.ui.activity.device;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.DeviceInfo;
import com.zenlavex.rocket.bean.MusicCollectionInfo;
import com.zenlavex.rocket.bean.MusicInfo;
import com.zenlavex.rocket.common.MyFragment;
import com.zenlavex.rocket.ui.activity.MainActivity;
import com.zenlavex.rocket.ui.activity.binddevice.DeviceSettingActivity;
import com.zenlavex.rocket.ui.dialog.AlarmTimerDialog;
import com.zenlavex.rocket.ui.dialog.MusicListDialog;
import com.zenlavex.rocket.utils.AppStateMonitor;
import com.zenlavex.rocket.utils.MyUtils;
import com.zenlavex.rocket.utils.datahelper.AnfuMusicListGetHelper;
import com.zenlavex.rocket.utils.datahelper.SendCmdHelper;
import com.zenlavex.widget.view.SwitchButton;
import com.vise.log.ViseLog;

import java.util.List;

public class AnfuFragment extends MyFragment<DeviceMainActivity> implements AppStateMonitor.AppStateCallback {

    @BindView(R.id.seek_volume)
    SeekBar seek_volume;

    @BindView(R.id.seek_light)
    SeekBar seek_light;

    @BindView(R.id.tv_playing_name)
    TextView tv_playing_name;

    @BindView(R.id.switch_music)
    SwitchButton switch_music;

    @BindView(R.id.switch_light)
    SwitchButton switch_light;

    @BindView(R.id.layout_neterror_cover)
    View layout_neterror_cover;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_anfu;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addStateCallback in initView, so each view creation registers once and the
        // monitor stops calling back into this fragment once its view is destroyed.
        AppStateMonitor.getInstance().removeStateCallback(this);
    }


    @Override
    public void onLeftClick(View view) {
        // The home icon replaces this screen with MainActivity through startActivityFinish.
        getAttachActivity().startActivityFinish(MainActivity.class);
    }

    @Override
    public void onRightClick(View view) {
        Intent setting = new Intent(getAttachActivity(), DeviceSettingActivity.class);
        // Passes this fragment's deviceInfo to the settings screen under the extra key
        // "DeviceInfo".
        setting.putExtra("DeviceInfo", deviceInfo);
        startActivity(setting);
    }


    /**
     * Points at MyApp's currentDevice, taken in initView. After successful sends, the timer and
     * music id fields are written back here, so later label refreshes and dialog defaults use the
     * latest confirmed values.
     */
    DeviceInfo deviceInfo;

    @Override
    protected void initView() {
        // currentDevice must already be set when this view is built, because the title and every
        // widget state are read from it.
        deviceInfo = MyApp.getInstance().currentDevice;

        setStatusBarTransparent(true);
        setLeftIcon(R.drawable.icon_home);
        setRightIcon(R.drawable.icon_devicemain_setting);
        setTitle(deviceInfo.getNickname());

        // On Android, setting any click listener, even null, makes the view clickable. While the
        // cover is visible it takes the taps meant for the controls beneath it.
        layout_neterror_cover.setOnClickListener(null);
        // Sets the starting visibility from the current network state; later changes arrive
        // through onNetworkStateChanged.
        if (!AppStateMonitor.getInstance().isNetworkEnabled()) {
            layout_neterror_cover.setVisibility(View.VISIBLE);
        } else {
            layout_neterror_cover.setVisibility(View.GONE);
        }

        AppStateMonitor.getInstance().addStateCallback(this);

        // The switches and seek bars are set before their listeners are attached further down, so
        // restoring stored values does not send commands back to the device.
        switch_music.setChecked(deviceInfo.isAnfuMusicEnable());
        switch_light.setChecked(deviceInfo.isAnfuLightEnable());


        ViseLog.e(" music id:" + deviceInfo.anfu_music_id);

        deviceInfo.getAnfuMusicId();


        seek_volume.setProgress(deviceInfo.getAnfuVolume());
        seek_light.setProgress(deviceInfo.getAnfuLightBrightness());
        // The stored color is a string parsed to an int. A non-numeric value throws
        // NumberFormatException, and a number outside 1..6 leaves every mode tile unselected.
        setLightMode(Integer.valueOf(deviceInfo.getAnfuLightColor()));

        // Stored timer values are 1-based, so value 1 maps to index 0 and value 6 to index 5.
        alarmTimerIds = new int[]{
                R.string.home_alarm_time_1,
                R.string.home_alarm_time_2,
                R.string.home_alarm_time_3,
                R.string.home_alarm_time_4,
                R.string.home_alarm_time_5,
                R.string.home_alarm_time_6
        };


        // Example: a light timer of 3 reads alarmTimerIds[2], so home_alarm_time_3 is appended to
        // the light status prefix.
        btn_light_alarm.setText(
                getString(R.string.home_light_status) +
                        getString(alarmTimerIds[deviceInfo.getAnfuLightTimer() - 1])
        );
        btn_music_alarm.setText(
                getString(R.string.home_music_status) +
                        getString(alarmTimerIds[deviceInfo.getAnfuMusicTimer() - 1])
        );


        switch_music.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                // Flags are sent as "1" or "0". onSuccess changes nothing locally for them, so the
                // switch itself holds the displayed state.
                sendSettingToDevice("anfu_music_flag", isChecked ? "1" : "0", null);
            }
        });


        switch_light.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                sendSettingToDevice("anfu_light_flag", isChecked ? "1" : "0", null);
            }
        });

        // Only the final position is sent when the finger lifts, which gives one command per drag
        // rather than one per progress step.
        seek_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendSettingToDevice("anfu_light_brightness", seekBar.getProgress() + "", null);
            }
        });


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


    @Override
    protected void initData() {
        // Fetches the music collections for this device's pid. The label update is posted through
        // runOnUiThread from the callback.
        AnfuMusicListGetHelper musicListGetHelper = new AnfuMusicListGetHelper(deviceInfo.device_pid).setMusicListCallBack(new AnfuMusicListGetHelper.MusicListCallBack() {
            @Override
            public void onGet(List<MusicCollectionInfo> musicCollectionInfoList) {
                // Caches the list so the music selection button can open the dialog without
                // fetching again.
                AnfuFragment.this.musicCollectionInfoList = musicCollectionInfoList;
                MusicInfo info = getCurrentMusicInfo(deviceInfo.anfu_music_id);
                if (info != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_playing_name.setText(info.title);
                        }
                    });
                }
            }

            @Override
            public void failed(int errCode) {

            }


            @Override
            public void onComplete() {

            }
        });
        musicListGetHelper.get();
    }

    /**
     * Stays null until a fetch delivers a list; onClick uses null to decide whether it must fetch
     * before showing the dialog.
     */
    List<MusicCollectionInfo> musicCollectionInfoList;

    /**
     * Scans the collections and their tracks in order and returns the first track whose
     * anfu_music_id equals musicId. It returns null when nothing matches, including when musicId
     * is null.
     */
    private MusicInfo getCurrentMusicInfo(String musicId) {
        for (MusicCollectionInfo collectionInfo : musicCollectionInfoList) {
            for (MusicInfo musicInfo : collectionInfo.musicInfos) {
                if (musicInfo.anfu_music_id.equals(musicId)) {
                    return musicInfo;
                }
            }
        }
        return null;
    }

    @BindView(R.id.btn_music_alarm)
    Button btn_music_alarm;


    @BindView(R.id.btn_light_alarm)
    Button btn_light_alarm;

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

    /**
     * Filled in initView and read by both timer labels, at startup and again after a successful
     * timer send.
     */
    int[] alarmTimerIds;


    @OnClick({
            R.id.btn_music_alarm,
            R.id.btn_light_alarm,
            R.id.btn_select_music,
            R.id.layout_mode_1,
            R.id.layout_mode_2,
            R.id.layout_mode_3,
            R.id.layout_mode_4,
            R.id.layout_mode_5,
            R.id.layout_mode_6
    })
    @Override
    public void onClick(View view) {
        // Drops the tap when MyUtils.isFastClick reports a repeat that came too quickly.
        if (MyUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.btn_music_alarm:
                // The dialog index is 0-based and the stored timer is 1-based. A stored "4" opens
                // at index 3, and confirming index 3 sends "4".
                new AlarmTimerDialog.Builder(getAttachActivity())
                        .setCurrentIndex(Integer.valueOf(deviceInfo.anfu_music_timer) - 1)
                        .setListener(new AlarmTimerDialog.OnListener() {
                            @Override
                            public void onConfirm(int index) {
                                sendSettingToDevice("anfu_music_timer", (index + 1) + "", null);
                            }
                        })
                        .create()
                        .show();
                break;
            case R.id.btn_light_alarm:
                new AlarmTimerDialog.Builder(getAttachActivity())
                        .setCurrentIndex(Integer.valueOf(deviceInfo.anfu_light_timer) - 1)
                        .setListener(new AlarmTimerDialog.OnListener() {
                            @Override
                            public void onConfirm(int index) {
                                sendSettingToDevice("anfu_light_timer", (index + 1) + "", null);
                            }

                        })
                        .create()
                        .show();
                break;
            case R.id.btn_select_music:
                // If the list has not arrived yet, shows loading and fetches it here. onGet caches
                // the list and opens the dialog.
                if (musicCollectionInfoList == null) {
                    getAttachActivity().showLoading();
                    AnfuMusicListGetHelper musicListGetHelper = new AnfuMusicListGetHelper(deviceInfo.device_pid).setMusicListCallBack(new AnfuMusicListGetHelper.MusicListCallBack() {
                        @Override
                        public void onGet(List<MusicCollectionInfo> musicCollectionInfoList) {
                            AnfuFragment.this.musicCollectionInfoList = musicCollectionInfoList;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMusicListDialog();
                                }
                            });
                        }

                        @Override
                        public void failed(int errCode) {
                        }


                        // Loading is cleared in onComplete, separately from onGet, which only
                        // opens the dialog.
                        @Override
                        public void onComplete() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getAttachActivity().showComplete();
                                }
                            });
                        }
                    });
                    musicListGetHelper.get();
                } else {
                    showMusicListDialog();
                }
                break;

            // Each mode tile updates its highlight right away, before the send finishes; onSuccess
            // does nothing further for anfu_light_color.
            case R.id.layout_mode_1:
                setLightMode(1);
                sendSettingToDevice("anfu_light_color", 1 + "", null);
                break;
            case R.id.layout_mode_2:
                setLightMode(2);
                sendSettingToDevice("anfu_light_color", 2 + "", null);

                break;
            case R.id.layout_mode_3:
                setLightMode(3);
                sendSettingToDevice("anfu_light_color", 3 + "", null);

                break;
            case R.id.layout_mode_4:
                setLightMode(4);
                sendSettingToDevice("anfu_light_color", 4 + "", null);

                break;
            case R.id.layout_mode_5:
                setLightMode(5);
                sendSettingToDevice("anfu_light_color", 5 + "", null);

                break;
            case R.id.layout_mode_6:
                setLightMode(6);
                sendSettingToDevice("anfu_light_color", 6 + "", null);

                break;
        }
    }

    /**
     * Both actions send the track id and its url. Confirming uses anfu_music_id, which on success
     * is stored and updates the playing title. Previewing uses audition_anfu_music, which changes
     * no local state.
     */
    private void showMusicListDialog() {
        MusicListDialog.Builder builder = new MusicListDialog.Builder(getAttachActivity())
                .setMusicList(musicCollectionInfoList)
                .setListener(new MusicListDialog.OnListener() {
                    @Override
                    public void onConfirm(MusicInfo musicInfo) {
                        ViseLog.e("onConfirm:" + musicInfo.title);
                        sendSettingToDevice("anfu_music_id", musicInfo.anfu_music_id + "", musicInfo.url);
                    }

                    @Override
                    public void onPreview(MusicInfo musicInfo) {
                        ViseLog.e("onPreview:" + musicInfo.title);
                        sendSettingToDevice("audition_anfu_music", musicInfo.anfu_music_id + "", musicInfo.url);
                    }
                });

        builder.create().show();
    }

    /**
     * Resets all six tiles to their normal icon and text color, then marks only the tile for mode,
     * so exactly one tile is highlighted for modes 1 to 6.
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


    @Override
    public void onNetworkStateChanged(boolean isAvailable) {
        if (!isAvailable) {
            layout_neterror_cover.setVisibility(View.VISIBLE);
        } else {
            layout_neterror_cover.setVisibility(View.GONE);
        }
    }

    /**
     * This screen does not react to Bluetooth or location changes; the empty bodies satisfy the
     * callback interface.
     */
    @Override
    public void onBluetoothStateChanged(boolean isEnabled) {

    }

    @Override
    public void onLocationServiceChanged(boolean isEnabled) {

    }


    /**
     * Builds one SendCmdHelper per call from the device pid, a setting key, a string value and a
     * url, which is null except for music choices. onSuccess branches on the key to decide which
     * local state to update. failed and onComplete do nothing, so after a failed send the widget
     * keeps showing the user's choice.
     */
    private void sendSettingToDevice(String settingType, String content, String url) {
        SendCmdHelper send = new SendCmdHelper(deviceInfo.device_pid, settingType, content, url).setSendCmdCallBack(new SendCmdHelper.SendCmdCallBack() {

            @Override
            public void onSuccess() {
                // Only timer and music selections need the stored device info and UI refreshed
                if (settingType.equals("anfu_music_flag") ||
                        settingType.equals("anfu_light_flag") ||
                        settingType.equals("anfu_light_brightness") ||
                        settingType.equals("anfu_volume")) {


                } else if (settingType.equals("anfu_music_timer")) {
                    // Stores the value before posting the UI update so the Runnable reads the new
                    // timer. For example, content "2" shows home_alarm_time_2.
                    deviceInfo.anfu_music_timer = content;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btn_music_alarm.setText(
                                            getString(R.string.home_music_status) +
                                                    getString(alarmTimerIds[Integer.valueOf(deviceInfo.anfu_music_timer) - 1])
                                    );
                                }
                            });
                        }
                    });

                } else if (settingType.equals("anfu_light_timer")) {
                    // Same pattern as the music timer: store first, then relabel with the 1-based
                    // value minus one as the index.
                    deviceInfo.anfu_light_timer = content;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btn_light_alarm.setText(
                                            getString(R.string.home_light_status) +
                                                    getString(alarmTimerIds[Integer.valueOf(deviceInfo.anfu_light_timer) - 1])
                                    );
                                }
                            });
                        }
                    });



                } else if (settingType.equals("anfu_light_color")) {

                } else if (settingType.equals("audition_anfu_music")) {


                } else if (settingType.equals("anfu_music_id")) {

                    // Stores the new id first, then looks up its title in the cached list. If the
                    // id is not found, the label is left unchanged.
                    deviceInfo.anfu_music_id = content;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MusicInfo info = getCurrentMusicInfo(deviceInfo.anfu_music_id);
                            if (info != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_playing_name.setText(info.title);
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void failed(int errCode) {
            }

            @Override
            public void onComplete() {
            }
        });

        send.send();
    }
}
