/*
 * Reads and writes TranslateResultInfo records through the shared ObjectBox store. Each call looks
 * up the box through BoxStoreInstance, so init must have run first, or getBoxStore yields null and
 * the call fails. The two finders each build a one-off equality query on a single property and
 * return the first match, or null when none exists.
 */
package com.zenlavex.rocket.database;

import com.zenlavex.rocket.bean.TranslateResultInfo;
import com.zenlavex.rocket.bean.TranslateResultInfo_;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.List;

public class TranslateResultInfoDB implements IBaseDB<TranslateResultInfo>{
    @Override
    public List<TranslateResultInfo> queryAll() {

        List<TranslateResultInfo> translateResultInfos = getBox().getAll();
        // This guard means callers always receive a list, never null.
        if (translateResultInfos == null) {
            translateResultInfos = new ArrayList<TranslateResultInfo>();
        }
        return translateResultInfos;
    }

    @Override
    public void delete(TranslateResultInfo translateResultInfo) {
        getBox().remove(translateResultInfo);
    }

    @Override
    public void insertOrUpdate(TranslateResultInfo translateResultInfo) {
        // put inserts the entity when its id is zero and otherwise overwrites the stored row with
        // that id.
        getBox().put(translateResultInfo);
    }

    public TranslateResultInfo findByVoiceUrl(String voice_url){
        Box<TranslateResultInfo> translateResultInfoBox = getBox();
        Query<TranslateResultInfo> query = translateResultInfoBox.query()
                .equal(TranslateResultInfo_.voiceUrl,voice_url)
                .build();
        TranslateResultInfo translateResultInfo = query.findFirst();
        // Closing the query frees its native resources once the single result has been read.
        query.close();
        return translateResultInfo;
    }

    public TranslateResultInfo findByFilePath(String filePath){
        Box<TranslateResultInfo> translateResultInfoBox = getBox();
        Query<TranslateResultInfo> query = translateResultInfoBox.query()
                .equal(TranslateResultInfo_.filePath,filePath)
                .build();
        TranslateResultInfo translateResultInfo = query.findFirst();
        query.close();
        return translateResultInfo;
    }


    @Override
    public BoxStore getBoxStore() {
        return BoxStoreInstance.getInstance().getBoxStore();
    }

    @Override
    public Box<TranslateResultInfo> getBox() {
        // The box is looked up again on every call rather than cached in a field.
        return getBoxStore().boxFor(TranslateResultInfo.class);
    }
}
