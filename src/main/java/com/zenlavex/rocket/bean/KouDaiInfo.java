/*
 * Serializable holder of an app id, a device token, a numeric expires_at and a sign type.
 */
package com.zenlavex.rocket.bean;

import java.io.Serializable;

public class KouDaiInfo implements Serializable {
    public String koudai_app_id;
    public String device_token;
    public long expires_at;
    public String koudai_sign_type;
}
