/*
 * Saves translation result records in the shared ObjectBox store and finds one by its voice URL or
 * by its file path.
 */
package com.calrevan.app.database;

import com.calrevan.app.bean.TranslateResultInfo;
import com.calrevan.app.bean.TranslateResultInfo_;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 *  描述: 语音翻译结果的保存
 */

public class TranslateResultInfoDB implements IBaseDB<TranslateResultInfo> {

    @Override
    public void insertOrUpdate(TranslateResultInfo model) {
        // Plain put with no lookup by URL or path, so duplicates are possible unless the caller
        // finds first.
        getBox().put(model);
    }

    @Override
    public BoxStore getBoxStore() {
        return BoxStoreInstance.getInstance().getBoxStore();
    }

    @Override
    public Box<TranslateResultInfo> getBox() {
        return getBoxStore().boxFor(TranslateResultInfo.class);
    }

    @Override
    public List<TranslateResultInfo> queryAll() {
        List<TranslateResultInfo> all = getBox().getAll();
        if (all == null) all = new ArrayList<>();
        return all;
    }

    @Override
    public void delete(TranslateResultInfo info) {
        getBox().remove(info);
    }

    public TranslateResultInfo findByVoiceUrl(String voiceUrl) {
        Query<TranslateResultInfo> query = getBox().query().equal(TranslateResultInfo_.voiceUrl, voiceUrl).build();
        TranslateResultInfo translateResultInfo = query.findFirst();
        // Closing the query releases its native resources; the entity already returned stays
        // usable.
        query.close();
        return translateResultInfo;
    }

    public TranslateResultInfo findByFilePath(String filePath) {
        Query<TranslateResultInfo> query = getBox().query().equal(TranslateResultInfo_.filePath, filePath).build();
        // Returns the first record with this exact path, or null, and closes the query like
        // findByVoiceUrl.
        TranslateResultInfo translateResultInfo = query.findFirst();
        query.close();
        return translateResultInfo;
    }

    public void deleteAll() {
        // Removes every stored record of this type.
        getBox().removeAll();
    }
}
