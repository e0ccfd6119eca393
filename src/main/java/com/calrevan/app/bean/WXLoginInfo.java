/*
 * Serializable holder for an openid and an access token, with no behaviour.
 */
package com.calrevan.app.bean;

import java.io.Serializable;

public class WXLoginInfo implements Serializable {
    public String openid;
    public String access_token;
}
