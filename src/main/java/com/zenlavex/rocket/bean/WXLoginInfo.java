/*
 * Serializable pair of access_token and openid strings.
 */
package com.zenlavex.rocket.bean;

import java.io.Serializable;

public class WXLoginInfo implements Serializable {
    public String access_token;
    public String openid;
}
