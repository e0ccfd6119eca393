/*
 * Untyped response envelope whose data payload is a plain Object, so callers must cast it.
 */
package com.zenlavex.rocket.bean;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    public int code;
    public String info;
    public String msg;
    public Object data;
}
