/*
 * Describes the SearchHistory entity to ObjectBox: its name, entity id 2, its three stored
 * properties, how to read an object's id and how to build cursors. All state is static and set
 * once when the class initialises. The EntityInfo methods just return those constants, so every
 * caller shares the same Property objects when building queries or reading by id.
 */
package com.calrevan.app.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity at index 2.
 */
public final class SearchHistory_ implements EntityInfo<SearchHistory> {

    public static final String __DB_NAME = "SearchHistory";
    public static final int __ENTITY_ID = 2;
    public static final String __ENTITY_NAME = "SearchHistory";
    public static final Class<SearchHistory> __ENTITY_CLASS = SearchHistory.class;
    public static final CursorFactory<SearchHistory> __CURSOR_FACTORY = new SearchHistoryCursor.Factory();
    @Internal
    static final SearchHistoryIdGetter __ID_GETTER = new SearchHistoryIdGetter();
    /**
     * Must stay above the Property fields: static initialisers run in textual order and each
     * Property captures this instance, so if it were moved below them they would hold null.
     */
    public static final SearchHistory_ __INSTANCE = new SearchHistory_();

    /**
     * The arguments are the owning info, the ordinal (position in __ALL_PROPERTIES), the property
     * id in the model, the Java type, the name, the id flag and the db name.
     */
    public final static Property<SearchHistory> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<SearchHistory> content = new Property<>(__INSTANCE, 1, 2, String.class, "content");
    public final static Property<SearchHistory> lastUseTimeMillion = new Property<>(__INSTANCE, 2, 3, long.class, "lastUseTimeMillion");

    /**
     * Listed in ordinal order, so element i is the property whose ordinal is i.
     */
    public final static Property<SearchHistory>[] __ALL_PROPERTIES = new Property[] {
        id,
        content,
        lastUseTimeMillion
    };

    public final static Property<SearchHistory> __ID_PROPERTY = id;

    @SuppressWarnings("unchecked")
    @Override
    public Class<SearchHistory> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<SearchHistory>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<SearchHistory> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<SearchHistory> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<SearchHistory> getCursorFactory() {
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
    static final class SearchHistoryIdGetter implements IdGetter<SearchHistory> {
        @Override
        public long getId(SearchHistory object) {
            return object.id;
        }
    }
}
