/*
 * ObjectBox metadata for BgmInfo: the entity's names and id, its thirteen properties with ordinals
 * and property ids, and the id getter and cursor factory that BgmInfoCursor uses. Each accessor
 * returns a static constant, so all callers share __INSTANCE.
 */
package com.calrevan.app.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class BgmInfo_ implements EntityInfo<BgmInfo> {

    public static final Class<BgmInfo> __ENTITY_CLASS = BgmInfo.class;
    public static final String __DB_NAME = "BgmInfo";
    public static final int __ENTITY_ID = 5;
    public static final String __ENTITY_NAME = "BgmInfo";
    public static final CursorFactory<BgmInfo> __CURSOR_FACTORY = new BgmInfoCursor.Factory();

    /**
     * BgmInfoCursor reads entity keys through this getter, which returns dbId.
     */
    @Internal
    static final BgmInfoIdGetter __ID_GETTER = new BgmInfoIdGetter();

    /**
     * This is declared before the Property fields because each takes it as owner; declared later,
     * it would still be null during their static initialisation.
     */
    public static final BgmInfo_ __INSTANCE = new BgmInfo_();
    /**
     * The key is dbId, at ordinal 0 with property id 14. The other fields run ordinals 1 to 12
     * with ids 2 to 13. Ordinals give the position in __ALL_PROPERTIES, while the ids are what
     * BgmInfoCursor writes under.
     */
    public static final Property<BgmInfo> dbId = new Property<>(__INSTANCE, 0, 14, long.class, "dbId", true, "dbId");
    public static final Property<BgmInfo> id = new Property<>(__INSTANCE, 1, 2, String.class, "id");
    public static final Property<BgmInfo> type = new Property<>(__INSTANCE, 2, 3, String.class, "type");
    public static final Property<BgmInfo> bitrate = new Property<>(__INSTANCE, 3, 4, String.class, "bitrate");
    public static final Property<BgmInfo> filesize = new Property<>(__INSTANCE, 4, 5, String.class, "filesize");
    public static final Property<BgmInfo> title = new Property<>(__INSTANCE, 5, 6, String.class, "title");
    public static final Property<BgmInfo> author = new Property<>(__INSTANCE, 6, 7, String.class, "author");
    public static final Property<BgmInfo> duration = new Property<>(__INSTANCE, 7, 8, String.class, "duration");
    public static final Property<BgmInfo> music_url = new Property<>(__INSTANCE, 8, 9, String.class, "music_url");
    public static final Property<BgmInfo> story_url = new Property<>(__INSTANCE, 9, 10, String.class, "story_url");
    public static final Property<BgmInfo> picture_url = new Property<>(__INSTANCE, 10, 11, String.class, "picture_url");
    public static final Property<BgmInfo> updated_at = new Property<>(__INSTANCE, 11, 12, String.class, "updated_at");
    /**
     * bgmStartTime is the only non-string field besides the key.
     */
    public static final Property<BgmInfo> bgmStartTime = new Property<>(__INSTANCE, 12, 13, int.class, "bgmStartTime");

    /**
     * The order matches the ordinals, with dbId first and bgmStartTime last at 12.
     */
    @SuppressWarnings("unchecked")
    public static final Property<BgmInfo>[] __ALL_PROPERTIES = new Property[]{
            dbId,
            id,
            type,
            bitrate,
            filesize,
            title,
            author,
            duration,
            music_url,
            story_url,
            picture_url,
            updated_at,
            bgmStartTime
    };
    /**
     * getIdProperty() reports dbId as the key, not the server's id field.
     */
    public static final Property<BgmInfo> __ID_PROPERTY = dbId;
    @Override
    public Class<BgmInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Property<BgmInfo>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<BgmInfo> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<BgmInfo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<BgmInfo> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class BgmInfoIdGetter implements IdGetter<BgmInfo> {
        @Override
        public long getId(BgmInfo object) {
            // A dbId of 0 means the entity has not been stored yet.
            return object.dbId;
        }
    }
}
