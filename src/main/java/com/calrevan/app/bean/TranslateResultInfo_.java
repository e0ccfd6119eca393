/*
 * Tells ObjectBox how to handle TranslateResultInfo: entity id 1, four stored properties, and the
 * id accessor and cursor factory it uses. Every field is a static constant fixed at class load,
 * and each EntityInfo method returns one of them unchanged. Queries built from these properties
 * and the runtime's own reads therefore see the same metadata.
 */
package com.calrevan.app.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity at index 1.
 */
public final class TranslateResultInfo_ implements EntityInfo<TranslateResultInfo> {

    public static final String __DB_NAME = "TranslateResultInfo";
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "TranslateResultInfo";
    public static final Class<TranslateResultInfo> __ENTITY_CLASS = TranslateResultInfo.class;
    public static final CursorFactory<TranslateResultInfo> __CURSOR_FACTORY = new TranslateResultInfoCursor.Factory();
    @Internal
    static final TranslateResultInfoIdGetter __ID_GETTER = new TranslateResultInfoIdGetter();
    /**
     * Created before the Property fields because static initialisers run top to bottom and each
     * Property keeps a reference to this instance.
     */
    public static final TranslateResultInfo_ __INSTANCE = new TranslateResultInfo_();

    /**
     * Ordinal 0 and property id 1; the true flag marks it as the id property, which __ID_PROPERTY
     * also points to.
     */
    public final static Property<TranslateResultInfo> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<TranslateResultInfo> voiceUrl = new Property<>(__INSTANCE, 1, 2, String.class, "voiceUrl");
    public final static Property<TranslateResultInfo> translatedText = new Property<>(__INSTANCE, 2, 3, String.class, "translatedText");
    public final static Property<TranslateResultInfo> filePath = new Property<>(__INSTANCE, 3, 4, String.class, "filePath");

    /**
     * The order matches the ordinals 0 to 3 given in each constructor.
     */
    public final static Property<TranslateResultInfo>[] __ALL_PROPERTIES = new Property[] {
        id,
        voiceUrl,
        translatedText,
        filePath
    };

    public final static Property<TranslateResultInfo> __ID_PROPERTY = id;

    @SuppressWarnings("unchecked")
    @Override
    public Class<TranslateResultInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<TranslateResultInfo>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TranslateResultInfo> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<TranslateResultInfo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TranslateResultInfo> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Internal
    static final class TranslateResultInfoIdGetter implements IdGetter<TranslateResultInfo> {
        @Override
        public long getId(TranslateResultInfo object) {
            // Reads the public id field directly; ObjectBox treats 0 as an object not yet stored,
            // and put assigns the id.
            return object.id;
        }
    }
}
