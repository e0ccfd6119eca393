/*
 * Stores AudioDraftInfo records in the shared ObjectBox store and reads them back, split by the
 * type field: 0 and 1 select two separate draft lists. Every call fetches the Box through
 * BoxStoreInstance, so its init must have run before first use.
 */
package com.calrevan.app.database;

import com.calrevan.app.bean.AudioDraftInfo;
import com.calrevan.app.bean.AudioDraftInfo_;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 *  描述: 暖闹草稿和故事草稿
 */

public class AudioDraftInfoDB implements IBaseDB<AudioDraftInfo> {

    @Override
    public void insertOrUpdate(AudioDraftInfo info) {
        Box<AudioDraftInfo> box = getBox();
        // ObjectBox put inserts a new record or overwrites the stored one with the same id; no
        // lookup by path is done here.
        box.put(info);
    }

    @Override
    public BoxStore getBoxStore() {
        return BoxStoreInstance.getInstance().getBoxStore();
    }

    @Override
    public Box<AudioDraftInfo> getBox() {
        return getBoxStore().boxFor(AudioDraftInfo.class);
    }

    @Override
    public List<AudioDraftInfo> queryAll() {
        List<AudioDraftInfo> all = getBox().getAll();
        // The fallback keeps the result non-null, so callers can iterate without a check.
        if (all == null) all = new ArrayList<>();
        return all;
    }

    /**
     * 暖闹草稿
     */
    public List<AudioDraftInfo> queryAnfuDraftInfo() {
        Box<AudioDraftInfo> box = getBox();
        Query<AudioDraftInfo> query = box.query().equal(AudioDraftInfo_.type, 0L).build();             // 暖闹草稿
        List<AudioDraftInfo> list = query.find();
        if (list == null) list = new ArrayList<>();
        return list;
    }

    /**
     * 故事草稿
     */
    public List<AudioDraftInfo> queryStoryDraftInfo() {
        Box<AudioDraftInfo> box = getBox();
        Query<AudioDraftInfo> query = box.query().equal(AudioDraftInfo_.type, 1L).build();             // 故事草稿
        List<AudioDraftInfo> list = query.find();
        if (list == null) list = new ArrayList<>();
        return list;
    }

    /**
     * 按草稿的音频路径查找
     */
    public AudioDraftInfo findByAudioPath(String audioFilePath) {
        Box<AudioDraftInfo> box = getBox();
        // Exact string match on the path; returns the first match, or null when no draft has that
        // path.
        Query<AudioDraftInfo> query =  box.query().equal(AudioDraftInfo_.audioFilePath, audioFilePath).build();
        AudioDraftInfo audioDraftInfo = query.findFirst();
        return audioDraftInfo;
    }

    @Override
    public void delete(AudioDraftInfo info) {
        getBox().remove(info);
    }

}
