/*
 * Keeps a local list of LrcInfo records in the shared ObjectBox store, looked up by their string
 * id.
 */
package com.calrevan.app.database;

import com.calrevan.app.bean.LrcInfo;
import com.calrevan.app.bean.LrcInfo_;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 歌词列表在本地保存的操作
 */

public class LrcInfoDB implements IBaseDB<LrcInfo> {
    @Override
    public void insertOrUpdate(LrcInfo lrcInfo) {
        // Skips the put when a record with this id exists, so stored entries are never overwritten
        // by this method.
        if (findByLrcId((lrcInfo.id)) != null) return;
        Box<LrcInfo> box = getBox();
        box.put(lrcInfo);
    }

    public LrcInfo findByLrcId(String lrcId) {
        Box<LrcInfo> box = getBox();
        // First record with the given id, or null if none.
        Query<LrcInfo> query =  box.query().equal(LrcInfo_.id, lrcId).build();
        LrcInfo lrcInfo = query.findFirst();
        return lrcInfo;
    }

    @Override
    public BoxStore getBoxStore() {
        return BoxStoreInstance.getInstance().getBoxStore();
    }

    @Override
    public Box<LrcInfo> getBox() {
        return getBoxStore().boxFor(LrcInfo.class);
    }

    @Override
    public List<LrcInfo> queryAll() {
        List<LrcInfo> all = getBox().getAll();
        // Never returns null, so callers get an empty list when nothing is stored.
        if (all == null) all = new ArrayList<>();
        return all;
    }

    @Override
    public void delete(LrcInfo info) {
        getBox().remove(info);
    }
}
