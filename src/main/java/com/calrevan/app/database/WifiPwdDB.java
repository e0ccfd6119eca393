/*
 * Saves WifiPwdInfo records in the shared ObjectBox store and looks one up by SSID.
 */
package com.calrevan.app.database;

import com.vise.log.ViseLog;
import com.calrevan.app.bean.WifiPwdInfo;
import com.calrevan.app.bean.WifiPwdInfo_;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.List;

/**
 * 描述: Wifi密码保存
 */

public class WifiPwdDB implements IBaseDB<WifiPwdInfo> {
    @Override
    public void insertOrUpdate(WifiPwdInfo model) {
        // put returns the id the record was stored under, which is logged.
        long id = getBox().put(model);
        ViseLog.e("insertOrUpdate id:" + id);
    }

    @Override
    public BoxStore getBoxStore() {
        return BoxStoreInstance.getInstance().getBoxStore();
    }

    @Override
    public Box<WifiPwdInfo> getBox() {
        return getBoxStore().boxFor(WifiPwdInfo.class);
    }

    @Override
    public List<WifiPwdInfo> queryAll() {
        return null;
    }

    @Override
    public void delete(WifiPwdInfo model) {
        getBox().remove(model);
    }

    public WifiPwdInfo findBySSID(String ssid) {
        // Exact match on ssid; put does no lookup by ssid, so this returns the first match, or
        // null when none is stored.
        return getBox().query().equal(WifiPwdInfo_.ssid, ssid).build().findFirst();
    }
}
