/*
 * Device record whose fields are mostly strings. Its helper methods turn them into booleans and
 * ints with fixed fallbacks, so callers need no null or format checks. It also holds a BLE scan
 * result, two boolean flags and the anfu music and light settings.
 */
package com.calrevan.app.bean;

import android.text.TextUtils;

import com.a1anwang.okble.client.scan.BLEScanResult;

import java.io.Serializable;

public class DeviceInfo implements Serializable {


    public String uid;

    public String devuserid;
    public String blue_mac;
    public String net_mac;
    public String device_pid;
    public String model_version;
    public String version; //设备固件版本
    public String k_token;
    public String k_token_expires_at;
    public String remote_ip;
    public String deviceid;
    public String device_nickname;
    public String device_qunliao_id;
    public String qunliao_name;
    public String wifi_signal;
    public String created_at;
    public String connect_fd;
    public String isonline;
    public String bindingstatus;
    public String devstatus;
    public String mode;
    public String logined_at;
    public String power;
    public String micflag;
    public String other_volume;
    public String other_light_brightness;
    public int anfu_status;


    public BLEScanResult bleScanResult;
    public boolean isExpand;
    public boolean showMsgDot;

    //安抚相关
    public int charging_status;
    public String anfu_music_id; //当前安抚音乐的id
    public String anfu_music_name; //当前安抚音乐的名称
    public String anfu_music_flag; //音乐开关：1开启
    public String anfu_music_timer;
    public String anfu_volume; //音量
    public String anfu_light_flag; //灯光开关：1开启
    public String anfu_light_timer;
    public String anfu_light_brightness;
    public String anfu_light_color;
    public String anfu_light_color_speed; //灯闪烁速度


    /**
     * Bound means uid is non-empty; null and "" both count as unbound.
     */
    public boolean isBond() {
        return !TextUtils.isEmpty(uid);
    }

    /**
     * Only the exact string "1" counts as online; null, "0" and " 1" do not.
     */
    public boolean isOnline() {
        return isonline != null && isonline.equals("1");
    }

    /**
     * Same rule as isOnline: only "1" enables it.
     */
    public boolean isAnfuMusicEnable() {
        return anfu_music_flag != null && anfu_music_flag.equals("1");
    }

    public boolean isAnfuLightEnable() {
        return anfu_light_flag != null && anfu_light_flag.equals("1");
    }

    /**
     * Parses only strings of digits: "12" gives 12, while null, "", "-3" or "1.5" give 0. A digit
     * string beyond Integer.MAX_VALUE makes Integer.valueOf throw NumberFormatException.
     */
    public int getAnfuMusicId() {
        if (!TextUtils.isEmpty(anfu_music_id) && TextUtils.isDigitsOnly(anfu_music_id)) {
            return Integer.valueOf(anfu_music_id);
        }
        return 0;
    }

    /**
     * Same parsing as getAnfuMusicId, so an empty or non-numeric volume reads as 0.
     */
    public int getAnfuVolume() {
        if (!TextUtils.isEmpty(anfu_volume) && TextUtils.isDigitsOnly(anfu_volume)) {
            return Integer.valueOf(anfu_volume);
        }
        return 0;
    }

    public int getAnfuLightBrightness() {
        if (!TextUtils.isEmpty(anfu_light_brightness) && TextUtils.isDigitsOnly(anfu_light_brightness)) {
            return Integer.valueOf(anfu_light_brightness);
        }
        return 0;
    }

    /**
     * Unlike the other getters, an empty or non-numeric timer falls back to 1, not 0.
     */
    public int getAnfuLightTimer() {
        if (!TextUtils.isEmpty(anfu_light_timer) && TextUtils.isDigitsOnly(anfu_light_timer)) {
            return Integer.valueOf(anfu_light_timer);
        }
        return 1;
    }

    /**
     * Falls back to 1 like getAnfuLightTimer; for example, "abc" returns 1.
     */
    public int getAnfuMusicTimer() {
        if (!TextUtils.isEmpty(anfu_music_timer) && TextUtils.isDigitsOnly(anfu_music_timer)) {
            return Integer.valueOf(anfu_music_timer);
        }
        return 1;
    }

    /**
     * The colour is read as a decimal digit string, so anything else, such as a "#" prefix, yields
     * 0.
     */
    public int getAnfuLightColor() {
        if (!TextUtils.isEmpty(anfu_light_color) && TextUtils.isDigitsOnly(anfu_light_color)) {
            return Integer.valueOf(anfu_light_color);
        }
        return 0;
    }

    /**
     * Never returns null, so callers can display or compare the result directly.
     */
    public String getNickname() {
        if (device_nickname == null)
            return "";
        return device_nickname;
    }
}
