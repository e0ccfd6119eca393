/*
 * Keeps a local list of BgmInfo records in the shared ObjectBox store, looked up by their string
 * id.
 */
package com.calrevan.app.database;

import com.calrevan.app.bean.BgmInfo;
import com.calrevan.app.bean.BgmInfo_;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 背景音乐列表在本地保存操作
 */

public class BgmInfoDB implements IBaseDB<BgmInfo> {
    @Override
    public void insertOrUpdate(BgmInfo bgmInfo) {
        // A record whose id is already stored is left as is, so this never updates an existing
        // entry; the first saved version stays.
        if (findByBgmId(bgmInfo.id) != null) return;                             // 已保存
        Box<BgmInfo> box = getBox();
        box.put(bgmInfo);
    }

    public BgmInfo findByBgmId(String bgmId) {
        Box<BgmInfo> box = getBox();
        // Returns the first record with this id, or null when none is stored.
        Query<BgmInfo> query =  box.query().equal(BgmInfo_.id, bgmId).build();
        BgmInfo bgmInfo = query.findFirst();
        return bgmInfo;
    }

    @Override
    public BoxStore getBoxStore() {
        return BoxStoreInstance.getInstance().getBoxStore();
    }

    @Override
    public Box<BgmInfo> getBox() {
        return getBoxStore().boxFor(BgmInfo.class);
    }

    @Override
    public List<BgmInfo> queryAll() {
        List<BgmInfo> all = getBox().getAll();
        if (all == null) all = new ArrayList<>();
        return all;
    }

    @Override
    public void delete(BgmInfo info) {
        getBox().remove(info);
    }
}
