/*
 * Supplies ObjectBox with the metadata for TranslateResultInfo: names, entity id, four Property
 * descriptors, the id getter and the cursor factory. The store, queries and
 * TranslateResultInfoCursor read these static values. The ids here must therefore stay in step
 * with the model in MyObjectBox, where the entity has id 1 and its properties are 1 to 4.
 */
package com.zenlavex.rocket.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class TranslateResultInfo_ implements EntityInfo<TranslateResultInfo> {

  public static final String __DB_NAME = "TranslateResultInfo";

  public static final int __ENTITY_ID = 1;

  public static final String __ENTITY_NAME = "TranslateResultInfo";

  public static final Class<TranslateResultInfo> __ENTITY_CLASS = TranslateResultInfo.class;

  public static final CursorFactory<TranslateResultInfo> __CURSOR_FACTORY = new TranslateResultInfoCursor.Factory();
  @Internal
  static final TranslateResultInfoIdGetter __ID_GETTER = new TranslateResultInfoIdGetter();

  public final static TranslateResultInfo_ __INSTANCE = new TranslateResultInfo_();

  /**
   * Each Property takes the shared __INSTANCE, an ordinal that matches its position in
   * __ALL_PROPERTIES, its model id, its Java type and its name. Only id also passes true, which
   * marks it as the id property.
   */
  public final static Property<TranslateResultInfo> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true,
      "id");

  public final static Property<TranslateResultInfo> voiceUrl = new Property<>(__INSTANCE, 1, 2, String.class,
      "voiceUrl");

  public final static Property<TranslateResultInfo> translatedText = new Property<>(__INSTANCE, 2, 3, String.class,
      "translatedText");

  public final static Property<TranslateResultInfo> filePath = new Property<>(__INSTANCE, 3, 4, String.class,
      "filePath");

  /**
   * The order follows the ordinals 0 to 3 given above.
   */
  @SuppressWarnings("unchecked")
  public final static Property<TranslateResultInfo>[] __ALL_PROPERTIES = new Property[]{
      id,
      voiceUrl,
      translatedText,
      filePath
  };

  public final static Property<TranslateResultInfo> __ID_PROPERTY = id;

  @Override
  public String getEntityName() {
    return __ENTITY_NAME;
  }

  @Override
  public int getEntityId() {
    return __ENTITY_ID;
  }

  @Override
  public Class<TranslateResultInfo> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public String getDbName() {
    return __DB_NAME;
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

  /**
   * Reads the public id field directly, which holds 0 on a new object unless the caller set a
   * value.
   */
  @Internal
  static final class TranslateResultInfoIdGetter implements IdGetter<TranslateResultInfo> {
    @Override
    public long getId(TranslateResultInfo object) {
      return object.id;
    }
  }

}
