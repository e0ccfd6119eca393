/*
 * Keeps unread chat messages in the shared ObjectBox store, with msgid used to avoid saving the
 * same message twice and device_pid used to list or delete a device's messages.
 */
package com.calrevan.app.database;

import com.vise.log.ViseLog;
import com.calrevan.app.bean.UnreadChatMsgInfo;
import com.calrevan.app.bean.UnreadChatMsgInfo_;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 未读聊天的消息列表
 */

public class UnreadChatMsgDB implements IBaseDB<UnreadChatMsgInfo> {

    @Override
    public void insertOrUpdate(UnreadChatMsgInfo info) {
        // A message whose msgid is already stored is only logged and skipped, so a repeat delivery
        // does not add a second row.
        if (findByMsgId((info.msgid)) != null) {
            ViseLog.e(" msgid:" + info.msgid + " 已经保存过了");
            return;
        }
        ViseLog.e("保存 msgid:" + info.msgid);
        getBox().put(info);
    }

    private UnreadChatMsgInfo findByMsgId(String msgId) {
        Box<UnreadChatMsgInfo> box = getBox();
        Query<UnreadChatMsgInfo> query =  box.query().equal(UnreadChatMsgInfo_.msgid, msgId).build();
        UnreadChatMsgInfo unreadChatMsgInfo = query.findFirst();
        return unreadChatMsgInfo;
    }

    @Override
    public BoxStore getBoxStore() {
        return BoxStoreInstance.getInstance().getBoxStore();
    }

    @Override
    public Box<UnreadChatMsgInfo> getBox() {
        return getBoxStore().boxFor(UnreadChatMsgInfo.class);
    }

    @Override
    public List<UnreadChatMsgInfo> queryAll() {
        List<UnreadChatMsgInfo> all = getBox().getAll();
        if (all == null) all = new ArrayList<>();
        return all;
    }

    @Override
    public void delete(UnreadChatMsgInfo info) {
        getBox().remove(info);
    }

    /**
     * 获得该设备的消息列表
     */
    public List<UnreadChatMsgInfo> findByDevicePid(String devicePid) {
        // Exact match on device_pid; returns an empty list rather than null when nothing matches.
        return getBox().query().equal(UnreadChatMsgInfo_.device_pid, devicePid).build().find();
    }

    public List<UnreadChatMsgInfo> findExceptDevicePid(String devicePid) {
        // Complement of findByDevicePid: the messages whose device_pid differs from the given one.
        return getBox().query().notEqual(UnreadChatMsgInfo_.device_pid, devicePid).build().find();
    }

    public void deleteByMsgid(String msgid) {
        Query<UnreadChatMsgInfo> query =  getBox().query().equal(UnreadChatMsgInfo_.msgid, msgid).build();
        // All rows with this msgid are removed, not only the first.
        List<UnreadChatMsgInfo> list = query.find();
        getBox().remove(list);
    }

    /**
     * 将对应pid的消息删除
     */
    public void deleteByDevicePid(String devicePid) {
        // Reuses findByDevicePid, so the rows removed are exactly the ones that query lists.
        List<UnreadChatMsgInfo> list = findByDevicePid(devicePid);
        getBox().remove(list);
    }
}
