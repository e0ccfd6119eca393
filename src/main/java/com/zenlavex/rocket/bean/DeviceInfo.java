/*
 * Represents one device's reported state as strings and turns selected fields into typed values
 * through helper methods. Flag fields count as true only for the exact text "1". Numeric fields
 * parse only when they are non-empty and made of digits, and otherwise fall back to a per-field
 * default. The object also holds an optional BLE scan result and a UI expand flag.
 */
package com.zenlavex.rocket.bean;

import android.text.TextUtils;

import com.a1anwang.okble.client.scan.BLEScanResult;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    public String devuserid;
    public String device_nickname;
    public String devstatus;
    /**
     * 1 在线
     */
    public String isonline;
    /**
     * 设备上一次登录时间
     */
    public String logined_at;
    public String wifi_signal;
    public String charging_status;
    public String power;
    public String net_mac;
    public String blue_mac;
    public String uid;

    public String micflag;
    public String bindingstatus;

    public String qunliao_name;
    public String mode;

    public String device_qunliao_id;
    public String anfu_status;
    public String anfu_music_id;
    public String anfu_music_flag;
    public String anfu_light_flag;
    public String anfu_volume;
    public String anfu_light_color;
    public String anfu_light_brightness;
    public String anfu_light_timer;
    public String anfu_music_timer;
    public String anfu_light_color_speed;

    public String other_volume;
    public String other_light_brightness;

    public String model_version;
    public String version;
    public String device_pid;
    public String created_at;
    public String remote_ip;
    public String connect_fd;

    public BLEScanResult bleScanResult;
    public boolean isExpand;


    /**
     * A device counts as bound when uid is non-empty, so both null and "" give false.
     */
    public boolean isBond() {
        return !TextUtils.isEmpty(uid);
    }

    /**
     * Only the exact string "1" counts, so "true", " 1" or null give false, and the two anfu flag
     * checks below follow the same rule.
     */
    public boolean isOnline() {
        return (isonline != null) && isonline.equals("1");
    }

    public boolean isAnfuMusicEnable() {
        return (anfu_music_flag != null) && anfu_music_flag.equals("1");
    }

    public boolean isAnfuLightEnable() {
        return (anfu_light_flag != null) && anfu_light_flag.equals("1");
    }

    /**
     * Parses anfu_music_id when it is all digits, so "12" gives 12, while "-1", "1.5" or null fall
     * back to 0. A digit string beyond int range, such as "3000000000", still makes
     * Integer.valueOf throw NumberFormatException.
     */
    public int getAnfuMusicId() {
        if (!TextUtils.isEmpty(anfu_music_id) && TextUtils.isDigitsOnly(anfu_music_id)) {
            return Integer.valueOf(anfu_music_id);
        } else {
            return 0;
        }
    }

    public int getAnfuVolume() {
        if (!TextUtils.isEmpty(anfu_volume) && TextUtils.isDigitsOnly(anfu_volume)) {
            return Integer.valueOf(anfu_volume);
        } else {
            return 0;
        }
    }

    public int getAnfuLightBrightness() {
        if (!TextUtils.isEmpty(anfu_light_brightness) && TextUtils.isDigitsOnly(anfu_light_brightness)) {
            return Integer.valueOf(anfu_light_brightness);
        } else {
            return 0;
        }
    }

    /**
     * Unlike the other numeric getters, both timer getters fall back to 1 rather than 0 when the
     * text is missing or not all digits.
     */
    public int getAnfuLightTimer() {
        if (!TextUtils.isEmpty(anfu_light_timer) && TextUtils.isDigitsOnly(anfu_light_timer)) {
            return Integer.valueOf(anfu_light_timer);
        } else {
            return 1;
        }
    }


    public int getAnfuMusicTimer() {
        if (!TextUtils.isEmpty(anfu_music_timer) && TextUtils.isDigitsOnly(anfu_music_timer)) {
            return Integer.valueOf(anfu_music_timer);
        } else {
            return 1;
        }
    }

    public int getAnfuLightColor() {
        if (!TextUtils.isEmpty(anfu_light_color) && TextUtils.isDigitsOnly(anfu_light_color)) {
            return Integer.valueOf(anfu_light_color);
        } else {
            return 0;
        }
    }

    /**
     * Never returns null, so callers can show or compare the result directly.
     */
    public String getNickname() {
        if (device_nickname == null) return "";
        return device_nickname;
    }
}
