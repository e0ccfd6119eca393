package com.calrevan.app.bean;

/**
 * Response envelope with a status code, messages and one typed payload object.
 */
public class BaseObjJson<T> {
    public int code;
    public String msg;
    public String info;

    public T data;
}
