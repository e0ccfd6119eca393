/*
 * ObjectBox metadata for AudioDraftInfo: it names the entity, lists its properties with ordinals
 * and property ids, and supplies the id getter and cursor factory that AudioDraftInfoCursor relies
 * on. Every accessor returns one of the static constants, so a single __INSTANCE serves all
 * callers.
 */
package com.calrevan.app.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class AudioDraftInfo_ implements EntityInfo<AudioDraftInfo> {

    public static final Class<AudioDraftInfo> __ENTITY_CLASS = AudioDraftInfo.class;
    public static final String __DB_NAME = "AudioDraftInfo";
    public static final int __ENTITY_ID = 7;
    public static final String __ENTITY_NAME = "AudioDraftInfo";
    public static final CursorFactory<AudioDraftInfo> __CURSOR_FACTORY = new AudioDraftInfoCursor.Factory();

    /**
     * Shared with AudioDraftInfoCursor, which reads entity ids through it.
     */
    @Internal
    static final AudioDraftInfoIdGetter __ID_GETTER = new AudioDraftInfoIdGetter();

    /**
     * This must be created before the Property fields below, which take it as their owner.
     * Declared after them, it would still be null when they are initialised.
     */
    public static final AudioDraftInfo_ __INSTANCE = new AudioDraftInfo_();
    /**
     * The arguments are owner, ordinal, property id, type and name, and the extra true marks the
     * primary key. Each property id here is its ordinal plus one; for example, type has ordinal 5
     * and id 6.
     */
    public static final Property<AudioDraftInfo> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<AudioDraftInfo> audioFilePath = new Property<>(__INSTANCE, 1, 2, String.class, "audioFilePath");
    public static final Property<AudioDraftInfo> bgmId = new Property<>(__INSTANCE, 2, 3, String.class, "bgmId");
    public static final Property<AudioDraftInfo> lrcId = new Property<>(__INSTANCE, 3, 4, String.class, "lrcId");
    public static final Property<AudioDraftInfo> lrcStr = new Property<>(__INSTANCE, 4, 5, String.class, "lrcStr");
    public static final Property<AudioDraftInfo> type = new Property<>(__INSTANCE, 5, 6, int.class, "type");

    /**
     * Listed in ordinal order, 0 through 5.
     */
    @SuppressWarnings("unchecked")
    public static final Property<AudioDraftInfo>[] __ALL_PROPERTIES = new Property[]{
            id,
            audioFilePath,
            bgmId,
            lrcId,
            lrcStr,
            type
    };
    public static final Property<AudioDraftInfo> __ID_PROPERTY = id;
    @Override
    public Class<AudioDraftInfo> getEntityClass() {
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
    public Property<AudioDraftInfo>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<AudioDraftInfo> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<AudioDraftInfo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<AudioDraftInfo> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class AudioDraftInfoIdGetter implements IdGetter<AudioDraftInfo> {
        @Override
        public long getId(AudioDraftInfo object) {
            // Reads the key straight from the field; 0 means the entity has never been stored.
            return object.id;
        }
    }
}
