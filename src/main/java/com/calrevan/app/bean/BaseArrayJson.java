package com.calrevan.app.bean;

/**
 * Response envelope with a status code, messages and a typed array payload.
 */
public class BaseArrayJson<T> {
    public int code;
    public String msg;
    public String info;
    public T[] data;
}
