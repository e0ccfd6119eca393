/*
 * Holds a binding code for a device user, the expiry text for that code and the owning uid.
 */
package com.zenlavex.rocket.bean;

import java.io.Serializable;

public class BindCodeInfo implements Serializable {
    public int uid;
    public String binding_code;
    public String binding_expire;
    public String devuserid;

}
