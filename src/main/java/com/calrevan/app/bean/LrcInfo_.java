/*
 * Describes the LrcInfo entity to ObjectBox: its name, entity id 6, Java class, id property and
 * one Property per field, plus the cursor factory and id getter the store uses to write and
 * identify objects. The entity and property ids are the same as those
 * MyObjectBox.buildEntityLrcInfo puts into the model, and LrcInfoCursor reads its property ids
 * from the constants here.
 */
package com.calrevan.app.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "LrcInfo". Can be used for QueryBuilder and for referencing DB names.
 */
public final class LrcInfo_ implements EntityInfo<LrcInfo> {
  // @formatter:off
  public static final String __DB_NAME = "LrcInfo";
  /**
   * Equals the entity id given to LrcInfo in MyObjectBox.getModel, and getEntityId returns the
   * same 6 as a literal, so all three have to change together.
   */
  public static final int __ENTITY_ID = 6;
  public static final String __ENTITY_NAME = "LrcInfo";
  public static final Class<LrcInfo> __ENTITY_CLASS = LrcInfo.class;
  public static final CursorFactory<LrcInfo> __CURSOR_FACTORY = new LrcInfoCursor.Factory();
  @Internal
  static final LrcInfoIdGetter __ID_GETTER = new LrcInfoIdGetter();
  /**
   * Created before the Property fields below, which each take it as their first argument; static
   * fields initialise in text order, so moving this line below them would hand them null.
   */
  public final static LrcInfo_ __INSTANCE = new LrcInfo_();

  /**
   * Arguments are the position in __ALL_PROPERTIES, the model property id, Java type and name; the
   * extra true marks dbID as the id, and its id 1 matches dbID in buildEntityLrcInfo.
   */
  public final static Property<LrcInfo> dbID = new Property<>(__INSTANCE, 0, 1, long.class, "dbID", true, "dbID");
  /**
   * String columns take ids 2 to 16 in field order, each the same id as the property of that name
   * in MyObjectBox.buildEntityLrcInfo.
   */
  public final static Property<LrcInfo> id = new Property<>(__INSTANCE, 1, 2, String.class, "id");
  public final static Property<LrcInfo> type = new Property<>(__INSTANCE, 2, 3, String.class, "type");
  public final static Property<LrcInfo> bitrate = new Property<>(__INSTANCE, 3, 4, String.class, "bitrate");
  public final static Property<LrcInfo> filesize = new Property<>(__INSTANCE, 4, 5, String.class, "filesize");
  public final static Property<LrcInfo> title = new Property<>(__INSTANCE, 5, 6, String.class, "title");
  public final static Property<LrcInfo> author = new Property<>(__INSTANCE, 6, 7, String.class, "author");
  public final static Property<LrcInfo> duration = new Property<>(__INSTANCE, 7, 8, String.class, "duration");
  public final static Property<LrcInfo> music_url = new Property<>(__INSTANCE, 8, 9, String.class, "music_url");
  public final static Property<LrcInfo> lrc_url = new Property<>(__INSTANCE, 9, 10, String.class, "lrc_url");
  public final static Property<LrcInfo> picture_url = new Property<>(__INSTANCE, 10, 11, String.class, "picture_url");
  public final static Property<LrcInfo> lrc_content = new Property<>(__INSTANCE, 11, 12, String.class, "lrc_content");
  public final static Property<LrcInfo> updated_at = new Property<>(__INSTANCE, 12, 13, String.class, "updated_at");
  public final static Property<LrcInfo> lyricist = new Property<>(__INSTANCE, 13, 14, String.class, "lyricist");
  public final static Property<LrcInfo> composer = new Property<>(__INSTANCE, 14, 15, String.class, "composer");
  public final static Property<LrcInfo> original_author = new Property<>(__INSTANCE, 15, 16, String.class, "original_author");

  /**
   * Ordered so each Property sits at the index given as its second constructor argument.
   */
  @SuppressWarnings("unchecked")
  public final static Property<LrcInfo>[] __ALL_PROPERTIES = new Property[]{
      dbID,
      id,
      type,
      bitrate,
      filesize,
      title,
      author,
      duration,
      music_url,
      lrc_url,
      picture_url,
      lrc_content,
      updated_at,
      lyricist,
      composer,
      original_author
  };

  public final static Property<LrcInfo> __ID_PROPERTY = dbID;
  // @formatter:on

  @Override
  public Class<LrcInfo> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public int getEntityId() {
    // Literal copy of __ENTITY_ID.
    return 6;
  }

  @Override
  public String getEntityName() {
    return "LrcInfo";
  }

  @Override
  public String getDbName() {
    return "LrcInfo";
  }

  @Override
  public CursorFactory<LrcInfo> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public IdGetter<LrcInfo> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public Property<LrcInfo> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public Property<LrcInfo>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Internal
  static final class LrcInfoIdGetter implements IdGetter<LrcInfo> {
    @Override
    public long getId(LrcInfo object) {
      // The long dbID, not the String field id, is what ObjectBox uses as this entity's key.
      return object.dbID;
    }
  }

}
