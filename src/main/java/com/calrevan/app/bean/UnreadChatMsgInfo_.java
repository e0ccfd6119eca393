/*
 * Registers UnreadChatMsgInfo with ObjectBox as entity id 4, listing its id, device_pid and msgid
 * properties and supplying the id getter and cursor factory. The values are static and built once
 * at class initialisation. Each override returns a shared constant, so code that queries by
 * device_pid or msgid uses the same Property objects as the runtime.
 */
package com.calrevan.app.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity at index 4.
 */
public final class UnreadChatMsgInfo_ implements EntityInfo<UnreadChatMsgInfo> {

    public static final String __DB_NAME = "UnreadChatMsgInfo";
    public static final int __ENTITY_ID = 4;
    public static final String __ENTITY_NAME = "UnreadChatMsgInfo";
    public static final Class<UnreadChatMsgInfo> __ENTITY_CLASS = UnreadChatMsgInfo.class;
    public static final CursorFactory<UnreadChatMsgInfo> __CURSOR_FACTORY = new UnreadChatMsgInfoCursor.Factory();
    @Internal
    static final UnreadChatMsgInfoIdGetter __ID_GETTER = new UnreadChatMsgInfoIdGetter();
    /**
     * Declared ahead of the properties because static fields initialise in textual order and each
     * Property stores this instance.
     */
    public static final UnreadChatMsgInfo_ __INSTANCE = new UnreadChatMsgInfo_();

    public final static Property<UnreadChatMsgInfo> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<UnreadChatMsgInfo> device_pid = new Property<>(__INSTANCE, 1, 2, String.class, "device_pid");
    /**
     * The ordinal and property id differ here: msgid sits at ordinal 2 but carries property id 4,
     * so the two numbers are not interchangeable.
     */
    public final static Property<UnreadChatMsgInfo> msgid = new Property<>(__INSTANCE, 2, 4, String.class, "msgid");

    /**
     * Element positions equal the ordinals 0, 1 and 2.
     */
    public final static Property<UnreadChatMsgInfo>[] __ALL_PROPERTIES = new Property[] {
        id,
        device_pid,
        msgid
    };

    public final static Property<UnreadChatMsgInfo> __ID_PROPERTY = id;

    @SuppressWarnings("unchecked")
    @Override
    public Class<UnreadChatMsgInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<UnreadChatMsgInfo>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<UnreadChatMsgInfo> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<UnreadChatMsgInfo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<UnreadChatMsgInfo> getCursorFactory() {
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
    static final class UnreadChatMsgInfoIdGetter implements IdGetter<UnreadChatMsgInfo> {
        @Override
        public long getId(UnreadChatMsgInfo object) {
            return object.id;
        }
    }
}
