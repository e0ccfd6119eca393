/*
 * Writes TranslateResultInfo objects into ObjectBox. The factory creates a cursor bound to a
 * transaction. put packs the three string fields together with property ids taken from
 * TranslateResultInfo_, then stores the id returned by the database back on the entity.
 */
package com.zenlavex.rocket.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class TranslateResultInfoCursor extends Cursor<TranslateResultInfo> {
    /**
     * Reached through TranslateResultInfo_.__CURSOR_FACTORY, so the store can open a cursor of
     * this type for each transaction.
     */
    @Internal
    static final class Factory implements CursorFactory<TranslateResultInfo> {
        @Override
        public Cursor<TranslateResultInfo> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new TranslateResultInfoCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final TranslateResultInfo_.TranslateResultInfoIdGetter ID_GETTER = TranslateResultInfo_.__ID_GETTER;

    /**
     * Property ids are read once from TranslateResultInfo_, so changing an id there changes which
     * columns put writes.
     */
    private final static int __ID_voiceUrl = TranslateResultInfo_.voiceUrl.id;
    private final static int __ID_translatedText = TranslateResultInfo_.translatedText.id;
    private final static int __ID_filePath = TranslateResultInfo_.filePath.id;

    public TranslateResultInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TranslateResultInfo_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(TranslateResultInfo entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(TranslateResultInfo entity) {
        String voiceUrl = entity.voiceUrl;
        // A null string is given property id 0, which marks its slot as unused, so nothing is
        // written for that field.
        int __id1 = voiceUrl != null ? __ID_voiceUrl : 0;
        String translatedText = entity.translatedText;
        int __id2 = translatedText != null ? __ID_translatedText : 0;
        String filePath = entity.filePath;
        int __id3 = filePath != null ? __ID_filePath : 0;

        long __assignedId = collect313311(cursor, entity.id, 3, __id1, voiceUrl, __id2, translatedText, __id3, filePath,
                0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0,
                0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // An input id of 0 means a new object. Writing the assigned id back means a second put of
        // the same object updates it instead of inserting a copy.
        entity.id = __assignedId;
        return __assignedId;
    }
}
