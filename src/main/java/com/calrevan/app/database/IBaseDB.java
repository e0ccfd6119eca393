/*
 * Contract each ObjectBox-backed store here implements: it exposes its Box from the shared store
 * plus save, list-all and remove operations.
 */
package com.calrevan.app.database;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.List;

/**
 * 描述: ObjectBox数据库操作接口
 */

public interface IBaseDB<T> {

    void insertOrUpdate(T model);                   // 插入或更新操作

    BoxStore getBoxStore();

    Box<T> getBox();                                // 获得Box进行CRUD操作

    List<T> queryAll();

    void delete(T model);
}
