/*
 * Serializable binding-code record: uid, code, expiry string and devuserid.
 */
package com.calrevan.app.bean;

import java.io.Serializable;

public class BindCodeInfo implements Serializable {

    public int uid;
    public String binding_code;
    public String binding_expire;
    public String devuserid;
}
