package com.calrevan.app.bean;

import java.io.Serializable;

/**
 * Serializable response envelope whose payload is left untyped as Object.
 */
public class BaseResponse implements Serializable {

    public int code;
    public String msg;
    public String info;
    public Object data;
}
