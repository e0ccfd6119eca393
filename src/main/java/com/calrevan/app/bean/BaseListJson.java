package com.calrevan.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable response envelope with a status code, messages and a typed list payload.
 */
public class BaseListJson<T> implements Serializable {

    public int code;
    public String msg;
    public String info;

    public List<T> data;
}
