/*
 * Generic serializable response envelope whose payload is a List of T, so serializing it also
 * needs serializable elements.
 */
package com.zenlavex.rocket.bean;

import java.io.Serializable;
import java.util.List;

public class BaseListJson<T> implements Serializable {
    public int code;
    public String msg;
    public String info;
    public List<T> data;
}
