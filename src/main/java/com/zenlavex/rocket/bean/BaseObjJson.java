/*
 * Generic response envelope that carries code, msg and info around a single T payload.
 */
package com.zenlavex.rocket.bean;

public class BaseObjJson<T> {
    public int code;
    public String msg;
    public String info;
    public T data;
}
