/*
 * Gives ObjectBox the metadata for WifiPwdInfo: entity id 3, the id, ssid and pwd properties, the
 * cursor factory and the id getter. Everything is a static constant set when the class loads, and
 * the EntityInfo overrides only hand those constants back.
 */
package com.calrevan.app.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity at index 3.
 */
public final class WifiPwdInfo_ implements EntityInfo<WifiPwdInfo> {

    public static final String __DB_NAME = "WifiPwdInfo";
    public static final int __ENTITY_ID = 3;
    public static final String __ENTITY_NAME = "WifiPwdInfo";
    public static final Class<WifiPwdInfo> __ENTITY_CLASS = WifiPwdInfo.class;
    public static final CursorFactory<WifiPwdInfo> __CURSOR_FACTORY = new WifiPwdInfoCursor.Factory();
    @Internal
    static final WifiPwdInfoIdGetter __ID_GETTER = new WifiPwdInfoIdGetter();
    /**
     * Must precede the Property fields; they initialise in textual order and each captures this
     * instance, so moving it down would leave them pointing at null.
     */
    public static final WifiPwdInfo_ __INSTANCE = new WifiPwdInfo_();

    /**
     * Ordinal 0 and property id 1, flagged as the id; ssid and pwd follow at ordinals 1 and 2 with
     * ids 2 and 3.
     */
    public final static Property<WifiPwdInfo> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<WifiPwdInfo> ssid = new Property<>(__INSTANCE, 1, 2, String.class, "ssid");
    public final static Property<WifiPwdInfo> pwd = new Property<>(__INSTANCE, 2, 3, String.class, "pwd");

    /**
     * Positions follow the ordinals, and the array must come after the fields it lists or it would
     * hold nulls.
     */
    public final static Property<WifiPwdInfo>[] __ALL_PROPERTIES = new Property[] {
        id,
        ssid,
        pwd
    };

    public final static Property<WifiPwdInfo> __ID_PROPERTY = id;

    @SuppressWarnings("unchecked")
    @Override
    public Class<WifiPwdInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<WifiPwdInfo>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<WifiPwdInfo> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<WifiPwdInfo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<WifiPwdInfo> getCursorFactory() {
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
    static final class WifiPwdInfoIdGetter implements IdGetter<WifiPwdInfo> {
        @Override
        public long getId(WifiPwdInfo object) {
            // Returns the raw long id field; a null object throws NullPointerException here.
            return object.id;
        }
    }
}
