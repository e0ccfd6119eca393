/*
 * ObjectBox cursor that writes BgmInfo rows keyed by dbId. BgmInfo_ hands out its Factory. put()
 * streams the eleven strings and bgmStartTime to the native store in three chained calls, then
 * writes the assigned key back to dbId.
 */
package com.calrevan.app.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class BgmInfoCursor extends Cursor<BgmInfo> {
    private static final BgmInfo_.BgmInfoIdGetter ID_GETTER = BgmInfo_.__ID_GETTER;

    /**
     * __ID_id is the property id of the server's id string, not of the entity key, which is dbId.
     */
    private static final int __ID_id = BgmInfo_.id.id;
    private static final int __ID_type = BgmInfo_.type.id;
    private static final int __ID_bitrate = BgmInfo_.bitrate.id;
    private static final int __ID_filesize = BgmInfo_.filesize.id;
    private static final int __ID_title = BgmInfo_.title.id;
    private static final int __ID_author = BgmInfo_.author.id;
    private static final int __ID_duration = BgmInfo_.duration.id;
    private static final int __ID_music_url = BgmInfo_.music_url.id;
    private static final int __ID_story_url = BgmInfo_.story_url.id;
    private static final int __ID_picture_url = BgmInfo_.picture_url.id;
    private static final int __ID_updated_at = BgmInfo_.updated_at.id;
    private static final int __ID_bgmStartTime = BgmInfo_.bgmStartTime.id;

    public BgmInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BgmInfo_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(BgmInfo entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(BgmInfo entity) {
        String id = entity.id;
        // A null string gets property id 0, which leaves that slot empty instead of storing a
        // value.
        int __id1 = id != null ? __ID_id : 0;
        String type = entity.type;
        int __id2 = type != null ? __ID_type : 0;
        String bitrate = entity.bitrate;
        int __id3 = bitrate != null ? __ID_bitrate : 0;
        String filesize = entity.filesize;
        int __id4 = filesize != null ? __ID_filesize : 0;

        // Flag 1 starts the put, 0 continues it, and 2 on the last call completes it. The strings
        // are split 4, 4 and 3 because each call has a fixed number of slots.
        collect400000(cursor, 0, 1, __id1, id, __id2, type, __id3, bitrate, __id4, filesize);

        String title = entity.title;
        int __id5 = title != null ? __ID_title : 0;
        String author = entity.author;
        int __id6 = author != null ? __ID_author : 0;
        String duration = entity.duration;
        int __id7 = duration != null ? __ID_duration : 0;
        String music_url = entity.music_url;
        int __id8 = music_url != null ? __ID_music_url : 0;

        collect400000(cursor, 0, 0, __id5, title, __id6, author, __id7, duration, __id8, music_url);

        String story_url = entity.story_url;
        int __id9 = story_url != null ? __ID_story_url : 0;
        String picture_url = entity.picture_url;
        int __id10 = picture_url != null ? __ID_picture_url : 0;
        String updated_at = entity.updated_at;
        int __id11 = updated_at != null ? __ID_updated_at : 0;

        // The final call carries dbId as the key and bgmStartTime in a numeric slot; every other
        // slot is passed with id 0 and goes unused. When dbId is 0, a new row is created.
        long __assignedId = collect313311(cursor, entity.dbId, 2, __id9, story_url, __id10, picture_url, __id11, updated_at, 0, null, __ID_bgmStartTime, entity.bgmStartTime, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

        // Copying the returned key back makes a second put of the same object update its row
        // rather than add another.
        entity.dbId = __assignedId;
        return __assignedId;
    }

    @Internal
    static final class Factory implements CursorFactory<BgmInfo> {
        @Override
        public Cursor<BgmInfo> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new BgmInfoCursor(tx, cursor, boxStore);
        }
    }
}
