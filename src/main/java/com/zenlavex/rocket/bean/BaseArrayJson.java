/*
 * Generic response envelope that pairs a code, msg and info with an array payload of T.
 */
package com.zenlavex.rocket.bean;

public class BaseArrayJson<T> {
    public int code;
    public String msg;
    public String info;
    public T[] data;
}
