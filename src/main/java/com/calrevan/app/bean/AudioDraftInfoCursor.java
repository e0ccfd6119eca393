/*
 * ObjectBox cursor that writes AudioDraftInfo rows. AudioDraftInfo_ hands out its Factory to
 * create one cursor per transaction. put() sends the four strings and the int type to the native
 * store in two chained calls, then writes the assigned id back into the entity.
 */
package com.calrevan.app.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class AudioDraftInfoCursor extends Cursor<AudioDraftInfo> {
    private static final AudioDraftInfo_.AudioDraftInfoIdGetter ID_GETTER = AudioDraftInfo_.__ID_GETTER;

    private static final int __ID_audioFilePath = AudioDraftInfo_.audioFilePath.id;
    private static final int __ID_bgmId = AudioDraftInfo_.bgmId.id;
    private static final int __ID_lrcId = AudioDraftInfo_.lrcId.id;
    private static final int __ID_lrcStr = AudioDraftInfo_.lrcStr.id;
    private static final int __ID_type = AudioDraftInfo_.type.id;

    public AudioDraftInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AudioDraftInfo_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(AudioDraftInfo entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(AudioDraftInfo entity) {
        String audioFilePath = entity.audioFilePath;
        // A property id of 0 marks an empty slot, so a null string is left out of the row.
        int __id1 = audioFilePath != null ? __ID_audioFilePath : 0;
        String bgmId = entity.bgmId;
        int __id2 = bgmId != null ? __ID_bgmId : 0;
        String lrcId = entity.lrcId;
        int __id3 = lrcId != null ? __ID_lrcId : 0;
        String lrcStr = entity.lrcStr;
        int __id4 = lrcStr != null ? __ID_lrcStr : 0;

        // Flag 1 starts the chained put and flag 2 on the next call completes it, so these two
        // calls must run in this order.
        collect400000(cursor, 0, 1, __id1, audioFilePath, __id2, bgmId, __id3, lrcId, __id4, lrcStr);

        // The entity id goes with the final call, and an id of 0 asks for a new row. The returned
        // id is copied back so that a later put updates the same row.
        long __assignedId = collect004000(cursor, entity.id, 2, __ID_type, entity.type, 0, 0, 0, 0, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<AudioDraftInfo> {
        @Override
        public Cursor<AudioDraftInfo> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new AudioDraftInfoCursor(tx, cursor, boxStore);
        }
    }
}
