/*
 * Common contract for per-entity ObjectBox access: store and box lookup, listing all rows,
 * deleting, and putting.
 */
package com.zenlavex.rocket.database;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.List;

/**
 * 操作数据库基类
 */

public interface IBaseDB<T> {
    BoxStore getBoxStore();

    Box<T> getBox();

    List<T> queryAll();

    void delete(T t);

    void insertOrUpdate(T t);
}
