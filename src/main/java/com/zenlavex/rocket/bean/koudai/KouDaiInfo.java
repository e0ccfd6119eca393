/*
 * Serializable holder of an expiry time, app id, signature type and device token.
 */
package com.zenlavex.rocket.bean.koudai;

import java.io.Serializable;

public class KouDaiInfo implements Serializable{

     public long  expires_at;
     public String koudai_app_id;

     public String koudai_sign_type;

     public String device_token;

}
